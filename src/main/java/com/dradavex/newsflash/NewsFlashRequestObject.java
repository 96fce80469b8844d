/*
 * Holds one ad request's placement, query string and delegate, and stamps each new object with a
 * rising sequence number so that compareTo orders requests by when they were created. loadImages
 * parses the stored query string again on every call to read its one flag.
 */
package com.dradavex.newsflash;

import java.io.UnsupportedEncodingException;

/**
 * One request of a placement. In NewsFlash's queue of waiting loads, requests come back in the
 * order they were made.
 */
public class NewsFlashRequestObject implements Comparable<NewsFlashRequestObject> {
    /**
     * Next sequence number to hand out; each new object takes the current value and then raises it
     * by one, so the first request gets 0 and the second gets 1.
     */
    private static long made = 0;

    private final long order = made++;
    private final String placement;
    private final String params;
    private final NewsFlashDelegate delegate;

    public NewsFlashRequestObject(String placement, String params, NewsFlashDelegate delegate) {
        this.placement = placement;
        this.params = params;
        this.delegate = delegate;
    }

    public String getPlacement() {
        return placement;
    }

    /**
     * @return the query string of the request, without "?"
     */
    public String getParams() {
        return params;
    }

    public NewsFlashDelegate getDelegate() {
        return delegate;
    }

    /**
     * @return true when the request asks for the images of its ads (load_images=true)
     */
    public boolean loadImages() {
        try {
            // A missing key gives null, and "true".equals(null) is false; any value other than
            // exactly "true", such as "TRUE", also gives false.
            return "true".equals(NewsFlashUtils.splitQuery(params).get("load_images"));
        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }

    @Override
    public int compareTo(NewsFlashRequestObject other) {
        // Long.compare is used rather than a subtraction cast to int, which could overflow once
        // two order values are far apart.
        return Long.compare(order, other.order);
    }
}
