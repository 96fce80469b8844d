package com.dradavex;

import com.dradavex.hydra.HydraGame;
import com.dradavex.hydra.HydraSocialGooglePlayServices;
import com.dradavex.hydrastore.HydraStore;
import com.dradavex.singingmonsters.MyLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Test double for the native engine: shadows of the engine's native methods record each call.
 */
public final class Engine {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	static void record(String name, Object... args) {
		calls.add(name + Arrays.deepToString(args));
	}

	public static boolean called(String call) {
		synchronized (calls) {
			return calls.contains(call);
		}
	}

	// Calls queued to the GL thread arrive a little later
	public static boolean await(String call) throws InterruptedException {
		for (int i = 0; i < 500 && !called(call); ++i) {
			Thread.sleep(10);
		}
		return called(call);
	}

	@Implements(HydraGame.class)
	public static class ShadowHydraGame {
		@Implementation protected void sendMsgSoundFinished(int id) { record("soundFinished", id); }
		@Implementation protected void sendMsgMusicFinished() { record("musicFinished"); }
		@Implementation protected void sendMsgKeyDown(int key) { record("keyDown", key); }
		@Implementation protected void sendMsgKeyUp(int key) { record("keyUp", key); }
		@Implementation protected void sendMsgPopupTextResult(boolean ok) { record("popup", ok); }
		@Implementation protected void sendMsgKeyboardEntryResult(String text, boolean ok) { record("entry", text, ok); }
	}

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
}
