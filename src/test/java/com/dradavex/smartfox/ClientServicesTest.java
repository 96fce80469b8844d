package com.dradavex.smartfox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dradavex.Engine;
import com.dradavex.singingmonsters.MyActivity;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import sfs2x.client.core.BaseEvent;
import stubserver.GameWebServer;
import stubserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ClientServicesTest {
	private ClientServices services;

	@Before
	public void start() {
		Engine.calls.clear();
		Engine.ShadowClientServices.events.clear();
		Robolectric.buildActivity(MyActivity.class).setup();
		// Clearing the static instance makes getInstance build a new object, so connection state
		// and session fields start fresh.
		ClientServices.instance = null;
		services = ClientServices.getInstance();
	}

	private static void await(String call) throws InterruptedException {
		// On failure the message holds the full call log, which shows what did arrive before the
		// wait gave up.
		boolean called = Engine.await(call);
		assertTrue(call + " in " + Engine.calls, called);
	}

	/** The arguments of the last event that reached the engine */
	private static Map<String, Object> lastArguments() {
		// The size and the last element are read under the list's lock, so the two reads agree
		// with each other.
		synchronized (Engine.ShadowClientServices.events) {
			return Engine.ShadowClientServices.events.get(Engine.ShadowClientServices.events.size() - 1).getArguments();
		}
	}

	@Test(timeout = 20000)
	public void sessionEventsReachTheEngine() throws Exception {
		services.Connect("127.0.0.1", 9933);
		await("OnConnection[connection]");
		assertTrue(services.IsConnected());
		services.Login("player", "session", "Game", new SFSObject());
		await("OnLogin[login]");
		// Login must assign a positive user id.
		int me = services.GetMyID();
		assertTrue(me > 0);

		// The server puts the player in a room: requests go to it
		services.sfs.joinRoom("Island");
		await("OnRoomJoin[roomJoin]");
		SFSObject message = new SFSObject();
		message.putUtfString("monster", "drum");
		services.SendRequest("buy", message);
		await("OnExtensionResponse[extensionResponse]");
		Map<String, Object> response = lastArguments();
		assertEquals("buy", response.get("cmd"));
		assertEquals("drum", ((ISFSObject) response.get("params")).getUtfString("monster"));
		// A sourceRoom equal to the last joined room shows that the request went to that room and
		// not to the zone.
		assertEquals(services.sfs.getLastJoinedRoom().getId(), response.get("sourceRoom"));

		services.LeaveRoom();
		await("OnUserExitRoom[userExitRoom]");
		services.Logout();
		await("OnLogout[logout]");
		services.Disconnect();
		await("OnConnectionLost[connectionLost]");
		assertFalse(services.IsConnected());
	}

	@Test(timeout = 20000)
	public void requestsWithoutARoomOrInLimboGoToTheZone() throws Exception {
		services.Connect("127.0.0.1", 9933);
		services.Login("player", "session", "Game", new SFSObject());
		// KeepAlive sends "keep_alive" with a true keep_alive flag; with no room joined, the
		// request carries no sourceRoom.
		services.KeepAlive();
		await("OnExtensionResponse[extensionResponse]");
		Map<String, Object> keepAlive = lastArguments();
		assertEquals("keep_alive", keepAlive.get("cmd"));
		assertTrue(((ISFSObject) keepAlive.get("params")).getBool("keep_alive"));
		assertNull(keepAlive.get("sourceRoom"));

		services.sfs.joinRoom("limbo");
		// Clearing the log drops the keep-alive's OnExtensionResponse, so the next await waits for
		// the shop response instead of matching the old entry.
		Engine.calls.clear();
		// While the joined room is "limbo", the request still goes to the zone and carries no
		// sourceRoom.
		services.SendRequest("shop", new SFSObject());
		await("OnExtensionResponse[extensionResponse]");
		assertEquals("shop", lastArguments().get("cmd"));
		assertNull(lastArguments().get("sourceRoom"));
	}

	@Test(timeout = 20000)
	public void everyRegisteredEventReachesItsCallback() throws Exception {
		// Each row pairs an SFS event type with the engine callback it must reach. Most callbacks
		// are the type with an On prefix, but a few differ, such as roomGroupSubscribe to
		// OnSubscribeRoomGroup and buddyOnlineStateChange to OnBuddyOnlineStateUpdate.
		String[][] table = {
			{ "connection", "OnConnection" }, { "connectionRetry", "OnConnectionRetry" },
			{ "connectionResume", "OnConnectionResume" }, { "connectionLost", "OnConnectionLost" },
			{ "configLoadSuccess", "OnConfigLoadSuccess" }, { "configLoadFailure", "OnConfigLoadFailure" },
			{ "login", "OnLogin" }, { "loginError", "OnLoginError" }, { "logout", "OnLogout" },
			{ "roomAdd", "OnRoomAdd" }, { "roomRemove", "OnRoomRemove" }, { "roomCreationError", "OnRoomCreationError" },
			{ "roomJoin", "OnRoomJoin" }, { "roomJoinError", "OnRoomJoinError" }, { "userEnterRoom", "OnUserEnterRoom" },
			{ "userExitRoom", "OnUserExitRoom" }, { "userCountChange", "OnUserCountChange" },
			{ "publicMessage", "OnPublicMessage" }, { "privateMessage", "OnPrivateMessage" },
			{ "moderatorMessage", "OnModeratorMessage" }, { "adminMessage", "OnAdminMessage" },
			{ "objectMessage", "OnObjectMessage" }, { "extensionResponse", "OnExtensionResponse" },
			{ "roomVariablesUpdate", "OnRoomVariablesUpdate" }, { "userVariablesUpdate", "OnUserVariablesUpdate" },
			{ "roomGroupSubscribe", "OnSubscribeRoomGroup" }, { "roomGroupSubscribeError", "OnSubscribeRoomGroupError" },
			{ "roomGroupUnsubscribe", "OnUnsubscribeRoomGroup" }, { "roomGroupUnsubscribeError", "OnUnsubscribeRoomGroupError" },
			{ "spectatorToPlayer", "OnSpectatorToPlayer" }, { "spectatorToPlayerError", "OnSpectatorToPlayerError" },
			{ "playerToSpectator", "OnPlayerToSpectator" }, { "playerToSpectatorError", "OnPlayerToSpectatorError" },
			{ "roomNameChange", "OnRoomNameChange" }, { "roomNameChangeError", "OnRoomNameChangeError" },
			{ "roomPasswordStateChange", "OnRoomPasswordStateChange" },
			{ "roomPasswordStateChangeError", "OnRoomPasswordStateChangeError" },
			{ "roomCapacityChange", "OnRoomCapacityChange" }, { "roomCapacityChangeError", "OnRoomCapacityChangeError" },
			{ "roomFindResult", "OnRoomFindResult" }, { "userFindResult", "OnUserFindResult" },
			{ "invitation", "OnInvitation" }, { "invitationReply", "OnInvitationReply" },
			{ "invitationReplyError", "OnInvitationReplyError" }, { "udpInit", "OnUdpInit" }, { "pingPong", "OnPingPong" },
			{ "socketError", "OnSocketError" }, { "buddyMessage", "OnBuddyMessage" }, { "buddyListInit", "OnBuddyListInit" },
			{ "buddyAdd", "OnBuddyAdd" }, { "buddyRemove", "OnBuddyRemove" }, { "buddyBlock", "OnBuddyBlock" },
			{ "buddyOnlineStateChange", "OnBuddyOnlineStateUpdate" }, { "buddyVariablesUpdate", "OnBuddyVariablesUpdate" },
			{ "buddyError", "OnBuddyError" },
		};
		for (String[] row : table) {
			// Events are dispatched locally with empty arguments and without any server, and all
			// of them are sent before any wait.
			services.sfs.dispatchEvent(new BaseEvent(row[0], new HashMap<String, Object>()));
		}
		for (String[] row : table) {
			await(row[1] + "[" + row[0] + "]");
		}
		// There are 55 rows and 55 calls, so each event reached exactly one callback and nothing
		// else was logged.
		assertEquals(55, Engine.calls.size());
	}

	@Test(timeout = 20000)
	public void authenticateStoresTheSessionOrThrows() throws Exception {
		LocalServer server = new LocalServer();
		GameWebServer web = GameWebServer.register(server, "/auth");
		// The password holds an & and a space, so the login succeeds only if both reach the server
		// unchanged.
		int bbbId = web.addAccount("player", "p&ss word");
		try {
			services.Authenticate("player", "p&ss word", server.url("/auth"));
			assertEquals(bbbId, services.bbbId);
			// A successful login stores the account id returned by the server and a non-empty
			// session id.
			assertFalse(services.sessId.isEmpty());

			// A refused login answers without bbbId and sessId
			String sessId = services.sessId;
			try {
				services.Authenticate("player", "wrong", server.url("/auth"));
				// Authenticate must throw JSONException for a refused login; reaching fail means
				// it did not.
				fail();
			} catch (JSONException e) {
				assertEquals(bbbId, services.bbbId);
				// The failed attempt leaves bbbId and sessId as the earlier success set them.
				assertEquals(sessId, services.sessId);
			}
		} finally {
			// Stopping the server in finally frees it even when an assertion fails.
			server.stop();
		}
	}

	@Test
	public void anArrayIsAnObjectArrayWhenEmptyOrItsFirstValueIsAnObject() {
		SFSArray array = new SFSArray();
		// An empty array counts as an object array.
		assertTrue(ClientServices.isObjectArray(array));
		array.addSFSObject(new SFSObject());
		array.addInt(1);
		// Only the first value decides, so a later int does not change the answer.
		assertTrue(ClientServices.isObjectArray(array));
		SFSArray ints = new SFSArray();
		ints.addInt(1);
		ints.addSFSObject(new SFSObject());
		// An int first makes the array not an object array, even with an object after it.
		assertFalse(ClientServices.isObjectArray(ints));
	}
}
