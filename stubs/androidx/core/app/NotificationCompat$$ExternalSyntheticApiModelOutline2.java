package androidx.core.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * Stand-in for AndroidX core's outlined API calls (a build-generated class, named as the game
 * calls it): making a notification channel.
 */
public final class NotificationCompat$$ExternalSyntheticApiModelOutline2 {
	/** Marks where the outlined calls start; there is nothing to do */
	public static void m() {
	}

	public static NotificationChannel m(String channelId, String channelName) {
		return new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
	}
}
