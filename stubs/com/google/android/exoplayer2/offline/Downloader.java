package com.google.android.exoplayer2.offline;

/**
 * Stand-in for the media player's downloader: only the type of the listener that follows a download's progress.
 */
public interface Downloader {
	/**
	 * ExoPlayer's listener declares onProgress; this stub declares no method.
	 */
	interface ProgressListener {
	}
}
