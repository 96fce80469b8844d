/*
 * Declares the callbacks for JSON loading, per-image loading by index, intents, and the show,
 * click and dismiss events, plus getLocalizedPrice, the one value the library asks of the app.
 */
package com.dradavex.newsflash;

import org.json.JSONObject;

/**
 * Callbacks of the NewsFlash library to the app, one delegate per placement (the one of its latest
 * load). Event names are the names of the ad network events, e.g. "NETWORK_SHOW_FAILED".
 */
public interface NewsFlashDelegate {
    void onJsonDataDownloaded(String placementName);

    void onJsonDataFailed(String placementName, String reason);

    void onImageDataDownloaded(String placementName, int index);

    void onImageDataFailed(String placementName, int index, String error);

    void onImageDataDownloadComplete(String placementName);

    void onHandleIntent(String url);

    /**
     * The event callbacks take the network event's name and its data as a JSON object.
     */
    void onShowFailed(String eventName, JSONObject data);

    void onShowSucceeded(String eventName, JSONObject data);

    void onAdClicked(String eventName, JSONObject data);

    void onDismissed(String eventName, JSONObject data);

    /**
     * @return the store's price text for a product, or null
     */
    String getLocalizedPrice(String productId);
}
