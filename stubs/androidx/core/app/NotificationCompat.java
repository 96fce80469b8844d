package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * Stand-in for AndroidX core's notification helpers: the builder and the big-text style that the
 * game uses.
 */
public class NotificationCompat {
	/**
	 * The notification builder: it builds an android.app.Notification, on the given channel where
	 * the system has channels.
	 */
	public static class Builder {
		private final Notification.Builder mBuilder;

		public Builder(Context context, String channelId) {
			mBuilder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
		}

		public Builder setSmallIcon(int icon) {
			mBuilder.setSmallIcon(icon);
			return this;
		}

		public Builder setLargeIcon(Bitmap icon) {
			mBuilder.setLargeIcon(icon);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			mBuilder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			mBuilder.setContentText(text);
			return this;
		}

		public Builder setStyle(BigTextStyle style) {
			// The big text is copied now, and a null style throws; AndroidX stores the style,
			// accepts null and reads the text at build.
			mBuilder.setStyle(new Notification.BigTextStyle().bigText(style.mBigText));
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			mBuilder.setContentIntent(intent);
			return this;
		}

		public Notification build() {
			return mBuilder.build();
		}
	}

	/** The big-text style: the long text that an expanded notification shows. */
	public static class BigTextStyle {
		CharSequence mBigText;

		public BigTextStyle bigText(CharSequence text) {
			mBigText = text;
			return this;
		}
	}
}
