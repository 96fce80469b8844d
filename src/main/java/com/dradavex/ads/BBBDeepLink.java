/*
 * Stores the latest deep link as a string for the session and passes links to the native engine
 * through BBBAds.queue. onCreate and onDestroy both reset the stored link so one session's link
 * doesn't carry into the next.
 */
package com.dradavex.ads;

import android.net.Uri;

/**
 * The game's own links ("bbb..." URLs) that an ad opens: the link is kept for the session and
 * handed to the engine on the game thread.
 */
public class BBBDeepLink {
	static String deepLink;

	public static void onCreate() {
		deepLink = null;
	}

	public static void onDestroy() {
		deepLink = null;
	}

	// Keeps the link; null when there is none
	public static String saveDeepLink(Uri uri) {
		// An empty URI string counts as no link, so deepLink is always either null or non-empty.
		deepLink = uri == null || uri.toString().isEmpty() ? null : uri.toString();
		return deepLink;
	}

	public static void handleDeepLink(final String link) {
		BBBAds.queue(() -> sendMsgDeepLink(link));
	}

	public static native void sendMsgDeepLink(String link);
}
