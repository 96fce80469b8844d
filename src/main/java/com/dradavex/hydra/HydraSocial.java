/*
 * Sets up the social layer once per init/kill cycle: init creates the Google Play services wrapper
 * on the UI thread and, from Android 13 on, asks for the notification permission. kill only clears
 * the flag, so the next init sets up again. Local notifications are scheduled through
 * AlarmManager, using the pending intent that HydraSocialLocalNotifications builds.
 */
package com.dradavex.hydra;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * Owns the game's social services. init() runs on every surface change, so it sets up only once.
 */
public class HydraSocial {
	protected final HydraSocialConfig mConfig;
	protected boolean mInitialized;

	public HydraSocial(HydraSocialConfig config) {
		mConfig = config;
	}

	public void init() {
		if (mInitialized) return;
		mInitialized = true;
		// mConfig.context must be an Activity, or this cast throws ClassCastException.
		final Activity activity = (Activity) mConfig.context;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new HydraSocialGooglePlayServices(activity);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					// POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); the
					// request code is 0.
					activity.requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, 0);
				}
			}
		});
		Log.d(mConfig.APP_TAG, "HydraSocial initialized");
	}

	/**
	 * Shows message as a local notification after the given seconds, unless the game is in front
	 * then. A notification with the same id replaces one that is still waiting.
	 */
	public void scheduleLocalNotification(int id, int seconds, String type, String icon, String message) {
		AlarmManager alarms = (AlarmManager) mConfig.context.getSystemService(Context.ALARM_SERVICE);
		// The product is taken in long, so long delays don't overflow int; 3600 seconds fires an
		// hour from now. RTC_WAKEUP wakes the device at that wall-clock time, though the system
		// may defer a set alarm.
		alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L,
				HydraSocialLocalNotifications.createIntent(mConfig.context, id, type, icon, message));
	}

	public void kill() {
		mInitialized = false;
		Log.d(mConfig.APP_TAG, "HydraSocial killed");
	}
}
