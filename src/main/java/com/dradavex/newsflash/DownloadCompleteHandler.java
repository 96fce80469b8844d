package com.dradavex.newsflash;

/**
 * Told by NewsFlashDownloadManager when a download ends, on the main thread.
 */
public interface DownloadCompleteHandler {
    /**
     * @param filePath the downloaded file, or null when the download failed
     */
    void onDownloadComplete(long id, String filePath);
}
