/*
 * Holds request parameters as an insertion-ordered key/value map that can be filled from "k=v&k=v"
 * strings or from other instances, merged, and rendered back to a string. Merges always start from
 * a copy, so neither input is changed. On a duplicate key the later source wins, while the key
 * keeps its first position.
 */
package com.dradavex.newsflash;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class NewsflashRequestParameters {

    private static String LOG_TAG = "NewsflashRequestParameters";
    private Map<String, String> params;

    public NewsflashRequestParameters()
    {
        params = new LinkedHashMap<String, String>();
    }

    public NewsflashRequestParameters(String paramsString)
    {
        params = new LinkedHashMap<String, String>();
        AppendParamsString(paramsString);
    }

    public NewsflashRequestParameters(NewsflashRequestParameters request)
    {
        // Copies the entries so that changes to the new instance, as in the merge methods, never
        // reach the source instance's map.
        this.params = new LinkedHashMap<String, String>(request.params);
    }

    public static NewsflashRequestParameters MergedRequestParameters(NewsflashRequestParameters r1, NewsflashRequestParameters r2)
    {
        NewsflashRequestParameters mergedRequest = new NewsflashRequestParameters(r1);
        // Example: r1 "a=1&b=2" merged with r2 "b=3&c=4" renders as "a=1&b=3&c=4".
        mergedRequest.AppendMapParams(r2.params);
        return mergedRequest;
    }

    public static NewsflashRequestParameters MergedRequestParameters(NewsflashRequestParameters request, String paramsString)
    {
        NewsflashRequestParameters mergedRequest = new NewsflashRequestParameters(request);
        mergedRequest.AppendMapParams(new NewsflashRequestParameters(paramsString).params);
        return mergedRequest;
    }

    public void AppendMapParams(Map<String, String> paramsMap)
    {
        this.params.putAll(paramsMap);
    }

    public void AppendParamsString(String paramsString)
    {
        // Same split rules as NewsFlashUtils.splitQuery: the first '=' divides key from value,
        // pairs without '=' are skipped, and pairs that fail to decode are logged and dropped.
        if (paramsString != null && !paramsString.isEmpty()){
            String[] pairs = paramsString.split("&");

            for (String pair : pairs) {
                int idx = pair.indexOf("=");
                if (idx >= 0) {
                    try {
                        this.params.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        NewsFlash.log(1, LOG_TAG, e.getClass().getSimpleName() + " caught while trying to append pair " + pair + ". " + e.getMessage());
                    }
                }
            }
        }
    }

    public String GetParamsString()
    {
        StringBuilder parametersString = new StringBuilder();
        for(Map.Entry<String, String> param : params.entrySet()) {
            // Entries are written as stored, without URL-encoding them again.
            parametersString.append(String.format("%s=%s&", param.getKey(), param.getValue()));
        }
        // drop the trailing '&'
        if (parametersString.length() > 0)
            parametersString.deleteCharAt(parametersString.length() - 1);

        NewsFlash.log(Log.INFO, LOG_TAG, "GetParamsString " + parametersString.toString());
        return parametersString.toString();
    }
}
