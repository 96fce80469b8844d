package androidx.core.app;

/**
 * Stand-in for AndroidX core's big-text notification style (named as the game calls it): the long
 * text that an expanded notification shows.
 */
public class NotificationCompat$BigTextStyle {
	CharSequence mBigText;

	public NotificationCompat$BigTextStyle bigText(CharSequence text) {
		mBigText = text;
		return this;
	}
}
