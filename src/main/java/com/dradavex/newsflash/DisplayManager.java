/*
 * Keeps at most one NewsFlash layout on screen. show builds a FullScreenSelectCarousel or a
 * FullScreenLayout for an ad, or queues the ad while one is up; displayClosed, called by the
 * layout, frees the slot and shows the next queued ad. The asset methods look assets up by
 * checksum in LocalFileManager and download missing ones through NewsFlashDownloadManager from
 * NewsFlashConstants.assetURL plus the relative path, storing the bytes under the checksum when
 * the download finishes.
 */
package com.dradavex.newsflash;

import android.app.Activity;
import android.net.Uri;

import com.dradavex.newsflash.layouts.FullScreenLayout;
import com.dradavex.newsflash.layouts.FullScreenSelectCarousel;
import com.dradavex.newsflash.layouts.NewsFlashLayout;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows ads full screen one at a time, and keeps the layouts' assets (close buttons, arrows,
 * button backgrounds) in the LocalFileManager cache under their checksums.
 */
public class DisplayManager {
    private static final String LOG_TAG = "DisplayManager";
    private static DisplayManager instance;

    private NewsFlashLayout currentDisplay = null;
    /** Ads asked for while another one shows */
    private final Queue<NativeAd> queue = new LinkedList<>();

    public static synchronized DisplayManager getInstance() {
        if (instance == null) {
            instance = new DisplayManager();
        }
        return instance;
    }

    public NewsFlashLayout getCurrentDisplay() {
        return currentDisplay;
    }

    /**
     * Shows the ad in the select carousel when its extra data has a "carousel" entry, otherwise in
     * the full screen layout. While another ad shows, it waits its turn.
     */
    public void show(NativeAd ad) {
        // currentDisplay is the busy flag; queued ads show in arrival order as each layout closes.
        if (currentDisplay != null) {
            queue.add(ad);
            return;
        }
        NewsFlash newsFlash = NewsFlash.getInstance();
        Activity activity = newsFlash.getActivity();
        // The layout reports to the delegate registered for this ad's placement.
        NewsFlashDelegate delegate = newsFlash.getDelegateForPlacement(ad.getPlacementName());
        boolean carousel;
        try {
            carousel = new JSONObject(ad.getExtraData()).has("carousel");
        } catch (Exception e) {
            carousel = false;
        }
        if (carousel) {
            currentDisplay = new FullScreenSelectCarousel(activity, "NewsFlash", delegate, false);
        } else {
            currentDisplay = new FullScreenLayout(activity, "NewsFlash", delegate, false);
        }
        // The layout gets an empty map of extra values.
        currentDisplay.show(ad, new HashMap<String, String>());
    }

    /**
     * Told by a layout that it is gone; the next waiting ad shows.
     */
    public void displayClosed(NewsFlashLayout display) {
        // A close from a layout that is not the current one is ignored, so a stale callback can
        // neither clear the slot nor show a queued ad twice.
        if (currentDisplay != display) {
            return;
        }
        currentDisplay = null;
        if (!queue.isEmpty()) {
            // show now runs with currentDisplay null, so the dequeued ad is displayed rather than
            // queued again.
            show(queue.remove());
        }
    }

    public void clearQueue() {
        queue.clear();
    }

    /**
     * Fetches the assets that init lists ({"asset_url", "asset_checksum"}) which are not cached yet.
     */
    public void getAssets(JSONArray assets) throws JSONException {
        for (int i = 0; i < assets.length(); ++i) {
            JSONObject asset = assets.getJSONObject(i);
            // Each entry needs both keys; getString throws JSONException for a missing one, which
            // ends the loop and leaves the later assets unfetched.
            fetchAsset(asset.getString("asset_url"), asset.getString("asset_checksum"));
        }
    }

    /**
     * @return the path of the cached asset whose checksum data holds under checksumKey, or null
     * when there is none yet; a missing asset is then fetched from data's urlKey for later shows
     */
    public String retriveAssetPath(JSONObject data, String checksumKey, String urlKey) {
        // Returns null both for a missing checksum key and for an asset that is still downloading,
        // so callers must cope with no path in either case.
        if (data == null || !data.has(checksumKey)) {
            return null;
        }
        String checksum = data.optString(checksumKey);
        if (LocalFileManager.Instance().hasFile(checksum)) {
            return LocalFileManager.Instance().getFilePath(checksum);
        }
        // optString gives an empty string for a missing urlKey, and fetchAsset then skips the
        // download.
        fetchAsset(data.optString(urlKey), checksum);
        return null;
    }

    private void fetchAsset(final String url, final String checksum) {
        // Only the cache is checked, so a checksum already downloading can be requested a second
        // time.
        if (url.isEmpty() || LocalFileManager.Instance().hasFile(checksum)) {
            return;
        }
        NewsFlashDownloadManager.getInstance().enqueueDownload(NewsFlashConstants.assetURL + url, new DownloadCompleteHandler() {
            @Override
            public void onDownloadComplete(long id, String filePath) {
                // A null path means the download failed; nothing is cached, so a later lookup will
                // try again.
                if (filePath == null) {
                    NewsFlash.log(2, LOG_TAG, "Could not download asset " + url);
                    return;
                }
                try {
                    File file = new File(filePath);
                    // The whole file is read into memory, and the int cast requires it to be under
                    // 2 GB.
                    byte[] data = new byte[(int) file.length()];
                    try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                        in.readFully(data);
                    }
                    // The temporary file in the cache folder is removed once its bytes are read
                    // and before they go to addFile.
                    file.delete();
                    // The file name is the last segment of the relative url, e.g. "ui/close.png"
                    // gives "close.png", while the checksum is the key that hasFile and
                    // getFilePath use.
                    LocalFileManager.Instance().addFile(Uri.parse(url).getLastPathSegment(), checksum, data);
                } catch (IOException e) {
                    NewsFlash.log(2, LOG_TAG, "Could not read asset " + url + ": " + e.getMessage());
                }
            }
        });
    }
}
