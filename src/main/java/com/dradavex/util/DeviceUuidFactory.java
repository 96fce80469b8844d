/*
 * Reads a per install UUID from private preferences, creating and saving a random one on first
 * use. It also offers static lookups of the Android ID, the IMEI and the Wi-Fi MAC address; the
 * IMEI and MAC lookups return null when their system service or value is not there.
 */
package com.dradavex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Device identifiers. The device UUID is made once per install and kept in the app's preferences.
 */
public class DeviceUuidFactory {
	protected static final String PREFS_FILE = "device_id.xml";
	protected static final String PREFS_DEVICE_ID = "device_id";

	protected final UUID uuid;

	public DeviceUuidFactory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is stored before it is used and every later
			// factory in the same install reads the same value.
			prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
		}
		// fromString throws IllegalArgumentException if the stored string is not in UUID form.
		uuid = UUID.fromString(id);
	}

	public UUID getDeviceUuid() {
		return uuid;
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getSystemService gives null where there is no telephony service.
			return tm == null ? null : tm.getDeviceId();
		} catch (SecurityException e) {
			// Apps may not read the IMEI on newer systems
			return null;
		}
	}

	public static String getMacAddress(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wm == null) return null;
		WifiInfo info = wm.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}
}
