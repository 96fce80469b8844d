package com.google.android.gms.games.video;

/**
 * Stand-in for the state of Play Games video capture.
 */
public class CaptureState {
	private final int mCaptureMode;
	private final boolean mOverlayVisible;
	private final boolean mCapturing;
	private final boolean mPaused;

	public CaptureState(int captureMode, boolean overlayVisible, boolean capturing, boolean paused) {
		mCaptureMode = captureMode;
		mOverlayVisible = overlayVisible;
		mCapturing = capturing;
		mPaused = paused;
	}

	public int getCaptureMode() {
		return mCaptureMode;
	}

	public boolean isOverlayVisible() {
		return mOverlayVisible;
	}

	public boolean isCapturing() {
		return mCapturing;
	}

	public boolean isPaused() {
		return mPaused;
	}
}
