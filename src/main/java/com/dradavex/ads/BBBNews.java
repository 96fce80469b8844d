/*
 * Relays NewsFlash progress to the native engine: each public method captures its arguments in a
 * Runnable and passes it to BBBAds.queue, which hands it to HydraGame's event queue. Image
 * messages carry adIndex alongside the placement name, and failure messages add the error text.
 */
package com.dradavex.ads;

/**
 * The engine's side of the NewsFlash network: when the network has started, and how each
 * placement's ad list and images download. Each native handler runs on the game thread.
 */
public class BBBNews {
	public static void init() {
		BBBAds.queue(() -> sendMsgNewsFlashInit());
	}

	public static void newsFlashJsonDataDownloaded(final String placement) {
		BBBAds.queue(() -> sendMsgNewsFlashJsonDataDownloaded(placement));
	}

	public static void newsFlashJsonDataFailed(final String placement, final String errorMsg) {
		BBBAds.queue(() -> sendMsgNewsFlashJsonDataFailed(placement, errorMsg));
	}

	/**
	 * adIndex is a primitive int, so the lambda captures its value at call time.
	 */
	public static void newsFlashImageDataDownloaded(final String placement, final int adIndex) {
		BBBAds.queue(() -> sendMsgNewsFlashImageDataDownloaded(placement, adIndex));
	}

	public static void newsFlashImageDataFailed(final String placement, final int adIndex, final String errorMsg) {
		BBBAds.queue(() -> sendMsgNewsFlashImageDataFailed(placement, adIndex, errorMsg));
	}

	public static void newsFlashImageDataDownloadComplete(final String placement) {
		BBBAds.queue(() -> sendMsgNewsFlashImageDataDownloadComplete(placement));
	}

	/**
	 * Implemented natively; the Java code here calls them only from the queued Runnables above.
	 */
	public static native void sendMsgNewsFlashInit();
	public static native void sendMsgNewsFlashJsonDataDownloaded(String placement);
	public static native void sendMsgNewsFlashJsonDataFailed(String placement, String errorMsg);
	public static native void sendMsgNewsFlashImageDataDownloaded(String placement, int adIndex);
	public static native void sendMsgNewsFlashImageDataFailed(String placement, int adIndex, String errorMsg);
	public static native void sendMsgNewsFlashImageDataDownloadComplete(String placement);
}
