package com.google.android.exoplayer2.offline;

import android.os.Handler;

import com.google.android.exoplayer2.C;

/**
 * Stand-in for the media player's download manager: only its download task, which keeps the progress and the
 * content length, and the handler that it tells of a new content length.
 */
public final class DownloadManager {
	public static final class Task implements Downloader.ProgressListener {
		public final DownloadProgress downloadProgress = new DownloadProgress();
		public long contentLength = C.LENGTH_UNSET;
		public Handler internalHandler;
	}
}
