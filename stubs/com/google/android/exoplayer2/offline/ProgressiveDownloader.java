package com.google.android.exoplayer2.offline;

/**
 * Stand-in for the media player's downloader of one stream: the listener that its progress goes to.
 */
public final class ProgressiveDownloader {
	public Downloader.ProgressListener progressListener;
}
