package com.google.android.exoplayer2.upstream.cache;

/**
 * Stand-in for the media player's cache writer: only the listener that it tells of the content length and the
 * bytes written so far.
 */
public final class CacheWriter {
	public interface ProgressListener {
		/**
		 * ExoPlayer's onProgress also gets the newly cached bytes; this one takes only two values.
		 */
		void onProgress(long contentLength, long bytesDownloaded);
	}
}
