package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.video.CaptureState;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the Play Games video capture client, in the form the game calls it.
 */
public interface VideosClient {
	int CAPTURE_OVERLAY_STATE_STARTED = 1;
	int CAPTURE_OVERLAY_STATE_DISMISSED = 2;

	interface OnCaptureOverlayStateChangedListener {
		void onCaptureOverlayStateChanged(int overlayState);
	}

	Task<Void> registerOnCaptureOverlayStateChangedListener(OnCaptureOverlayStateChangedListener listener);

	Task<Boolean> isCaptureSupported();

	Task<CaptureState> getCaptureState();

	Intent getCaptureOverlayIntent();
}
