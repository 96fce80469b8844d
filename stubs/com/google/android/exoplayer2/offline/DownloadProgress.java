package com.google.android.exoplayer2.offline;

/**
 * Stand-in for the media player's download progress: bytes and percent downloaded.
 */
public final class DownloadProgress {
	public volatile long bytesDownloaded;
	public volatile float percentDownloaded;
}
