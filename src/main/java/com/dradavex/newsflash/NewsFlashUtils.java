/*
 * Static helpers used across the SDK. They parse URL-style query strings into ordered maps, read
 * screen size and orientation from the current activity, convert org.json trees into plain Java
 * maps and lists, and pin the activity's orientation. The query parser and getResolution share one
 * format, "key=value" pairs joined by '&', so resolution output can be fed back into the same
 * parsing. Orientation locking builds on getScreenOrientation, which merges the configuration's
 * coarse orientation with the display rotation.
 */
package com.dradavex.newsflash;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFlashUtils  {

    private static String LOG_TAG = "NewsFlashUtils";

    public static Map<String, String> splitQuery(URL url) throws UnsupportedEncodingException {
        // A null URL yields an empty, mutable map instead of delegating, so callers never get null
        // back.
        if (url != null) {
            return splitQuery(url.getQuery());
        }
        return new LinkedHashMap<String, String>();
    }

    /**
     * Pairs split at their first '=', so "x=a=b" maps x to "a=b". Pairs with no '=', and pairs that
     * fail to decode, are dropped. A repeated key keeps its first position but takes the last
     * value: "a=1&b=2&a=3" gives {a=3, b=2}.
     */
    public static Map<String, String> splitQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        if (query != null) {
            // A null query also ends in an empty map. An empty string splits into one empty pair,
            // which has no '=' and is skipped.
            String[] pairs = query.split("&");

            for (String pair : pairs) {
                int idx = pair.indexOf("=");
                if (idx >= 0) {
                    try {
                        query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
                    } catch (IllegalArgumentException e) {
                        NewsFlash.log(1, LOG_TAG, "IllegalArgumentException caught while trying to split pair " + pair + ". " + e.getMessage());
                    }
                }
            }
        }
        return query_pairs;
    }

    public static String getResolution()
    {
        try {

            DisplayMetrics displayMetrics = new DisplayMetrics();
            // Any missing link in this chain, such as no activity registered yet, throws
            // NullPointerException, which the catch below handles.
            NewsFlash.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;

            NewsFlash.log(Log.DEBUG, LOG_TAG, "Screen Dimensions: screen_x: " + width + " screen_y: " + height);
            // For a 1080x1920 display this gives "screen_x=1080&screen_y=1920", the same pair
            // format that splitQuery and request parameter strings parse.
            return "screen_x=" + width + "&screen_y=" + height;
        } catch (NullPointerException e) {
            NewsFlash.log(Log.VERBOSE, LOG_TAG, "Exception caught while trying to get Resolution. " + e.getMessage());
            // An empty string lets callers append the result without checking for failure.
            return "";
        }
    }

    public static int getScreenOrientation(Activity activity){
        // The configuration says only portrait or landscape, and the rotation tells which way up,
        // so both are needed to tell normal from reverse.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int screenOrientation = activity.getResources().getConfiguration().orientation;

        if(screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
        } else if(screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Example: a landscape configuration with ROTATION_270 falls to the else branch and
            // gives SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
            if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
        }
        // Square or undefined configurations reach here, and lockOrientation then leaves the
        // activity unlocked.
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    public static String getStringOrientation(Activity activity)
    {
        String orientation = "";

        int currentOrientation = activity.getResources().getConfiguration().orientation;
        if(currentOrientation == Configuration.ORIENTATION_PORTRAIT)
            orientation = "portrait";
        else if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
            orientation = "landscape";

        return orientation;
    }

    public static HashMap<String, Object> jsonToMap(JSONObject json) throws JSONException {
        HashMap<String, Object> retMap = new HashMap<String, Object>();

        // JSONObject.NULL, the library's null marker, gives an empty map rather than being walked.
        if(json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    /**
     * Walks the object recursively: nested arrays become Lists via toList, and nested objects
     * become HashMaps. All other values, including JSONObject.NULL, are stored as get returns
     * them. Key order is not kept, since the result is a HashMap.
     */
    public static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }
            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for(int i = 0; i < array.length(); i++) {
            // Index order is kept, and nested containers are converted with the same rules as
            // toMap.
            Object value = array.get(i);
            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    public static void lockOrientation(Activity activity)
    {
        int currentOrientation = getScreenOrientation(activity);
        // Only the four fixed orientations are requested, so an UNSPECIFIED result leaves the
        // activity's requested orientation unchanged.
        if(currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ||
            currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT ||
            currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
            currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                activity.setRequestedOrientation(currentOrientation);
    }
}
