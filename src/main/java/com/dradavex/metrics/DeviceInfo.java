/*
 * Builds a fresh map on each call from Android Build constants, the context's package name and
 * values of the running HydraGame instance. launch_id stays fixed for the process because the UUID
 * is created once, when the class is loaded.
 */
package com.dradavex.metrics;

import android.content.Context;
import android.os.Build;

import com.dradavex.hydra.HydraGame;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The device info sent with regular metrics events.
 */
public final class DeviceInfo {
	// A new id for each launch of the game
	public static final UUID _uuid = UUID.randomUUID();

	/**
	 * HydraGame.GetInstance must already hold a game, since its version, UUID and platform are
	 * read here.
	 */
	public static Map<String, Object> getInfo(Context context) {
		HydraGame game = HydraGame.GetInstance();
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("platform", getPlatform(context));
		info.put("os_version", Build.VERSION.RELEASE);
		// The SDK level is stored as a string, like the other values, though the map allows any
		// Object.
		info.put("sdk", Integer.toString(Build.VERSION.SDK_INT));
		info.put("launch_id", _uuid.toString());
		info.put("package", context.getPackageName());
		info.put("client_version", game.getVersion());
		info.put("device_id", game.getUUID());
		info.put("model", Build.MODEL);
		info.put("manufacturer", Build.MANUFACTURER);
		info.put("language", HydraGame.GetCurrentLocaleLanguage());
		info.put("country", HydraGame.GetCurrentLocaleCountry());
		return info;
	}

	/**
	 * The context is not used; the platform comes from the game.
	 */
	public static String getPlatform(Context context) {
		return HydraGame.GetInstance().getPlatform();
	}
}
