package com.google.android.exoplayer2;

import com.google.android.exoplayer2.video.VideoSize;

/**
 * Stand-in for the media player: only its listener, told when the video size changes.
 */
public interface Player {
	interface Listener {
		/**
		 * Abstract here, so every listener must implement it; ExoPlayer gives this method an empty
		 * default body.
		 */
		void onVideoSizeChanged(VideoSize videoSize);
	}
}
