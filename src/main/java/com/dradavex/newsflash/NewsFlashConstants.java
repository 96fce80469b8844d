/*
 * Mutable static strings holding the service endpoints; DisplayManager prefixes asset paths with
 * assetURL each time it downloads, so a changed value applies to later downloads.
 */
package com.dradavex.newsflash;

/**
 * The NewsFlash service's addresses. A run points the fields (or NewsFlash.setBaseURL and
 * setAssetURL) at the server it uses.
 */
public class NewsFlashConstants {
    /**
     * The reserved .invalid domain never resolves, so these defaults must be replaced before any
     * request can succeed.
     */
    public static String initURL = "https://newsflash.invalid/init";
    /** The ad list of a placement */
    public static String baseURL = "https://newsflash.invalid/ads";
    /** Prefix of the images' and assets' relative paths */
    public static String assetURL = "https://newsflash.invalid/assets/";
    public static String reportingURL = "https://newsflash.invalid/report";
    public static String deletingURL = "https://newsflash.invalid/delete";
}
