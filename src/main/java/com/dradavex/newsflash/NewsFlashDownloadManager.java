/*
 * Runs each download as a task on AsyncTask's shared thread pool, writing to a numbered file in
 * the context's cache directory, and posts the result through a Handler on the main looper.
 * setContext must be called before enqueueDownload, which returns the id at once. download does
 * the blocking HTTP GET and stream copy, and reports whether the file is complete.
 */
package com.dradavex.newsflash;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads files into the app's cache folder in the background. Each download gets an id, and its
 * handler is told the file's path (or null) on the main thread; the handler deletes the file.
 */
public class NewsFlashDownloadManager {
    private static final String LOG_TAG = "NewsFlashDownloadManager";
    private static NewsFlashDownloadManager instance;

    /**
     * Bound to the main looper, so it can be created on any thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    /**
     * The last id handed out, 0 before the first download.
     */
    private long lastId = 0;

    public static synchronized NewsFlashDownloadManager getInstance() {
        if (instance == null) {
            instance = new NewsFlashDownloadManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * @return the download's id, or -1 when no download can be made yet
     */
    public long enqueueDownload(final String url, final DownloadCompleteHandler handler) {
        if (context == null) {
            NewsFlash.log(1, LOG_TAG, "No context to download " + url);
            return -1;
        }
        // Ids start at 1 and grow by one per call, e.g. the third download writes
        // newsflash_download_3, so -1 is never a real id.
        final long id = ++lastId;
        // The file is named by id, so two downloads of the same url never share a file.
        final File file = new File(context.getCacheDir(), "newsflash_download_" + id);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The path is null whenever download returned false, e.g. for a non-200 status or
                // an exception.
                final String path = download(url, file) ? file.getAbsolutePath() : null;
                // Posting to mainHandler runs the handler on the main thread, whichever pool
                // thread did the download.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onDownloadComplete(id, path);
                    }
                });
            }
        });
        return id;
    }

    private static boolean download(String url, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200, 204 and 206 included, gives false before the file is
            // created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                NewsFlash.log(2, LOG_TAG, "Download of " + url + " answered " + connection.getResponseCode());
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // read blocks until at least one byte arrives or the stream ends, so the loop
                // stops only at end of stream, when read returns -1.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            NewsFlash.log(2, LOG_TAG, "Download of " + url + " failed: " + e);
            // A partly written file from a failed copy is removed, so the caller never gets a
            // truncated download.
            file.delete();
            return false;
        } finally {
            if (connection != null) {
                // The connection is closed on every path, success or failure.
                connection.disconnect();
            }
        }
    }
}
