/*
 * A single callback that receives the text of a request's answer.
 */
package com.dradavex.newsflash;

/**
 * Gets the answer of a NativeAdManager.SendPostRequest, on its background thread.
 */
public interface RequestListener {
    void onResponse(String response);
}
