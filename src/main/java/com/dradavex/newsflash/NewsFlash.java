package com.dradavex.newsflash;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.dradavex.newsflash.layouts.NewsFlashLayout;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base logic class for the NewsFlash library
 *
 * Manages setting up the library and making all requests of the NewsFlash API
 *
 */
public class NewsFlash {

    private static NewsFlash instance = null;
    private final static String LOG_TAG = "NewsFlash";
    private NewsflashRequestParameters newsParams;

    private boolean isNewsFlashConfigured = false; // Sentry to know if newsflash has been configured;
    /**
     * This is true while a load is in flight. It is cleared only by imageDataDownloadComplete,
     * jsonDataFailed and init.
     */
    private boolean busy= false;
    private boolean hasDataConsent = false;
    private static int logLevel = 1;

    private SharedPreferences consentSettings = null;
    private Activity activity;
    private Context context;
    private Long timeOffset = null;
    private String gameName = "";

    /**
     * This stays null until init creates it.
     */
    private Queue<NewsFlashRequestObject> nextUpQueue = null;
    /**
     * Each placement maps to exactly one delegate, the one from the most recent load for that
     * placement.
     */
    private Map<String,NewsFlashDelegate> loadedRequests = null;
    private HashMap<String, String> placementData;

    /**
     * Checks for data consent. Will set member variable appropriately
     * @return Boolean value of data consent
     */
    public boolean checkForDataConsent() {
        try {
            if (consentSettings == null) {
                // Consent lives in a private preference file named after the package plus
                // "bbb.data.consent", under the package name as its key. giveDataTrackingConsent
                // writes the same file and key.
                consentSettings = context.getSharedPreferences(context.getPackageName() + "bbb.data.consent", Context.MODE_PRIVATE);
            }

            hasDataConsent = consentSettings.getBoolean(context.getPackageName(), false);
            NewsFlash.log(5, LOG_TAG, "checkForDataConsent: " + hasDataConsent);
            return consentSettings.getBoolean(context.getPackageName(), false);
        } catch (NullPointerException e) {
            NewsFlash.log(1, LOG_TAG, "Error when checking data consent. Setting to false: " + e.toString());
            return false;
        }
    }

    /**
     * Will check the next request in the queue of load objects
     */
    public void checkNextRequest() {
        // Only one queued request is started here. The rest wait until that one ends in
        // imageDataDownloadComplete or jsonDataFailed. Draining can recurse, because a queued load
        // for a cached placement completes synchronously and calls back here.
        if (nextUpQueue.size() > 0) {
            NewsFlashRequestObject next = nextUpQueue.remove();
            this.load(next.getPlacement(), next.getParams(), next.getDelegate());
        }
    }

    /**
     * Getter for activity
     * @return The current activity set in the library
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * Getter for NewsFlashDelegate attached to a placement
     * @param placementName the placement name
     * @return the NewsFlashDelegate may return null if no delegate set for placement
     */
    public NewsFlashDelegate getDelegateForPlacement(String placementName) {
        // The delegate map is created lazily here, as in every other accessor, because it may be
        // read before the first init or load.
        if (this.loadedRequests == null) {
            this.loadedRequests = new HashMap<>();
        }
        return loadedRequests.get(placementName);
    }

    /**
     * Getter for GAME Name
     * @return Current game name as string
     */
    public String getGameName() {
        return gameName;
    }

    /**
     * Get a native ad given a placement and an ad index, if it exists
     *
     * @param placementName
     * @param adIndex
     * @return NativeAd or null if no ad found
     */
    public NativeAd getNativeAd(String placementName, int adIndex) {
        NewsFlash.log(3, LOG_TAG, "getNativeAd: " + placementName);

        NativeAdPlacement placement = NativeAdManager.getInstance().getNativeAdPlacement(placementName);

        if (placement == null) {
            return null;
        }

        return placement.getNativeAd(adIndex);
    }

    /**
     * Get a native ad given a placement and an ad id, if it exists
     *
     * @param placementName
     * @param adId
     * @return NativeAd or null if no ad found
     */
    public NativeAd getNativeAdById(String placementName, int adId) {
        NewsFlash.log(3, LOG_TAG, "getNativeAd: " + placementName);

        NativeAdPlacement placement = NativeAdManager.getInstance().getNativeAdPlacement(placementName);

        if (placement == null) {
            return null;
        }
        // An empty placement returns null before getAdById is called.
        if (placement.getNativeAds().size() == 0) {
            return null;
        }

        return placement.getAdById(adId);
    }

    /**
     * Returns a json representation of the placement in it's current
     * state or an empty string if the placement doesn't exist.
     *
     * @param placementName
     * @return Json represenation of the placement or an empty string
     */
    public String getNativePlacementJson(String placementName) {
        NewsFlash.log(3, LOG_TAG, "getNativePlacementJson: " + placementName);

        NativeAdPlacement placement = NativeAdManager.getInstance().getNativeAdPlacement(placementName);

        if (placement != null)
            return placement.getJsonRepresentation();

        // This returns an empty string, not null, for an unknown placement.
        return "";
    }

    /**
     * Getter for time offset
     * @return Long value representing server time
     */
    public Long getOffsetTime() {
        return timeOffset;
    }

    /**
     * Getter for the placement data
     * @return HashMap of placement data sent to news
     */
    public HashMap<String, String> getPlacementData() {
        return placementData;
    }

    /**
     * Singleton implementation for NewsFlash, creates one if there is non instantiated
     *
     * @return Reference to the singleton instance of NewsFlash
     */
    public static NewsFlash getInstance() {
        // The instance is created lazily on the first call and reused afterwards.
        if (instance == null)
            instance = new NewsFlash();
        return instance;
    }

    /**
     * Log a message to the devs console, based on configured log level
     * @param level LogLevel: none to verbose
     * @param tag tag to show what class is calling
     * @param msg the log message
     */
    public static void log(int level, String tag, String msg) {
        // Levels are 1 error, 2 warning, 3 debug, and 4 or more verbose. A message is printed only
        // when logLevel is at least its level. The default of 1 prints errors only, and a logLevel
        // of 0 silences everything.
        if (level == 1 && logLevel >= level) {
            Log.e(tag, msg);
        } else if (level == 2 && logLevel >= level) {
            Log.w(tag, msg);
        } else if (level == 3 && logLevel >= level) {
            Log.d(tag, msg);
        } else if (level >= 4 && logLevel >= level){
            Log.v(tag, msg);
        }
    }

    /**
     * Will resolve the url found in the ad, if the url is a local url it will pass the url to be handled
     * @param url the url to resolve, bbb urls are handed to the placement's delegate
     * @param placement the placement the ad belongs to
     */
    private void resolveURL(String url, String placement) {
        // URLs with the "bbb" prefix are handed to the placement's delegate through onHandleIntent
        // instead of being started as a view intent.
        if (url.startsWith("bbb")) {
            this.handleIntent(placement, url);
        } else {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (activity != null) {
                    activity.startActivity(intent);
                }
                else {
                    log(1, LOG_TAG, "reportNativeClick failed. Activty is null");
                }
            } catch (ActivityNotFoundException anf) {
                log(2, LOG_TAG, "Unable to call native ad intent: " +
                        anf.getMessage());

            }
        }
    }

    /**
     * Reports a click on a native ad and opens the url of the clicked button
     *
     * @param adId id of the clicked ad
     * @param placementName the placement the ad belongs to
     * @param buttonIndex index of the clicked action button
     */
    public void reportNativeAdClick(int adId, String placementName, int buttonIndex) {
        log(3, LOG_TAG, "reportNativeAdClick for " + placementName + " with id: " + adId);

        NativeAd ad = NativeAdManager.getInstance().getNativeAd(adId, placementName);
        if (ad != null) {
            if (ad.getAdvertiserData().containsKey("report_params")) {
                try {
                    // report_params holds a query string. It is prefixed with the reporting URL
                    // and "?" only so that splitQuery can parse it as a URL. A value that is not a
                    // String fails the cast and is caught below.
                    String reportParamString = (String) ad.getAdvertiserData().get("report_params");
                    Map<String, String> queryParams = NewsFlashUtils.splitQuery(new URL(NewsFlashConstants.reportingURL + "?" + reportParamString));
                    HashMap<String, Object> reportParams = new HashMap<>();
                    for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                        reportParams.put(entry.getKey(), entry.getValue());
                    }
                    // These keys are put after the copied params, so they override any keys with
                    // the same names in report_params.
                    reportParams.put("action", "click");
                    reportParams.put("button_index", buttonIndex);
                    new NativeAdManager.SendPostRequest(NewsFlashConstants.reportingURL).execute(reportParams);
                } catch (Exception e) {
                    log(2, LOG_TAG, "reportNativeAdClick: " + e.getMessage());
                }
            }

            // The top-level click_url applies only to button 0. Other buttons, or ads without a
            // top-level click_url, use action_buttons[buttonIndex].click_url from the extra data.
            // An index outside the array throws JSONException, which is logged, and nothing is
            // opened.
            if (ad.getAdvertiserData().containsKey("click_url") && buttonIndex == 0) {
                resolveURL(String.valueOf(ad.getAdvertiserData().get("click_url")), placementName);
            } else {
                // Otherwise take the url of the matching action button
                try {
                    resolveURL(new JSONObject(ad.getExtraData()).getJSONArray("action_buttons").getJSONObject(buttonIndex).getString("click_url"), placementName);
                } catch (JSONException e) {
                    log(2, LOG_TAG, "reportNativeAdClick: JSONException trying to get button " + e.getMessage());
                }
            }
        }
    }

    /**
     * Reports that a native ad was deleted
     *
     * @param adId id of the deleted ad
     * @param placementName the placement the ad belongs to
     */
    public void reportNativeAdDelete(int adId, String placementName) {
        log(3, LOG_TAG, "reportNativeAdDelete for " + placementName + " with id: " + adId);

        NativeAd ad = NativeAdManager.getInstance().getNativeAd(adId, placementName);
        if (ad != null && ad.getAdvertiserData().containsKey("report_params")) {
            try {
                // The query string is parsed the same way as for clicks, but it is posted to the
                // deleting URL with action=delete.
                String reportParamString = (String) ad.getAdvertiserData().get("report_params");
                Map<String, String> queryParams = NewsFlashUtils.splitQuery(new URL(NewsFlashConstants.deletingURL + "?" + reportParamString));
                HashMap<String, Object> reportParams = new HashMap<>();
                for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                    reportParams.put(entry.getKey(), entry.getValue());
                }
                reportParams.put("action", "delete");
                new NativeAdManager.SendPostRequest(NewsFlashConstants.deletingURL).execute(reportParams);
            } catch (Exception e) {
                log(2, LOG_TAG, "reportNativeAdDelete: " + e.getMessage());
            }
        }
    }

    /**
     * Reports an impression of a native ad
     *
     * @param adId id of the shown ad
     * @param placementName the placement the ad belongs to
     */
    public void reportNativeAdImpression(int adId, String placementName) {
        log(3, LOG_TAG, "reportNativeAdImpression for " + placementName + " with id: " + adId);

        NativeAd ad = NativeAdManager.getInstance().getNativeAd(adId, placementName);
        if (ad != null && ad.getAdvertiserData().containsKey("report_params")) {
            try {
                String reportParamString = (String) ad.getAdvertiserData().get("report_params");
                Map<String, String> queryParams = NewsFlashUtils.splitQuery(new URL(NewsFlashConstants.reportingURL + "?" + reportParamString));
                HashMap<String, Object> reportParams = new HashMap<>();
                for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                    reportParams.put(entry.getKey(), entry.getValue());
                }
                reportParams.put("action", "impression");
                new NativeAdManager.SendPostRequest(NewsFlashConstants.reportingURL).execute(reportParams);
            } catch (Exception e) {
                log(1, LOG_TAG, "reportNativeAdImpression: " + e.getMessage());
            }
        }
    }

    private boolean canShowAd(NativeAd ad) {
        if (ad == null) {
            NewsFlash.log(1, LOG_TAG, "Error: canShowAd: Ad passed is null");
            return false;
        }

        NewsFlash.log(3, LOG_TAG, "canShowAd: " + ad.getPlacementName());

        if (loadedRequests == null)
            this.loadedRequests = new HashMap<>();

        // The delegate is looked up by the ad's own placement. Without a delegate there is nobody
        // to notify, so the method returns false without any callback.
        NewsFlashDelegate delegate = loadedRequests.get(ad.getPlacementName());

        if (delegate == null) {
            NewsFlash.log(1, LOG_TAG, "Error in canShowAd. Delegate not set");
            return false;
        }

        if (!isNewsFlashConfigured) {
            // The reason object is passed to onShowFailed even if the put failed, in which case it
            // is empty.
            JSONObject reason = new JSONObject();
            try {
                reason.put("reason", "canShowAd: NewsFlash is not configured");
            } catch (JSONException e) {
                NewsFlash.log(1, LOG_TAG, "Error adding showFailed reason in canShowAd");
            }
            NewsFlash.log(1, LOG_TAG, "Error: canShowAd: NewsFlash is not configured");
            delegate.onShowFailed("NETWORK_NOT_READY", reason);
            return false;
        }

        if (this.activity == null) {
            JSONObject reason = new JSONObject();
            try {
                reason.put("reason", "canShowAd: NewsFlash activity is null");
            } catch (JSONException e) {
                NewsFlash.log(1, LOG_TAG, "Error adding showFailed reason in canShowAd. Activity is null");
            }
            NewsFlash.log(1, LOG_TAG, "Error: canShowAd: NewsFlash is not configured");
            // A missing activity is reported as NETWORK_SHOW_FAILED. Not being configured is
            // reported as NETWORK_NOT_READY.
            delegate.onShowFailed("NETWORK_SHOW_FAILED", reason);
            return false;
        }

        return true;
    }

    /**
     * Checks to see if this is first run of the app and increments session count for user appropriately
     * Logs a warning if an error occurs
     */
    private void checkFirstRun() {
        try {
            SharedPreferences prefs = this.activity.getApplicationContext().getSharedPreferences(this.activity.getApplicationContext().getPackageName() + ".newsflash.install", Context.MODE_PRIVATE);
            // A missing key means the app has never run with this library, so the default is true.
            boolean firstRun = prefs.getBoolean(this.activity.getApplicationContext().getPackageName(), true);
            NewsFlash.log(3, LOG_TAG, "Is first Run? " + firstRun);
            if (firstRun){
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putBoolean(this.activity.getApplicationContext().getPackageName(), false);
                prefsEditor.putInt(this.activity.getApplicationContext().getPackageName() + ".newsflash.session.count", 0);
                prefsEditor.putLong(this.activity.getApplicationContext().getPackageName() + ".newsflash.time.created", System.currentTimeMillis());
                prefsEditor.apply();
            }
            else {
                int sessionCount = prefs.getInt(this.activity.getApplicationContext().getPackageName() + ".newsflash.session.count", 0);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putInt(this.activity.getApplicationContext().getPackageName() + ".newsflash.session.count", sessionCount + 1);
                prefsEditor.apply();
            }

            // These reads see the values just written. apply updates the in-memory
            // SharedPreferences at once, even though the write to disk happens later. On a first
            // run the count is 0. On each later run it is the stored count plus one, so the third
            // launch sends a session count of 2.
            long firstRunTime = prefs.getLong(this.activity.getApplicationContext().getPackageName() + ".newsflash.time.created", 0);
            int sessionCount = prefs.getInt(this.activity.getApplicationContext().getPackageName() + ".newsflash.session.count", 0);
            // init creates newsParams just before calling this, so from init the append branch is
            // the one taken.
            if (this.newsParams == null){
                this.newsParams = new NewsflashRequestParameters("news_created=" + firstRunTime + "&news_session=" + sessionCount);
            }
            else {
                this.newsParams.AppendParamsString("&news_created=" + firstRunTime + "&news_session=" + sessionCount);
            }
        }
        catch (NullPointerException npe){
            NewsFlash.log(2, LOG_TAG,"Exception caught while checking first run. " + npe.getMessage());
        }
    }

    /**
     * Sets the Activity this library is attached to
     *
     * @param activity the activity to set as the base context
     */
    private void setActivity(Activity activity) {
        this.activity = activity;
        // The application context is kept for preference access, so lookups do not depend on the
        // activity's own context.
        this.context = activity.getApplicationContext();
    }

    /**
     * Setter for the log level, sets the level newsflash will be used to log.
     *
     * @param logLevel logLevel none to verbose
     */
    public static void setLogLevel(int logLevel) {
        NewsFlash.logLevel = logLevel;
    }


    /**
     * Will handle setting whether there is data consent or not and store the value in a preference file for later retrieval
     * @param activity The current activity
     * @param dataConsent Boolean value for whether the user has given data consent or not
     */
    public void giveDataTrackingConsent(Activity activity, boolean dataConsent) {
        this.setActivity(activity);

        if (this.activity == null) {
            log(2, LOG_TAG, "giveDataTrackingConsent requires activity to store consent value");
            return;
        }

        try {
            log(5, LOG_TAG, "giveDataTrackingConsent: " + dataConsent + " and current: " + hasDataConsent);
            // The value is compared with the stored one, which is false until consent is first
            // given. Refusing consent before anything was stored therefore writes nothing, but the
            // cleanup below still runs.
            if (dataConsent != checkForDataConsent()) {
                if (consentSettings == null) {
                    consentSettings = context.getSharedPreferences(context.getPackageName() + "bbb.data.consent", Context.MODE_PRIVATE);
                }
                SharedPreferences.Editor editor = consentSettings.edit();
                editor.putBoolean(context.getPackageName(), dataConsent);
                editor.apply();
                this.hasDataConsent = dataConsent;

                // if we no longer have consent clear out all stored ads
                if (!this.hasDataConsent) {
                    NativeAdManager manager = NativeAdManager.getInstance();
                    if (manager != null) {
                        manager.clearAllNativeAds();
                    }
                }
            }
        } catch (NullPointerException e) {
            // Any NullPointerException while storing consent is treated as revoking consent, and
            // stored ads are cleared.
            log(1, LOG_TAG, "Error when changing data consent. Setting to false: " + e.toString());
            this.hasDataConsent = false;

            // clear out stored ads
            NativeAdManager manager = NativeAdManager.getInstance();
            if (manager != null) {
                manager.clearAllNativeAds();
            }
        }

        // clear out the cached data if consent is removed
        if (!this.hasDataConsent) {
            SharedPreferences cachedData = context.getSharedPreferences(context.getPackageName() + "newsflash.cached.init", Context.MODE_PRIVATE);
            SharedPreferences.Editor cacheEditor = cachedData.edit();
            cacheEditor.remove(context.getPackageName());
            cacheEditor.apply();

            // Library no longer configured, they will have to reinit after data consent is given
            this.isNewsFlashConfigured = false;
        }
    }

    /**
     * Will hand off to relevant delegate the intent a developer has given an advertiser
     *
     * @param placementName the placement this intent is tied to
     * @param targetURL the url to handle as an intent in the developers application
     */
    public void handleIntent(String placementName, String targetURL) {
        log(3, LOG_TAG, "handleIntent " + targetURL);

        if (loadedRequests == null) {
            loadedRequests = new HashMap<>();
        }

        NewsFlashDelegate delegate = loadedRequests.get(placementName);
        if (delegate != null) {
            delegate.onHandleIntent(targetURL);
        }
    }

    /**
     * Will let the library know that image assets are be fully cached and ad assets are ready to be served
     *
     * @param placementName The name of the placement that is cached
     */
    public void imageDataDownloadComplete(String placementName) {
        log(3, LOG_TAG, "imageDataDownloadComplete for " + placementName);

        NativeAdManager manager = NativeAdManager.getInstance();
        NativeAdPlacement placement = manager.getNativeAdPlacement(placementName);
        // The placement is marked loaded before the delegate callback, so isPlacementLoaded
        // already returns true inside onImageDataDownloadComplete.
        if (placement != null) {
            placement.setLoaded(true);
        }

        if (loadedRequests == null) {
            loadedRequests = new HashMap<>();
        }

        NewsFlashDelegate delegate = loadedRequests.get(placementName);
        if (delegate != null) {
            delegate.onImageDataDownloadComplete(placementName);
        }

        // Busy is cleared only after the delegate has been notified. The queue is drained only
        // once init has completed, because load would reject every request before that.
        busy = false;
        if (isNewsFlashConfigured) {
            checkNextRequest();
        }
    }

    /**
     * Method to call and configure NewsFlash
     *
     * @param activity The current activity
     * @param game Name of the game or app this library is integrated to
     * @param initParams Any params to send during init, null if no params need to be sent.
     */
    public void init(Activity activity, String game, String initParams) {
        Log.d("NewsFlash", "NewsFlash Library init");
        // The activity must be set first, because checkForDataConsent reads the preferences
        // through the stored context.
        this.setActivity(activity);

        if (!checkForDataConsent()) {
            log(2, LOG_TAG, "NewsFlash cannot be initialized until data consent is given");
            return;
        }

        if (this.activity == null) {
            log(2, LOG_TAG, "NewsFlash cannot be initialized with a null activity");
            return;
        }

        // newsParams is rebuilt on every init, so checkFirstRun and the resolution params are
        // appended to a fresh parameter set each time.
        this.newsParams = new NewsflashRequestParameters(initParams);
        this.checkFirstRun();
        String deviceParams = NewsFlashUtils.getResolution();
        this.newsParams.AppendParamsString(deviceParams);

        NewsFlashDownloadManager.getInstance().setContext(context); // set context for asset downloads
        placementData = null;
        busy = false;
        // A PriorityQueue with no comparator hands back requests in the natural ordering of
        // NewsFlashRequestObject, the order they were made in. Replacing it on every init drops any
        // loads still waiting.
        nextUpQueue = new PriorityQueue<>();

        if (this.loadedRequests == null) {
            this.loadedRequests = new HashMap<>();
        }

        DisplayManager.getInstance().clearQueue();

        // Not configured until init finishes
        this.isNewsFlashConfigured = false;

        // An explicit game argument wins. Otherwise the "game" key in initParams is used. If
        // neither is present, gameName keeps its previous value, which starts as "". The name is
        // always appended as "&game=" to the init request.
        if (game != null && !game.isEmpty()) {
            this.gameName = game;
        } else {
            // Try to get game name from parameters passed in
            try {
                Map<String, String> params = NewsFlashUtils.splitQuery(initParams);
                if (params != null && params.containsKey("game")) {
                    this.gameName = params.get("game");
                }
            } catch (UnsupportedEncodingException e) {
                // game must not have been sent in anywhere, don't do anything
            }
        }

        // The init request uses "init" as its placement name and has no delegate.
        final NewsFlashRequestObject requestObject = new NewsFlashRequestObject("init", this.newsParams.GetParamsString() + "&game=" + this.gameName, null);
        NewsFlashRequester requester = new NewsFlashRequester();

        // Check if there is some cached data, if so try to use that
        SharedPreferences cachedData = this.activity.getApplicationContext().getSharedPreferences(this.activity.getApplicationContext().getPackageName() + "newsflash.cached.init", Context.MODE_PRIVATE);
        String cachedDataString = cachedData.getString(this.activity.getApplicationContext().getPackageName(), "");
        if (cachedDataString != "") {
            try {
                JSONObject json = new JSONObject(cachedDataString);
                if (json.length() > 0 && json.has("internal_last_init_time")) {
                    // Sanity check if the time since last init call is less then 15 minutes (900000ms)
                    if (Math.abs(json.getLong("internal_last_init_time") - System.currentTimeMillis()) < 900000L){
                        log(4, LOG_TAG, "init: Using cached data");
                        // If initWithCache returns false, control falls through to the network
                        // request below instead of returning.
                        if (requester.initWithCache(requestObject, json)) {
                            log(3, LOG_TAG, "init: Used cached data, no need to request");
                            return;
                        }
                    }
                    else {
                        log(4, LOG_TAG, "init: Time to grab new data again");
                    }
                }
                else {
                    log(4, LOG_TAG, "init: Failed to get json object");
                }
            }
            catch (JSONException e){
                log(4, LOG_TAG, "init: Exception caught looking for cached data");
            }
        }
        else  {
            log(4, LOG_TAG, "init: No cached data to use");
        }

        // there was a failure or no cached data, grab data
        log(3, LOG_TAG, "init: Requesting new data");
        requester.initNewsFlashAsync(requestObject);
    }

    /**
     * Handles the completion of initializing and updates app state appropriately
     * @param success whether all assests have been downloaded
     * @param serverTime the time offset received from the server, may be null
     */
    public void initCompleted(boolean success, Long serverTime) {
        if (!success) {
            log(2, LOG_TAG, "NewsFlash initialized, but may not have downloaded all assets");
        }
        else {
            log(2, LOG_TAG, "NewsFlash successfully initialized");
        }

        // A null server time clears any offset left over from an earlier init.
        if (serverTime != null) {
            this.timeOffset = serverTime;
            log(4, LOG_TAG, "Newsflash init with time offset: " + this.timeOffset.toString());
        }
        else {
            log(2, LOG_TAG, "Newsflash init did not recieve a time offset. Timers will not work");
            this.timeOffset = null;
        }

        // Considered configured even if not all assets were downloaded
        isNewsFlashConfigured = true;
    }

    /**
     * Get the configured state of NewsFlash
     * @return boolean true if newsflash is configured
     */
    public boolean isConfigured() {
        return isNewsFlashConfigured;
    }

    /**
     * Returns whether a placement has been loaded and is ready to be shown
     * @param placementName Name of placement to check
     * @return true if the placement is fully loaded
     */
    public boolean isPlacementLoaded(String placementName) {
        NativeAdManager manager = NativeAdManager.getInstance();
        NativeAdPlacement placement = manager.getNativeAdPlacement(placementName);

        if (placement != null) {
            return placement.isLoaded();
        }

        return false;
    }

    /**
     * Will let the library know that json data and that image assets are beginning to be cached
     *
     * @param placementName The name of the placement
     */
    public void jsonDataDownloaded(String placementName) {
        log(3, LOG_TAG, "jsonDataDownloaded for " + placementName);

        if (loadedRequests == null) {
            loadedRequests = new HashMap<>();
        }

        NewsFlashDelegate delegate = loadedRequests.get(placementName);
        if (delegate != null) {
            delegate.onJsonDataDownloaded(placementName);
        }
    }

    /**
     * Will let the library know that json data could not be retrieved
     *
     * @param placementName The name of the placement
     * @param reason string for the failure reason
     */
    public void jsonDataFailed(String placementName, String reason) {
        log(2, LOG_TAG, "jsonDataFailed for " + placementName + " with error: " + reason);

        if (loadedRequests == null) {
            loadedRequests = new HashMap<>();
        }

        NewsFlashDelegate delegate = loadedRequests.get(placementName);
        if (delegate != null) {
            delegate.onJsonDataFailed(placementName, reason);
        }

        // A failed placement is marked not loaded, so isPlacementLoaded returns false until a
        // later load succeeds.
        NativeAdManager manager = NativeAdManager.getInstance();
        NativeAdPlacement placement = manager.getNativeAdPlacement(placementName);
        if (placement != null) {
            placement.setLoaded(false);
        }

        // set busy false and check the next request
        busy = false;
        if (isNewsFlashConfigured) {
            checkNextRequest();
        }
    }

    /**
     * The primary call for making a request for a set of creatives from newsflash
     *
     * @param placementName Creative placement identifier
     * @param paramString optional params string merged with the init params
     * @param delegate Delegate for callbacks from the newsflash controller
     */
    public void load(String placementName, String paramString, NewsFlashDelegate delegate) {
        log(3, LOG_TAG, "load for placement: " + placementName);

        if (loadedRequests == null)
            this.loadedRequests = new HashMap<>();

        loadedRequests.put(placementName, delegate);

        if (!checkForDataConsent()) {
            jsonDataFailed(placementName, "NewsFlash does not have data consent");
            return;
        }

        if (!isNewsFlashConfigured) {
            jsonDataFailed(placementName, "NewsFlash not configured");
            return;
        }

        NewsflashRequestParameters params = NewsflashRequestParameters.MergedRequestParameters(this.newsParams, paramString);

        NewsFlashRequestObject reqObject = new NewsFlashRequestObject(placementName, params.GetParamsString(), delegate);

        // Check if we are busy, if we are add the request to up next and return
        if (busy) {
            NewsFlash.log(2, LOG_TAG, "NewsFlash busy, adding request to up next");
            nextUpQueue.add(reqObject);
            return;
        }

        if (placementName.compareTo("") == 0) {
            jsonDataFailed(placementName, "Placement string is empty");
            return;
        }

        busy = true;

        if (placementData == null) {
            placementData = new HashMap<>();
        }

        // parse params
        try {
            Map<String, String> params_split = NewsFlashUtils.splitQuery(paramString);
            if (params_split != null) {
                if (params_split.containsKey("clear_cache") && params_split.get("clear_cache").contentEquals("true")) {
                    NativeAdManager.getInstance().clearNativeAdCache(placementName);
                }

                if (params_split.containsKey("clear_all") && params_split.get("clear_all").contentEquals("true")) {
                    NativeAdManager.getInstance().clearAllNativeAds();
                }
            }

        } catch (UnsupportedEncodingException e) {
            log(1, LOG_TAG, "error parsing load params: " + e.getMessage());
        }

        // Attempt to see if we have a cached version of an ad placement
        NativeAdManager manager = NativeAdManager.getInstance();
        NativeAdPlacement placement = manager.getNativeAdPlacement(placementName);

        if (placement == null) {
            if (activity != null) {
                NewsFlashRequester requestor = new NewsFlashRequester();
                requestor.getAdsAsync(reqObject);
            } else {
                log(1, LOG_TAG, "Error: Activity is null, make sure you properly initialized NewsFlash");
                jsonDataFailed(placementName, "null activity");
            }

        } else {
            if (reqObject.loadImages() && !placement.areImagesLoaded()) {
                NewsFlashRequester req = new NewsFlashRequester();
                req.setRequestObject(reqObject);
                placement.loadImages(req);
            } else {
               imageDataDownloadComplete(placementName);
            }
        }
    }

    /**
     * Returns true only when a display was open and has been closed, so the caller can consume the
     * back press.
     */
    public boolean onBackPressed() {
        NewsFlashLayout displayView = DisplayManager.getInstance().getCurrentDisplay();
        if(displayView != null){
            displayView.closeView(true);
            return true;
        }
        return false;
    }

    /**
     * Allows overriding the base url for assets
     *
     * @param url the url of the server assets are stored on
     */
    public void setAssetURL(String url) {
        // This is a static field, so the change affects every later asset request.
        NewsFlashConstants.assetURL = url;
    }

    /**
     * Setter for the base url
     *
     * @param url the base url to use for all NewsFlash requests
     */
    public void setBaseURL(String url) {
        // This is a static field, so the change affects every later NewsFlash request.
        NewsFlashConstants.baseURL = url;
    }

    /**
     * Setter for the placement data, overwrites any existing data
     *
     * @param data
     */
    public void setPlacementData(HashMap<String, String> data) {
        // The map is stored by reference and replaces any existing data. Passing null makes the
        // next load create a new empty map.
        placementData = data;
    }

    /**
     * show ad for NativeAd object using DisplayManager
     *
     * @param ad native ad object
     */
    public void show(NativeAd ad) {
        NewsFlash.log(3, LOG_TAG, "show call");
        if (canShowAd(ad)) {
            DisplayManager.getInstance().show(ad);
        }
    }

    /**
     * Will show the content for the first ad found in the placement
     *
     * @param placementName the placement name
     *
     */
    @Deprecated
    public void showNativeAdList(String placementName) {
        log(2, LOG_TAG, "Warning: showNativeAdList is a deprecated newsflash function, please use show() instead or this will eventually cause a crash");
        NativeAdManager manager = NativeAdManager.getInstance();
        NativeAdPlacement placement = manager.getNativeAdPlacement(placementName);

        if (placement == null || placement.getNativeAds().size() == 0) {
            log(2, LOG_TAG, "showNativeAdList placement: " + placementName + " does not exit or contained no ads.");
            return;
        }

        // Only the first ad in the placement is shown.
        this.show(placement.getNativeAd(0));
    }

    /**
     * Shows the given NativeAd object, same as show()
     *
     * @param ad native ad object
     */
    @Deprecated
    public void showNativeCardForAd(NativeAd ad) {
        log(2, LOG_TAG, "Warning: showNativeCardForAd is a deprecated newsflash function, please use show() instead or this will eventually cause a crash");
        this.show(ad);
    }

    /**
     * Shows the given NativeAd object, same as show()
     *
     * @param ad native ad object
     */
    @Deprecated
    public void showVideoForAd(NativeAd ad) {
        log(2, LOG_TAG, "Warning: showVideoForAd is a deprecated newsflash function, please use show() instead or this will eventually cause a crash");
        this.show(ad);
    }
}
