/*
 * Captures, as text, each call that Java code makes into the engine's native entry points, so
 * tests can check for it or wait for it. Each nested shadow class replaces the named bridge
 * class's methods under Robolectric, and every replacement hands a name and its arguments to
 * record. A call is then stored as the name followed by its bracketed arguments; for example,
 * sendMsgKeyDown(4) becomes "keyDown[4]". Tests look these strings up with called or poll for them
 * with await. The calls list is static and shared by every test in the JVM, and nothing here
 * clears it, so callers reset it themselves. ShadowClientServices also keeps the event objects it
 * receives.
 */
package com.dradavex;

import com.dradavex.ads.BBBAds;
import com.dradavex.hydra.HydraGame;
import com.dradavex.hydra.HydraSocialGooglePlayServices;
import com.dradavex.hydrastore.HydraStore;
import com.dradavex.singingmonsters.MyLib;
import com.dradavex.smartfox.ClientServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import sfs2x.client.core.BaseEvent;

/**
 * Test double for the native engine: shadows of the engine's native methods record each call.
 */
public final class Engine {
	/**
	 * A synchronized list, because calls arrive from the GL thread, SDK worker threads and the
	 * main looper. Code that iterates over it must hold its lock, as MediationTest.adCalls does.
	 */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Arrays.deepToString prints the contents of array arguments, so touchState with {1f} and {2f}
	 * is stored as "touchState[[1.0], [2.0]]". A call with no arguments gives "name[]", and a null
	 * argument prints as "null".
	 */
	static void record(String name, Object... args) {
		calls.add(name + Arrays.deepToString(args));
	}

	/**
	 * This is an exact string match, so an expected call must use the same format, with a comma
	 * and a space between arguments, as in "adDidLoad[menu, Tapjoy]".
	 */
	public static boolean called(String call) {
		synchronized (calls) {
			return calls.contains(call);
		}
	}

	// Calls queued to the GL thread arrive a little later
	public static boolean await(String call) throws InterruptedException {
		// Polls up to 500 times with 10 ms sleeps, about five seconds in all, and returns false
		// instead of throwing on a timeout. It does not run the main looper, so while it waits
		// only calls made from other threads can arrive.
		for (int i = 0; i < 500 && !called(call); ++i) {
			Thread.sleep(10);
		}
		return called(call);
	}

	/**
	 * None of these replacements calls through to the real method, so the messages are recorded
	 * and never reach native code.
	 */
	@Implements(HydraGame.class)
	public static class ShadowHydraGame {
		@Implementation protected void sendMsgSoundFinished(int id) { record("soundFinished", id); }
		@Implementation protected void sendMsgMusicFinished() { record("musicFinished"); }
		@Implementation protected void sendMsgKeyDown(int key) { record("keyDown", key); }
		@Implementation protected void sendMsgKeyUp(int key) { record("keyUp", key); }
		@Implementation protected void sendMsgPopupTextResult(boolean ok) { record("popup", ok); }
		@Implementation protected void sendMsgKeyboardEntryResult(String text, boolean ok) { record("entry", text, ok); }
	}

	/**
	 * Extending ShadowHydraGame gives this shadow the same message recorders as well as the
	 * game-loop and input ones. The apk path is not recorded by init, so an expected init string
	 * holds only the five numbers.
	 */
	@Implements(MyLib.class)
	public static class ShadowMyLib extends ShadowHydraGame {
		@Implementation protected void init(String apk, int w, int h, float lw, float lh, int margin) { record("init", w, h, lw, lh, margin); }
		@Implementation protected void initGL() { record("initGL"); }
		@Implementation protected void tick() { record("tick"); }
		@Implementation protected void pauseGame() { record("pauseGame"); }
		@Implementation protected void kill() { record("kill"); }
		@Implementation protected void touchDown(float x, float y) { record("touchDown", x, y); }
		@Implementation protected void touchUp(float x, float y) { record("touchUp", x, y); }
		@Implementation protected void touchMove(float x, float y) { record("touchMove", x, y); }
		@Implementation protected void touchState(float[] xs, float[] ys) { record("touchState", xs, ys); }
		@Implementation protected void accel(float x, float y, float z) { record("accel", x, y, z); }
	}

	/**
	 * These callbacks are static on the real class, so they are shadowed as static methods.
	 */
	@Implements(HydraSocialGooglePlayServices.class)
	public static class ShadowHydraSocialGooglePlayServices {
		@Implementation protected static void onGoogleDriveData(String data, int status) { record("driveData", data, status); }
		@Implementation protected static void onGooglePlayAchievement(String id) { record("achievement", id); }
		@Implementation protected static void onGooglePlayRefresh() { record("refresh"); }
		@Implementation protected static void onGooglePlayDidLogin() { record("login"); }
		@Implementation protected static void onGooglePlayDidLogout() { record("logout"); }
		@Implementation protected static void onGooglePlayDidFail() { record("fail"); }
		@Implementation protected static void onRefreshMenus() { record("refreshMenus"); }
	}

	@Implements(HydraStore.class)
	public static class ShadowHydraStore {
		@Implementation protected void sendMsgValidatePurchase(String productId, String orderId, String receipt, String signature) { record("validatePurchase", productId, orderId, receipt, signature); }
	}

	/**
	 * adWasClicked records only the placement and the network, and leaves out the auction id.
	 * adRewarded records the network first, for example "adRewarded[Fyber, fyber_rewarded, 0]",
	 * while the other callbacks record the placement first.
	 */
	@Implements(BBBAds.class)
	public static class ShadowBBBAds {
		@Implementation protected static void sendMsgSyncPlayerPrefs() { record("syncPlayerPrefs"); }
		@Implementation protected static void sendMsgMediationSucceeded() { record("mediationSucceeded"); }
		@Implementation protected static void sendMsgAdDidLoad(String placement, String network) { record("adDidLoad", placement, network); }
		@Implementation protected static void sendMsgAdDidFailLoad(String placement, String network, String code) { record("adDidFailLoad", placement, network, code); }
		@Implementation protected static void sendMsgAdDidShow(String placement, String network) { record("adDidShow", placement, network); }
		@Implementation protected static void sendMsgAdDidFailShow(String placement, String network, String code) { record("adDidFailShow", placement, network, code); }
		@Implementation protected static void sendMsgAdDidDismiss(String placement, String network) { record("adDidDismiss", placement, network); }
		@Implementation protected static void sendMsgAdWasClicked(String placement, String network, String auctionId) { record("adWasClicked", placement, network); }
		@Implementation protected static void sendMsgAdRewarded(String network, String placement, int amount) { record("adRewarded", network, placement, amount); }
	}

	@Implements(ClientServices.class)
	public static class ShadowClientServices {
		/**
		 * Keeps every received event in arrival order, so tests can look at more than the type.
		 * Clearing Engine.calls leaves this list as it is.
		 */
		public static final List<BaseEvent> events = Collections.synchronizedList(new ArrayList<BaseEvent>());

		/**
		 * The event is added before the call string is recorded, so a test that sees the string
		 * can already find the event in events. The recorded argument is only the event's type,
		 * and a null event would throw at getType after being added.
		 */
		static void on(String callback, BaseEvent event) {
			events.add(event);
			record(callback, event.getType());
		}

		@Implementation protected void OnConfigLoadSuccess(BaseEvent e) { on("OnConfigLoadSuccess", e); }
		@Implementation protected void OnConfigLoadFailure(BaseEvent e) { on("OnConfigLoadFailure", e); }
		@Implementation protected void OnConnection(BaseEvent e) { on("OnConnection", e); }
		@Implementation protected void OnConnectionLost(BaseEvent e) { on("OnConnectionLost", e); }
		@Implementation protected void OnConnectionRetry(BaseEvent e) { on("OnConnectionRetry", e); }
		@Implementation protected void OnConnectionResume(BaseEvent e) { on("OnConnectionResume", e); }
		@Implementation protected void OnLogin(BaseEvent e) { on("OnLogin", e); }
		@Implementation protected void OnLoginError(BaseEvent e) { on("OnLoginError", e); }
		@Implementation protected void OnLogout(BaseEvent e) { on("OnLogout", e); }
		@Implementation protected void OnRoomAdd(BaseEvent e) { on("OnRoomAdd", e); }
		@Implementation protected void OnRoomRemove(BaseEvent e) { on("OnRoomRemove", e); }
		@Implementation protected void OnRoomCreationError(BaseEvent e) { on("OnRoomCreationError", e); }
		@Implementation protected void OnRoomJoin(BaseEvent e) { on("OnRoomJoin", e); }
		@Implementation protected void OnRoomJoinError(BaseEvent e) { on("OnRoomJoinError", e); }
		@Implementation protected void OnUserEnterRoom(BaseEvent e) { on("OnUserEnterRoom", e); }
		@Implementation protected void OnUserExitRoom(BaseEvent e) { on("OnUserExitRoom", e); }
		@Implementation protected void OnUserCountChange(BaseEvent e) { on("OnUserCountChange", e); }
		@Implementation protected void OnPrivateMessage(BaseEvent e) { on("OnPrivateMessage", e); }
		@Implementation protected void OnPublicMessage(BaseEvent e) { on("OnPublicMessage", e); }
		@Implementation protected void OnModeratorMessage(BaseEvent e) { on("OnModeratorMessage", e); }
		@Implementation protected void OnAdminMessage(BaseEvent e) { on("OnAdminMessage", e); }
		@Implementation protected void OnObjectMessage(BaseEvent e) { on("OnObjectMessage", e); }
		@Implementation protected void OnExtensionResponse(BaseEvent e) { on("OnExtensionResponse", e); }
		@Implementation protected void OnRoomVariablesUpdate(BaseEvent e) { on("OnRoomVariablesUpdate", e); }
		@Implementation protected void OnUserVariablesUpdate(BaseEvent e) { on("OnUserVariablesUpdate", e); }
		@Implementation protected void OnSubscribeRoomGroup(BaseEvent e) { on("OnSubscribeRoomGroup", e); }
		@Implementation protected void OnSubscribeRoomGroupError(BaseEvent e) { on("OnSubscribeRoomGroupError", e); }
		@Implementation protected void OnUnsubscribeRoomGroup(BaseEvent e) { on("OnUnsubscribeRoomGroup", e); }
		@Implementation protected void OnUnsubscribeRoomGroupError(BaseEvent e) { on("OnUnsubscribeRoomGroupError", e); }
		@Implementation protected void OnSpectatorToPlayer(BaseEvent e) { on("OnSpectatorToPlayer", e); }
		@Implementation protected void OnSpectatorToPlayerError(BaseEvent e) { on("OnSpectatorToPlayerError", e); }
		@Implementation protected void OnPlayerToSpectator(BaseEvent e) { on("OnPlayerToSpectator", e); }
		@Implementation protected void OnPlayerToSpectatorError(BaseEvent e) { on("OnPlayerToSpectatorError", e); }
		@Implementation protected void OnRoomNameChange(BaseEvent e) { on("OnRoomNameChange", e); }
		@Implementation protected void OnRoomNameChangeError(BaseEvent e) { on("OnRoomNameChangeError", e); }
		@Implementation protected void OnRoomPasswordStateChange(BaseEvent e) { on("OnRoomPasswordStateChange", e); }
		@Implementation protected void OnRoomPasswordStateChangeError(BaseEvent e) { on("OnRoomPasswordStateChangeError", e); }
		@Implementation protected void OnRoomCapacityChange(BaseEvent e) { on("OnRoomCapacityChange", e); }
		@Implementation protected void OnRoomCapacityChangeError(BaseEvent e) { on("OnRoomCapacityChangeError", e); }
		@Implementation protected void OnRoomFindResult(BaseEvent e) { on("OnRoomFindResult", e); }
		@Implementation protected void OnUserFindResult(BaseEvent e) { on("OnUserFindResult", e); }
		@Implementation protected void OnInvitation(BaseEvent e) { on("OnInvitation", e); }
		@Implementation protected void OnInvitationReply(BaseEvent e) { on("OnInvitationReply", e); }
		@Implementation protected void OnInvitationReplyError(BaseEvent e) { on("OnInvitationReplyError", e); }
		@Implementation protected void OnUdpInit(BaseEvent e) { on("OnUdpInit", e); }
		@Implementation protected void OnPingPong(BaseEvent e) { on("OnPingPong", e); }
		@Implementation protected void OnSocketError(BaseEvent e) { on("OnSocketError", e); }
		@Implementation protected void OnBuddyMessage(BaseEvent e) { on("OnBuddyMessage", e); }
		@Implementation protected void OnBuddyListInit(BaseEvent e) { on("OnBuddyListInit", e); }
		@Implementation protected void OnBuddyAdd(BaseEvent e) { on("OnBuddyAdd", e); }
		@Implementation protected void OnBuddyRemove(BaseEvent e) { on("OnBuddyRemove", e); }
		@Implementation protected void OnBuddyBlock(BaseEvent e) { on("OnBuddyBlock", e); }
		@Implementation protected void OnBuddyOnlineStateUpdate(BaseEvent e) { on("OnBuddyOnlineStateUpdate", e); }
		@Implementation protected void OnBuddyVariablesUpdate(BaseEvent e) { on("OnBuddyVariablesUpdate", e); }
		@Implementation protected void OnBuddyError(BaseEvent e) { on("OnBuddyError", e); }
	}
}
