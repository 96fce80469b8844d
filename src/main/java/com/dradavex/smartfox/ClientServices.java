/*
 * Wraps one SmartFox client for the game: it holds the connection, sends login, logout, leave-room
 * and extension requests, and forwards the SmartFox events it listens for to native callbacks.
 * getInstance creates the shared object lazily and calls Init, which builds a fresh SmartFox and
 * registers ClientServices$1 and ClientServices$3 listeners whose ids choose the target. The
 * request methods return nothing; their outcomes come back later as events through those
 * listeners. Authenticate works apart from SmartFox, calling an HTTP endpoint and storing the
 * bbbId and sessId from its JSON reply on this object.
 */
package com.dradavex.smartfox;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.SFSDataType;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LeaveRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;

public class ClientServices {
	/**
	 * Native methods are bound through JNI to code outside Java; calling one before its native
	 * library is loaded throws UnsatisfiedLinkError.
	 */
	public native void OnConfigLoadSuccess(BaseEvent event);
	public native void OnConfigLoadFailure(BaseEvent event);
	public native void OnConnection(BaseEvent event);
	public native void OnConnectionLost(BaseEvent event);
	public native void OnConnectionRetry(BaseEvent event);
	public native void OnConnectionResume(BaseEvent event);
	public native void OnLogin(BaseEvent event);
	public native void OnLoginError(BaseEvent event);
	public native void OnLogout(BaseEvent event);
	public native void OnRoomAdd(BaseEvent event);
	public native void OnRoomRemove(BaseEvent event);
	public native void OnRoomCreationError(BaseEvent event);
	public native void OnRoomJoin(BaseEvent event);
	public native void OnRoomJoinError(BaseEvent event);
	public native void OnUserEnterRoom(BaseEvent event);
	public native void OnUserExitRoom(BaseEvent event);
	public native void OnUserCountChange(BaseEvent event);
	public native void OnPrivateMessage(BaseEvent event);
	public native void OnPublicMessage(BaseEvent event);
	public native void OnModeratorMessage(BaseEvent event);
	public native void OnAdminMessage(BaseEvent event);
	public native void OnObjectMessage(BaseEvent event);
	public native void OnExtensionResponse(BaseEvent event);
	public native void OnRoomVariablesUpdate(BaseEvent event);
	public native void OnUserVariablesUpdate(BaseEvent event);
	public native void OnSubscribeRoomGroup(BaseEvent event);
	public native void OnSubscribeRoomGroupError(BaseEvent event);
	public native void OnUnsubscribeRoomGroup(BaseEvent event);
	public native void OnUnsubscribeRoomGroupError(BaseEvent event);
	public native void OnSpectatorToPlayer(BaseEvent event);
	public native void OnSpectatorToPlayerError(BaseEvent event);
	public native void OnPlayerToSpectator(BaseEvent event);
	public native void OnPlayerToSpectatorError(BaseEvent event);
	public native void OnRoomNameChange(BaseEvent event);
	public native void OnRoomNameChangeError(BaseEvent event);
	public native void OnRoomPasswordStateChange(BaseEvent event);
	public native void OnRoomPasswordStateChangeError(BaseEvent event);
	public native void OnRoomCapacityChange(BaseEvent event);
	public native void OnRoomCapacityChangeError(BaseEvent event);
	public native void OnRoomFindResult(BaseEvent event);
	public native void OnUserFindResult(BaseEvent event);
	public native void OnInvitation(BaseEvent event);
	public native void OnInvitationReply(BaseEvent event);
	public native void OnInvitationReplyError(BaseEvent event);
	public native void OnUdpInit(BaseEvent event);
	public native void OnPingPong(BaseEvent event);
	public native void OnSocketError(BaseEvent event);
	public native void OnDebugMessage(BaseEvent event);
	public native void OnBuddyMessage(BaseEvent event);
	public native void OnBuddyListInit(BaseEvent event);
	public native void OnBuddyAdd(BaseEvent event);
	public native void OnBuddyRemove(BaseEvent event);
	public native void OnBuddyBlock(BaseEvent event);
	public native void OnBuddyOnlineStateUpdate(BaseEvent event);
	public native void OnBuddyVariablesUpdate(BaseEvent event);
	public native void OnBuddyError(BaseEvent event);

	/**
	 * Replaced on every Init call; all request methods go through whichever client is current.
	 */
	public SmartFox sfs;
	/**
	 * Starts at 0 in getInstance and is overwritten from the bbbId key of the Authenticate reply.
	 */
	public int bbbId;
	/**
	 * Overwritten from the sessId key of the Authenticate reply.
	 */
	public String sessId;

	/**
	 * Assigned by getInstance only after Init has finished on the new object.
	 */
	public static ClientServices instance = null;

	/**
	 * Builds and initializes the object on the first call; later calls return the stored one
	 * without running Init again.
	 */
	public static ClientServices getInstance() {
		if (instance == null) {
			ClientServices services = new ClientServices();
			services.bbbId = 0;
			services.sessId = "";
			services.Init();
			instance = services;
		}
		return instance;
	}

	/**
	 * Checks only the first element: an empty array counts as an object array, and an array
	 * holding an SFSObject then an int also counts because later elements are never examined.
	 */
	public static boolean isObjectArray(ISFSArray arr) {
		Iterator<SFSDataWrapper> it = arr.iterator();
		return !it.hasNext() || it.next().getTypeId() == SFSDataType.SFS_OBJECT;
	}

	/**
	 * userUrlReq goes into the query string exactly as given, so it must already be URL-encoded;
	 * only the password is encoded here. For example user a with password p&q gives the query
	 * ?u=a&p=p%26q&t=bbb.
	 */
	public void Authenticate(String userUrlReq, String password,
							 String authDomain) throws IOException, JSONException {
		String urlString = authDomain + "?u=" + userUrlReq + "&p="
				+ URLEncoder.encode(password, "UTF-8") + "&t=bbb";
		boolean callSuccessfull = true;

		BufferedReader reader = null;
		URL url = new URL(urlString);
		// Opened before the try, so if opening fails there is nothing to close and the IOException
		// passes straight to the caller.
		InputStream urlStream = url.openStream();
		try {
			reader = new BufferedReader(new InputStreamReader(urlStream,
					Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			int nextChar;
			// Reads one char at a time until read returns -1, so the whole reply is buffered
			// before parsing.
			while (true) {
				nextChar = reader.read();
				if (nextChar == -1)
					break;
				sb.append((char) nextChar);
			}
			// Throws JSONException if the reply text is not a JSON object.
			JSONObject json = new JSONObject(sb.toString());
			// JSONObject.get throws JSONException for a missing key, so a reply lacking one of
			// these keys ends the method at that key, keeping any field already assigned.
			if (json.get("ok") != null) {
				callSuccessfull = (boolean) json.get("ok");
			}
			if (json.get("bbbId") != null) {
				// The casts need bbbId to parse as an Integer and sessId as a String; any other
				// JSON type throws ClassCastException.
				bbbId = (int) json.get("bbbId");
			}
			if (json.get("sessId") != null) {
				sessId = (String) json.get("sessId");
			}
		} finally {
			// Runs even when reading, parsing or a cast throws, so the connection is released on
			// every path after it opened.
			urlStream.close();
		}
	}

	public void Connect(String host, int port) {
		// Only starts the attempt; success or failure arrives later as a connection event, queued
		// through ClientServices$1 id 0.
		sfs.connect(host, port);
	}

	public void Disconnect() {
		sfs.disconnect();
	}

	public int GetMyID() {
		// Relies on the client's own user object, which SmartFox provides after login.
		return sfs.getMySelf().getId();
	}

	/**
	 * Can run more than once: it detaches every listener from the old client first, so that client
	 * stops reaching the callbacks, then registers the full set on a new one.
	 */
	public void Init() {
		if (sfs != null) sfs.removeAllEventListeners();
		sfs = new SmartFox();
		// Turns off BlueBox, SmartFox's HTTP tunnelling fallback, so only the direct socket
		// connection is used.
		sfs.setUseBlueBox(false);
		System.out.println("[SMARTFOX] Initializing... Version: " + sfs.getVersion());
		// Each listener queues its event to the game thread; the number selects the callback
		sfs.addEventListener("connection", new ClientServices$1(this, 0));
		// Example: id 21 on ClientServices$1 becomes runnable id 0, which calls OnConnectionRetry.
		sfs.addEventListener("connectionRetry", new ClientServices$1(this, 21));
		sfs.addEventListener("connectionResume", new ClientServices$3(this, 0));
		// Id 13 on ClientServices$3 becomes runnable id 22 and OnConnectionLost; the
		// ClientServices$3 ids do not follow event order.
		sfs.addEventListener("connectionLost", new ClientServices$3(this, 13));
		// configLoadSuccess through logout, ids 20 to 24, are queued as Helpshift$12 objects with
		// numbers 4 and 11 to 14.
		sfs.addEventListener("configLoadSuccess", new ClientServices$3(this, 20));
		sfs.addEventListener("configLoadFailure", new ClientServices$3(this, 21));
		sfs.addEventListener("login", new ClientServices$3(this, 22));
		sfs.addEventListener("loginError", new ClientServices$3(this, 23));
		sfs.addEventListener("logout", new ClientServices$3(this, 24));
		sfs.addEventListener("roomAdd", new ClientServices$1(this, 1));
		sfs.addEventListener("roomRemove", new ClientServices$1(this, 2));
		sfs.addEventListener("roomCreationError", new ClientServices$1(this, 3));
		sfs.addEventListener("roomJoin", new ClientServices$1(this, 4));
		sfs.addEventListener("roomJoinError", new ClientServices$1(this, 5));
		sfs.addEventListener("userEnterRoom", new ClientServices$1(this, 6));
		sfs.addEventListener("userExitRoom", new ClientServices$1(this, 7));
		sfs.addEventListener("userCountChange", new ClientServices$1(this, 8));
		sfs.addEventListener("publicMessage", new ClientServices$1(this, 9));
		sfs.addEventListener("privateMessage", new ClientServices$1(this, 10));
		sfs.addEventListener("moderatorMessage", new ClientServices$1(this, 11));
		sfs.addEventListener("adminMessage", new ClientServices$1(this, 12));
		sfs.addEventListener("objectMessage", new ClientServices$1(this, 13));
		sfs.addEventListener("extensionResponse", new ClientServices$1(this, 14));
		sfs.addEventListener("roomVariablesUpdate", new ClientServices$1(this, 15));
		sfs.addEventListener("userVariablesUpdate", new ClientServices$1(this, 16));
		sfs.addEventListener("roomGroupSubscribe", new ClientServices$1(this, 17));
		sfs.addEventListener("roomGroupSubscribeError", new ClientServices$1(this, 18));
		sfs.addEventListener("roomGroupUnsubscribe", new ClientServices$1(this, 19));
		sfs.addEventListener("roomGroupUnsubscribeError", new ClientServices$1(this, 20));
		sfs.addEventListener("spectatorToPlayer", new ClientServices$1(this, 22));
		sfs.addEventListener("spectatorToPlayerError", new ClientServices$1(this, 23));
		sfs.addEventListener("playerToSpectator", new ClientServices$1(this, 24));
		sfs.addEventListener("playerToSpectatorError", new ClientServices$1(this, 25));
		sfs.addEventListener("roomNameChange", new ClientServices$1(this, 26));
		sfs.addEventListener("roomNameChangeError", new ClientServices$1(this, 27));
		sfs.addEventListener("roomPasswordStateChange", new ClientServices$1(this, 28));
		sfs.addEventListener("roomPasswordStateChangeError", new ClientServices$1(this, 29));
		sfs.addEventListener("roomCapacityChange", new ClientServices$3(this, 1));
		sfs.addEventListener("roomCapacityChangeError", new ClientServices$3(this, 2));
		sfs.addEventListener("roomFindResult", new ClientServices$3(this, 3));
		sfs.addEventListener("userFindResult", new ClientServices$3(this, 4));
		sfs.addEventListener("invitation", new ClientServices$3(this, 5));
		sfs.addEventListener("invitationReply", new ClientServices$3(this, 6));
		sfs.addEventListener("invitationReplyError", new ClientServices$3(this, 7));
		sfs.addEventListener("udpInit", new ClientServices$3(this, 8));
		sfs.addEventListener("pingPong", new ClientServices$3(this, 9));
		sfs.addEventListener("socketError", new ClientServices$3(this, 10));
		sfs.addEventListener("buddyMessage", new ClientServices$3(this, 11));
		sfs.addEventListener("buddyListInit", new ClientServices$3(this, 12));
		// buddyAdd uses 14, not 13, because 13 already belongs to the connectionLost listener.
		sfs.addEventListener("buddyAdd", new ClientServices$3(this, 14));
		sfs.addEventListener("buddyRemove", new ClientServices$3(this, 15));
		sfs.addEventListener("buddyBlock", new ClientServices$3(this, 16));
		sfs.addEventListener("buddyOnlineStateChange", new ClientServices$3(this, 17));
		sfs.addEventListener("buddyVariablesUpdate", new ClientServices$3(this, 18));
		sfs.addEventListener("buddyError", new ClientServices$3(this, 19));
	}

	public boolean IsConnected() {
		return sfs.isConnected();
	}

	public void KeepAlive() {
		// Sends only while connected; when disconnected the call does nothing.
		if (sfs.isConnected()) {
			System.out.println("[SMARTFOX] Keep-Alive");
			SFSObject params = new SFSObject();
			params.putBool("keep_alive", true);
			// No room argument is given, so the keep_alive request goes to the zone-level
			// extension.
			sfs.send(new ExtensionRequest("keep_alive", params));
		}
	}

	public void LeaveRoom() {
		System.out.println("[SMARTFOX] Attempting to Leave room");
		// With no argument the request targets the last joined room; the outcome comes back as an
		// event.
		sfs.send(new LeaveRoomRequest());
	}

	public void Login(String name, String password, String zoneName,
					  SFSObject params) {
		System.out.println("[SMARTFOX] Attempting to log in as: " + name);
		// The outcome arrives as a login or loginError event, queued by ClientServices$3 ids 22
		// and 23.
		sfs.send(new LoginRequest(name, password, zoneName, params));
	}

	public void Logout() {
		System.out.println("[SMARTFOX] Attempting to Log out");
		// Completion arrives as a logout event through ClientServices$3 id 24.
		sfs.send(new LogoutRequest());
	}

	public void SendRequest(String command, SFSObject message) {
		// Example: a last joined room named lobby2 gets a room-level request sent to lobby2, while
		// limbo, Limbo or LIMBO gets a zone-level one.
		Room room = sfs.getLastJoinedRoom();
		System.out.println("[SMARTFOX] Sending Extension Request: " + command);
		if (room == null || room.getName().equalsIgnoreCase("Limbo")) { // no room or Limbo - zone level request
			sfs.send(new ExtensionRequest(command, message));
		} else { // send to the last joined room
			System.out.println("[SMARTFOX] To Room: " + room.getName());
			sfs.send(new ExtensionRequest(command, message, sfs.getLastJoinedRoom()));
		}
	}
}
