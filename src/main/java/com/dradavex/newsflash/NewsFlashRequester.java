/*
 * Fetches NewsFlash data from a server and works through it on the app side. An init request loads
 * asset data and a server time offset. An ad request downloads a placement's JSON array and then
 * builds native ads for a window of its items, one at a time. getAdsAsync or initNewsFlashAsync
 * sets up state, starts a 15-second timeout and runs AsyncURLGetter, whose onPostExecute hands the
 * response to parseInitResult or loadImages; loadImage then handles one index, and
 * imageDataDownloaded or imageDataFailed move on to the next index until the window is used up.
 * The requestTimer field marks a live request: the result handlers check it, and invalidateTimer
 * or requestTimeout clear it, after which late results are dropped.
 */
package com.dradavex.newsflash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request method overwrites req and requestType, and getAdsAsync also resets the window
 * counters; the callbacks of the running chain read these same fields.
 */
public class NewsFlashRequester
{
    /**
     * Chooses the URL in AsyncURLGetter and the failure callback for timeouts and errors: INIT
     * reports through initCompleted, AD_REQUEST through jsonDataFailed and the placement
     * callbacks.
     */
    public enum RequestType
    {
        AD_REQUEST,
        INIT
    }
    
    private static String LOG_TAG = "NewsFlashRequester";

    /**
     * Counts items finished in the current window, failures as well as successes; the next index
     * is startDownloadIndex plus this count.
     */
    private int itemsDownloaded       = 0;
    /**
     * Size of the window set by loadImages; the chain ends once itemsDownloaded reaches it.
     */
    private int itemsToDownload       = 0;
    /**
     * Position in the placement's JSON array where the window starts.
     */
    private int startDownloadIndex    = 0;

    private NewsFlashRequestObject req             = null;
    /**
     * Non-null only while a request is live; each result handler checks it to decide whether to go
     * on or drop a late result.
     */
    private Timer                  requestTimer    = null;
    private RequestType            requestType     = NewsFlashRequester.RequestType.AD_REQUEST;

    public void imageDataDownloaded(String placement)
    {
        // Index of the item this callback is for, read before the count moves on: with
        // startDownloadIndex 3 and nothing finished yet it is 3, and itemsDownloaded becomes 1.
        int index = startDownloadIndex + itemsDownloaded++;

        // After a timeout or completion, the ad just built for this placement is discarded instead
        // of reported.
        if (requestTimer == null)
        {
            NativeAdManager.getInstance().clearNativeAdCache(placement);
            return;
        }

        if (NewsFlash.getInstance().getDelegateForPlacement(placement) != null)
            NewsFlash.getInstance().getDelegateForPlacement(placement).onImageDataDownloaded(placement, index);
        NewsFlash.log(Log.DEBUG, LOG_TAG, "imageDataDownloaded for " + placement + ":  (" + itemsDownloaded + " of " + itemsToDownload + ")");

        // A window of 4 starting at 3 finishes after items 3, 4, 5 and 6; until then the chain
        // moves to index + 1.
        if (itemsDownloaded >= itemsToDownload)
        {
            invalidateTimer();
            NewsFlash.getInstance().imageDataDownloadComplete(placement);
        }
        else
            loadImage(++index);
    }

    public void imageDataFailed(String placement, String error)
    {
        // A failed item still counts toward the window, so one bad item does not stall the chain.
        int index = startDownloadIndex + itemsDownloaded++;

        // Unlike the success path, a late failure is simply dropped without touching the ad cache.
        if (requestTimer == null)
            return;

        if (NewsFlash.getInstance().getDelegateForPlacement(placement) != null)
            NewsFlash.getInstance().getDelegateForPlacement(placement).onImageDataFailed(placement, index, error);
        NewsFlash.log(2, LOG_TAG, "imageDataFailed for " + placement + ":  (" + itemsDownloaded + " of " + itemsToDownload + ")");

        // Reaching the window size ends the request the same way as a success. Otherwise the next
        // index is tried, so a run of failures recurses through loadImage and imageDataFailed.
        if (itemsDownloaded >= itemsToDownload)
        {
            invalidateTimer();
            NewsFlash.getInstance().imageDataDownloadComplete(placement);
        }
        else
            loadImage(++index);
    }

    /**
     * Builds the native ad for one item of the placement's stored JSON array. Each field is looked
     * up first as a top-level key of the item, then inside advertiser_data or the JSON parsed from
     * its extra_data string. Anything not found keeps its default.
     */
    public void loadImage(int index)
    {
        if (requestTimer == null)
            return;

        JSONArray jsonArr;
        try
        {
            // The array is re-parsed from the placement map on every call, so it reflects whatever
            // onPostExecute last stored for req's placement.
            jsonArr = new JSONArray(NewsFlash.getInstance().getPlacementData().get(req.getPlacement()));

            // An index past the end finishes the request early, which covers a window that asks
            // for more items than the array holds.
            if (index >= jsonArr.length())
            {
                invalidateTimer();
                NewsFlash.getInstance().imageDataDownloadComplete(req.getPlacement());
            }
            else
            {
                JSONObject jsonObject           = jsonArr.getJSONObject(index);
                JSONObject extraDataJsonObj     = null;
                JSONObject imgJsonObj           = null;
                JSONObject titleJsonObj         = null;
                // Defaults kept when no source supplies a field: empty strings for text and links,
                // "0" for both checksums and the timer end, and an empty map for advertiser data.
                String     title                = "";
                String     description          = "";
                String     callToActionTitle    = "";
                String     extraData            = "";
                String     checksum             = "0";
                String     iconChecksum         = "0";
                String     imgHref              = "";
                String     iconHref             = "";
                String     videoHref            = "";
                String     timerAdTimeEndMs     = "0";
                HashMap<String, Object> advertiserData = new HashMap<String, Object>();

                if (jsonObject.has("advertiser_data"))
                {
                    JSONObject advertiserJsonObj = jsonObject.getJSONObject("advertiser_data");
                    // The whole advertiser_data object is passed on as a map, alongside the fields
                    // extracted from it below.
                    advertiserData = NewsFlashUtils.jsonToMap(advertiserJsonObj);
                    if (advertiserJsonObj.has("extra_data"))
                    {
                        extraData = advertiserJsonObj.getString("extra_data");
                        // extra_data is a string that may itself hold JSON. If it does not parse,
                        // extraDataJsonObj stays null and every extra-data fallback below is
                        // skipped, while the raw string is still passed on.
                        try { extraDataJsonObj = new JSONObject(extraData); } catch ( JSONException e) {
                            NewsFlash.log(Log.DEBUG, LOG_TAG, "JSON exception caught when trying to access extra data as JSON");
                        }
                    }
                    if (advertiserJsonObj.has("video"))
                    {
                        JSONObject videoJsonObj = advertiserJsonObj.getJSONObject("video");
                        if (videoJsonObj.has("url"))
                        {
                            videoHref = videoJsonObj.getString("url");
                        }
                    }
                    // A direct call_to_action wins; otherwise the text comes from
                    // action_buttons[0].text.text in extra data.
                    if (advertiserJsonObj.has("call_to_action"))
                        callToActionTitle = advertiserJsonObj.getString("call_to_action");
                    else if (extraDataJsonObj != null && extraDataJsonObj.has("action_buttons"))
                    {
                        try
                        {
                            JSONArray arr = extraDataJsonObj.getJSONArray("action_buttons");
                            // Only the first button is read; an empty array throws, and the catch
                            // leaves the title empty.
                            JSONObject actionButton = arr.getJSONObject(0);
                            if (actionButton.has("text"))
                            {
                                titleJsonObj = actionButton.getJSONObject("text");

                                if (titleJsonObj != null && titleJsonObj.has("text"))
                                    callToActionTitle = titleJsonObj.getString("text");
                            }
                        } catch ( JSONException e)
                        {
                            NewsFlash.log(Log.DEBUG, LOG_TAG, "JSON exception caught when trying to access extra data call_to_action");
                        }
                    }
                    // The image checksum comes from advertiser_data first, then from extra data's
                    // main_image object.
                    if (advertiserJsonObj.has("image_checksum"))
                        checksum = advertiserJsonObj.getString("image_checksum");
                    else if (extraDataJsonObj != null && extraDataJsonObj.has("main_image"))
                    {
                        try {
                            imgJsonObj = extraDataJsonObj.getJSONObject("main_image");
                            if (imgJsonObj.has("image_checksum"))
                                checksum = imgJsonObj.getString("image_checksum");
                        } catch ( JSONException e) {
                            NewsFlash.log(Log.DEBUG, LOG_TAG, "JSON exception caught when trying to access extra data main_image checksum");
                        }
                    }
                    if (checksum == null)
                        checksum = "0";

                    // The icon checksum uses the same order, falling back to extra data's
                    // icon_image object.
                    if (advertiserJsonObj.has("icon_checksum"))
                        iconChecksum = advertiserJsonObj.getString("icon_checksum");
                    else if (extraDataJsonObj != null && extraDataJsonObj.has("icon_image"))
                    {
                        try {
                            JSONObject iconJsonObj = extraDataJsonObj.getJSONObject("icon_image");
                            if (iconJsonObj.has("icon_checksum"))
                                iconChecksum = iconJsonObj.getString("icon_checksum");
                        } catch ( JSONException e) {
                            NewsFlash.log(Log.DEBUG, LOG_TAG, "JSON exception caught when trying to access extra data icon_image checksum");
                        }
                    }
                    if (iconChecksum == null)
                        iconChecksum = "0";
                }

                // A top-level image_url takes precedence even when empty; in that case the link
                // stays empty rather than falling back to extra data. Non-empty paths are prefixed
                // with NewsFlashConstants.assetURL.
                if (jsonObject.has("image_url"))
                {
                    if (jsonObject.getString("image_url").contentEquals(""))
                        imgHref = "";
                    else
                        imgHref = NewsFlashConstants.assetURL + jsonObject.getString("image_url");
                }
                else if (extraDataJsonObj != null && extraDataJsonObj.has("main_image"))
                {   
                    try 
                    {
                        imgJsonObj = extraDataJsonObj.getJSONObject("main_image");
                        if (imgJsonObj.has("image_url") && !imgJsonObj.getString("image_url").contentEquals(""))
                            imgHref    = NewsFlashConstants.assetURL + imgJsonObj.getString("image_url");
                        else
                            imgHref    = "";
                    } catch ( JSONException e) {
                        NewsFlash.log(Log.DEBUG, LOG_TAG, "JSON exception caught when trying to access extra data main_image url");
                        imgHref    = "";
                    }
                }

                // The icon link follows the image rule: a top-level icon_url that is present, even
                // if empty, blocks the icon_image fallback.
                if (jsonObject.has("icon_url"))
                {
                    if (jsonObject.getString("icon_url").contentEquals(""))
                        iconHref = "";
                    else
                        iconHref = NewsFlashConstants.assetURL + jsonObject.getString("icon_url");
                }
                else if (extraDataJsonObj != null && extraDataJsonObj.has("icon_image"))
                {

                    try 
                    {
                        JSONObject iconJsonObj = extraDataJsonObj.getJSONObject("icon_image");
                        if (iconJsonObj.has("icon_url") && !iconJsonObj.getString("icon_url").contentEquals(""))
                            iconHref    = NewsFlashConstants.assetURL + iconJsonObj.getString("icon_url");
                        else
                            iconHref    = "";
                    } catch ( JSONException e) {
                        NewsFlash.log(Log.DEBUG, LOG_TAG, "JSON exception caught when trying to access extra data icon_image url");
                        iconHref    = "";
                    }
                }

                // Without a top-level title, the text sits two levels deep in extra data, at
                // title.text.text.
                if (jsonObject.has("title"))
                {
                    title = jsonObject.getString("title");
                }
                else if (extraDataJsonObj != null && extraDataJsonObj.has("title"))
                {
                    try {
                        titleJsonObj = extraDataJsonObj.getJSONObject("title");
                        if (titleJsonObj.has("text"))
                        {
                            titleJsonObj = titleJsonObj.getJSONObject("text");
                            if (titleJsonObj != null && titleJsonObj.has("text"))
                                title = titleJsonObj.getString("text");
                        }
                    } catch ( JSONException e) {
                        NewsFlash.log(Log.DEBUG, LOG_TAG, "JSON exception caught when trying to access extra data title");
                        title       = "";
                    }
                }

                // Without a top-level body, the description uses the same nesting as the title, at
                // description.text.text.
                if (jsonObject.has("body"))
                {
                    description = jsonObject.getString("body");
                }
                else if (extraDataJsonObj != null && extraDataJsonObj.has("description"))
                {
                    try {
                        JSONObject bodyObj = extraDataJsonObj.getJSONObject("description");
                        if (bodyObj.has("text"))
                        {
                            bodyObj = bodyObj.getJSONObject("text");
                            if (bodyObj != null && bodyObj.has("text"))
                                description = bodyObj.getString("text");
                        }
                    } catch ( JSONException e) {
                        NewsFlash.log(Log.DEBUG, LOG_TAG, "JSON exception caught when trying to access extra data description");
                    }
                }

                // timer_end_ms is read as a string and passed on unparsed.
                if (jsonObject.has("timer_end_ms"))
                    timerAdTimeEndMs = jsonObject.getString("timer_end_ms");

                // This requester is handed over along with the fields; the chain moves on only
                // when imageDataDownloaded or imageDataFailed is next called.
                NativeAdManager.getInstance().createNativeAd(req.getPlacement(), title, description, imgHref, iconHref, callToActionTitle, advertiserData, videoHref, extraData, checksum, iconChecksum, timerAdTimeEndMs, this);
            }
        }
        catch (Exception e)
        {
            // Any failure reading this item, JSON or otherwise, is reported as a failed item so
            // that the chain keeps moving.
            NewsFlash.log(1, LOG_TAG, "queueNativeAd exception: " + e);
            imageDataFailed(req.getPlacement(), e.getMessage());
        }
    }

    /**
     * Works out which slice of the placement's array to load from the request's start and range
     * query parameters, then starts the chain at the first index of that slice.
     */
    public void loadImages(String placement)
    {
        NewsFlash.log(Log.DEBUG, LOG_TAG, "loadImages for " + placement);

        if (requestTimer == null)
            return;

        JSONArray nativeAdDataArr;

        try 
        {
            nativeAdDataArr = new JSONArray(NewsFlash.getInstance().getPlacementData().get(req.getPlacement()));
            int maxPossibleItems = nativeAdDataArr.length();
            // start and range come from req's parameter string, the same string AsyncURLGetter
            // sent to the server.
            Map<String, String> paramsMap = NewsFlashUtils.splitQuery(req.getParams());
            String start;
            String range;

            if (paramsMap.containsKey("start"))
                start    = paramsMap.get("start");
            else
                start    = "";

            NewsFlash.log(Log.INFO, LOG_TAG, "loadImages start: " + start);

            if (paramsMap.containsKey("range"))
                range    = paramsMap.get("range");
            else
                range    = "";

            NewsFlash.log(Log.INFO, LOG_TAG, "loadImages range: " + range);

            // A value that is not a number throws here and lands in the catch below.
            if (!start.isEmpty())
                startDownloadIndex = Integer.parseInt(start);

            if (!range.isEmpty())
                itemsToDownload = Integer.parseInt(range);

            // A missing or negative start becomes 0.
            if (start.isEmpty() || startDownloadIndex < 0)
                startDownloadIndex = 0;
            if (startDownloadIndex > nativeAdDataArr.length())
                startDownloadIndex = nativeAdDataArr.length() - 1;

            // Example with 10 items and start 3: range 4 stays 4 because 3 + 4 fits; range 20
            // becomes 10 and then 10 - 3 = 7; no range also gives 7.
            if (range.isEmpty() || itemsToDownload < 0 || itemsToDownload > maxPossibleItems)
                itemsToDownload = maxPossibleItems;

            if (range.isEmpty() || startDownloadIndex + itemsToDownload > maxPossibleItems)
                itemsToDownload = maxPossibleItems - startDownloadIndex;

            NewsFlash.log(Log.DEBUG, LOG_TAG, "loadImages startDownloadIndex: " + startDownloadIndex + " and itemsToDownload: " + itemsToDownload);

            // An empty window ends the request at once instead of waiting for the timeout.
            if (itemsToDownload > 0)
                loadImage(startDownloadIndex);
            else
            {
                invalidateTimer();
                NewsFlash.getInstance().imageDataDownloadComplete(placement);
            }
        }
        catch (Exception e)
        {
            // If parsing failed before itemsToDownload was set, it keeps its earlier value, which
            // is zero after getAdsAsync, so the request ends as complete rather than failed.
            NewsFlash.log(Log.DEBUG, LOG_TAG, "loadImages exception: " + e);

            if (itemsToDownload > 0)
                loadImage(startDownloadIndex);
            else
            {
                invalidateTimer();
                NewsFlash.getInstance().imageDataDownloadComplete(placement);
            }
        }
    }

    /**
     * Cancels the pending timeout and clears the live-request flag; calling it again once cleared
     * does nothing.
     */
    private void invalidateTimer()
    {
        if (requestTimer != null)
        {
            requestTimer.cancel();
            requestTimer = null;
        }
    }

    /**
     * Runs the timer on a daemon thread, so it does not keep the process alive. Creating it also
     * marks the request live for every later check.
     */
    public void startLoadTimer()
    {
        requestTimer = new Timer("newsflash_load_timeout", true);
        requestTimer.schedule(new TimeoutTask(this), 15000L);
    }

    /**
     * Resets the window counters before the timer starts, so callbacks for this request index from
     * zero until loadImages sets the real window.
     */
    public void getAdsAsync(NewsFlashRequestObject reqObject)
    {
        requestType         = RequestType.AD_REQUEST;
        req                 = reqObject;
        startDownloadIndex  = 0;
        itemsToDownload     = 0;
        itemsDownloaded     = 0;

        startLoadTimer();
        new AsyncURLGetter().execute(this);
    }

    public int getItemsDownloaded()
    {
        return itemsDownloaded;
    }

    public int getItemsToDownload()
    {
        return itemsToDownload;
    }

    public NewsFlashRequestObject getRequestObject()
    {
        return req;
    }

    public RequestType getRequestType()
    {
        return requestType;
    }

    public int getStartDownloadIndex()
    {
        return startDownloadIndex;
    }

    public void initNewsFlashAsync(NewsFlashRequestObject reqObj)
    {
        // Leaves the window counters untouched, since the init path never reads them.
        requestType = RequestType.INIT;
        req = reqObj;
        startLoadTimer();
        new AsyncURLGetter().execute(this);
    }

    /**
     * Inits NewsFlash using local cache data
     */
    public boolean initWithCache(NewsFlashRequestObject reqObj, JSONObject obj)
    {
        requestType = RequestType.INIT;
        req = reqObj;

        // The timer is started because parseInitResult will not run without a live request;
        // parsing is synchronous and clears the timer again.
        startLoadTimer();

        return parseInitResult(obj);
    }

    /**
     * Reads asset data and the server time offset from an init response and reports
     * initCompleted(true, offset). A missing or malformed assets array stops the request and
     * returns false, leaving the failure report to the caller.
     */
    public boolean parseInitResult(JSONObject initObject)
    {
        // Returns false when the request has already timed out or finished.
        if (requestTimer == null)
            return false;

        Long timeOffset = null;
        try
        {
            NewsFlash.log(Log.DEBUG, LOG_TAG, "parseInitResult starting assets");

            JSONArray assetsArray = initObject.getJSONArray("assets");
            DisplayManager.getInstance().getAssets(assetsArray);
        }
        catch (JSONException e)
        {
            NewsFlash.log(2, LOG_TAG, "JSON exception caught when getting asset data: " + e.getMessage());
            invalidateTimer();
            return false;
        }

        try
        {
            // The offset is local clock minus server clock: a local 1000500 ms against a server
            // 1000000 ms gives 500. A bad value only loses the offset; the init still goes on.
            if (initObject.has("server_time_ms"))
                timeOffset = System.currentTimeMillis() - initObject.getLong("server_time_ms");
        }
        catch (JSONException e)
        {
            NewsFlash.log(2, LOG_TAG, "JSON exception caught when getting time offset, TIMERS WILL NOT WORK: " + e.getMessage());
        }

        // An object that already carries both internal keys came from the cache, so its stored
        // offset replaces the freshly computed one and nothing is written back.
        if (initObject.has("internal_last_init_time") && initObject.has("internal_last_offset_time"))
        {
            try
            {
                if (initObject.has("internal_last_offset_time"))
                    timeOffset = initObject.getLong("internal_last_offset_time");
            } catch (JSONException e) {
                NewsFlash.log(2, LOG_TAG, "JSONException caught when attempting to get the offset time from cache JSON");
            }
        } else {
            try
            {
                // Stamps a fresh response with the local init time and offset, then saves it in a
                // private SharedPreferences file named after the package and keyed by the package
                // name, so initWithCache can replay it.
                initObject.put("internal_last_init_time", System.currentTimeMillis());

                if (timeOffset != null)
                    initObject.put("internal_last_offset_time", timeOffset.longValue());

                SharedPreferences sharedPref = NewsFlash.getInstance().getActivity().getSharedPreferences(NewsFlash.getInstance().getActivity().getPackageName() + "newsflash.cached.init", Context.MODE_PRIVATE);
                SharedPreferences.Editor e = sharedPref.edit();
                e.putString(NewsFlash.getInstance().getActivity().getApplicationContext().getPackageName(), initObject.toString());
                // apply commits the edit in memory and writes to disk in the background without
                // blocking this thread.
                e.apply();
            } catch (JSONException e) {
                NewsFlash.log(2, LOG_TAG, "JSONException caught when attempting to cache JSON");
            }
        }

        // The timer is cleared before reporting, so a timeout posted meanwhile finds no live
        // request.
        invalidateTimer();
        NewsFlash.getInstance().initCompleted(true, timeOffset);
        return true;
    }

    /**
     * Runs on the UI thread, where the timer's task posts it, so it cannot interleave with the
     * results handled there. The field is cleared before reporting, so results that arrive
     * afterwards take the ignored path. No cancel is needed because this task was the only one
     * scheduled.
     */
    public void requestTimeout()
    {
        if (requestTimer != null)
        {
            requestTimer = null;

            if (requestType == RequestType.INIT)
                NewsFlash.getInstance().initCompleted(false, null);
            else
            {
                // The ad path clears the placement cache and then reports the timeout three ways:
                // a JSON failure, a delegate image failure with index -1 instead of an item index,
                // and completion.
                String placement = req.getPlacement();
                NativeAdManager.getInstance().clearNativeAdCache(placement);
                NewsFlash.getInstance().jsonDataFailed(placement, "Request Time out");

                if (NewsFlash.getInstance().getDelegateForPlacement(placement) != null)
                    NewsFlash.getInstance().getDelegateForPlacement(placement).onImageDataFailed(placement, -1, "Request Time out");

                NewsFlash.getInstance().imageDataDownloadComplete(placement);
            }
        }
    }

    /**
     * Writes the counter directly; the image callbacks derive the next index from it, so changing
     * it mid-chain shifts which item loads next.
     */
    public void setItemsDownloaded(int itemsDownloaded)
    {
        this.itemsDownloaded = itemsDownloaded;
    }

    public void setItemsToDownload(int itemsToDownload)
    {
        this.itemsToDownload = itemsToDownload;
    }

    public void setRequestObject(NewsFlashRequestObject requestObject)
    {
        this.req = requestObject;
    }

    public void setStartDownloadIndex(int startDownloadIndex)
    {
        this.startDownloadIndex = startDownloadIndex;
    }

    /**
     * Fires once on the timer's own thread, holds a reference to the requester, and hands the
     * timeout over to the main looper.
     */
    public static class TimeoutTask extends TimerTask {

        private NewsFlashRequester requester;

        public TimeoutTask(NewsFlashRequester requester) {
            this.requester = requester;
        }

        @Override
        public void run()
        {
            // This log runs on the timer thread and reads the request object directly.
            NewsFlash.log(Log.DEBUG, LOG_TAG, "NewsFlash placement (" + requester.getRequestObject().getPlacement() + ") load timed out");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    requester.requestTimeout();
                }
            });
        }

    }

    /**
     * Performs the HTTP GET off the main thread; AsyncTask then delivers the body to onPostExecute
     * on the main thread. requester is set in doInBackground and read later in onPostExecute.
     */
    public static class AsyncURLGetter extends AsyncTask<NewsFlashRequester, Void, String> {
        private NewsFlashRequester requester = null;

        /**
         * Private, but the enclosing class can still create instances.
         */
        private AsyncURLGetter() {}

        // Requests the specified URL and returns its response as a String
        @Override
        public String doInBackground(NewsFlashRequester... params)
        {
            NewsFlash.log(Log.DEBUG, LOG_TAG, "AsyncURLGetter : doInBackground");

            InputStream     response;
            String urlParams;
            String          result = "";
            HttpURLConnection connection = null;
            try {
                // INIT requests use NewsFlashConstants.initURL; ad requests use baseURL.
                String url = NewsFlashConstants.baseURL;
                requester = params[0];
                RequestType type = requester.getRequestType();
                if (type == NewsFlashRequester.RequestType.INIT)
                    url = NewsFlashConstants.initURL;
                NewsFlash.log(Log.DEBUG, LOG_TAG, "AsyncURLGetter : url " + url);

                // Append parameters to URL
                NewsFlashRequestObject reqObj = requester.getRequestObject();
                String params_str = reqObj.getParams();
                String placement = reqObj.getPlacement();
                // The query is placement followed by the request's own parameters: placement home
                // with start=0&range=5 gives ?placement=home&start=0&range=5.
                urlParams = "placement=" + placement + "&" + params_str;
                NewsFlash.log(Log.DEBUG, LOG_TAG, "AsyncURLGetter : parameters " + urlParams);

                connection = (HttpURLConnection) new URL(url + "?" + urlParams).openConnection();
                response = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(response));
                NewsFlash.log(Log.DEBUG, LOG_TAG, "AsyncURLGetter : response " + response);

                int status = connection.getResponseCode();
                NewsFlash.log(Log.DEBUG, LOG_TAG, "AsyncURLGetter : status " + status);

                // A non-200 status stops the timer and reports failure from this background
                // thread, then returns null. onPostExecute then finds the timer cleared and does
                // nothing.
                if (status != HttpURLConnection.HTTP_OK)
                {
                    requester.invalidateTimer();

                    if (requester.getRequestType() == NewsFlashRequester.RequestType.AD_REQUEST)
                        NewsFlash.getInstance().jsonDataFailed(placement, "status code " + status + " returned");
                    else
                        NewsFlash.getInstance().initCompleted(false, null);

                    return null;
                }

                NewsFlash.log(Log.DEBUG, LOG_TAG, "Response: " + response);

                String inputLine;
                // Each line is appended with a trailing newline, so the body keeps its line
                // breaks.
                while ((inputLine = reader.readLine()) != null)
                    result += inputLine + "\n";

                response.close();
                reader.close();

                NewsFlash.log(4, LOG_TAG, "result: " + result);
            } catch (Exception e) {
                // An exception returns null without touching the timer, so onPostExecute reports
                // the failure as a null result.
                NewsFlash.log(2, LOG_TAG, "Something happened when trying to get the data from the URL: " + e);
                return null;
            } finally {
                // The connection is released on every path, including the early null returns.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {
            NewsFlash.log(Log.DEBUG, LOG_TAG, "AsyncURLGetter : onPostExecute");
            // A request that timed out or already reported its status has nothing left to report.
            if (requester.requestTimer == null)
                return;
            try {
                String placement;
                JSONArray nativeAdDataArr;
                HashMap<String, String> hashMap;
                JSONObject initObj;

                // INIT responses parse as a JSON object. parseInitResult reports success itself,
                // and a false return is reported here as a failed init.
                if (requester.getRequestType() == NewsFlashRequester.RequestType.INIT)
                {
                    if (result != null) {
                        initObj = new JSONObject(result);
                        if (!requester.parseInitResult(initObj))
                            NewsFlash.getInstance().initCompleted(false, null);
                    } else {
                        requester.invalidateTimer();
                        NewsFlash.getInstance().initCompleted(false, null);
                    }
                } else {
                    // Ad responses must be a non-empty JSON array.
                    if (result != null) {
                        placement       = requester.getRequestObject().getPlacement();
                        nativeAdDataArr = new JSONArray(result);

                        if (nativeAdDataArr.length() == 0) {
                            requester.invalidateTimer();
                            NewsFlash.getInstance().jsonDataFailed(placement, "Response contained no data");
                        } else {
                            // The raw response is stored in the placement map before loadImages
                            // runs, because loadImages and loadImage re-read it from there.
                            hashMap = NewsFlash.getInstance().getPlacementData();
                            hashMap.put(placement, result);
                            NewsFlash.getInstance().setPlacementData(hashMap);
                            NewsFlash.getInstance().jsonDataDownloaded(placement);
                            requester.loadImages(placement);
                        }
                    } else {
                        requester.invalidateTimer();
                        NewsFlash.getInstance().jsonDataFailed(requester.getRequestObject().getPlacement(), "Result was null");
                    }
                }
            }
            catch (Exception e) {
                // Malformed JSON on either path ends here: the timer is stopped and the failure
                // goes to the callback that matches the request type.
                NewsFlash.log(1, LOG_TAG, "error in post execute: " + e + e.getStackTrace());
                requester.invalidateTimer();

                if (requester.getRequestType() == NewsFlashRequester.RequestType.AD_REQUEST)
                    NewsFlash.getInstance().jsonDataFailed(requester.getRequestObject().getPlacement(), e.getMessage());
                else
                    NewsFlash.getInstance().initCompleted(false, null);
            }
        }

        @Override
        public void onPreExecute() {
            NewsFlash.log(Log.DEBUG, LOG_TAG, "AsyncURLGetter : onPreExecute");
        }
    }
}
