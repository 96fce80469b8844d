package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * Stand-in for AndroidX core's notification builder (named as the game calls it): it builds an
 * android.app.Notification, on the given channel where the system has channels.
 */
public class NotificationCompat$Builder {
	private final Notification.Builder mBuilder;

	public NotificationCompat$Builder(Context context, String channelId) {
		mBuilder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
	}

	public NotificationCompat$Builder setSmallIcon(int icon) {
		mBuilder.setSmallIcon(icon);
		return this;
	}

	public NotificationCompat$Builder setLargeIcon(Bitmap icon) {
		mBuilder.setLargeIcon(icon);
		return this;
	}

	public NotificationCompat$Builder setContentTitle(CharSequence title) {
		mBuilder.setContentTitle(title);
		return this;
	}

	public NotificationCompat$Builder setContentText(CharSequence text) {
		mBuilder.setContentText(text);
		return this;
	}

	public NotificationCompat$Builder setStyle(NotificationCompat$BigTextStyle style) {
		mBuilder.setStyle(new Notification.BigTextStyle().bigText(style.mBigText));
		return this;
	}

	public NotificationCompat$Builder setContentIntent(PendingIntent intent) {
		mBuilder.setContentIntent(intent);
		return this;
	}

	public Notification build() {
		return mBuilder.build();
	}
}
