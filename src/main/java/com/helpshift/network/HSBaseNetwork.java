/*
 * Builds an HTTP request from a request's headers and parameter map and hands it to the transport,
 * returning the transport's response. A subclass id picks the method: id 0 makes a GET whose
 * parameters become a URL query with an empty body, and any other id makes a POST whose parameters
 * are encoded into the body. Entries with null values are dropped in both cases. An encoding
 * failure is rethrown through HSRootApiException.wrap with the unsupported-encoding type.
 */
package com.helpshift.network;

import com.helpshift.network.exception.HSRootApiException;
import com.helpshift.network.exception.NetworkException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okio._UtilKt;

public abstract class HSBaseNetwork implements HSNetwork {
  public String url;
  public HttpTransport httpTransport;

  public final HSResponse makeRequest(HSRequestData requestData) {
    HSRequest$Method method;
    String url;
    Map headers;
    String body;
    NetworkException exceptionType = NetworkException.UNSUPPORTED_ENCODING_EXCEPTION;
    HSRequest request;
    // The subclass id selects between GET and POST
    switch (((GETNetwork) this).$r8$classId){
      case 0: 
        // GET Network
        method = HSRequest$Method.GET;
        url = this.url;
        Map params = requestData.body;
        ArrayList urlData;
        try {
          // The "?" is appended before any parameter is checked, so it appears even when every
          // value is null.
          StringBuilder urlBuilder = new StringBuilder().append(url).append("?");
          urlData = new ArrayList();
          Iterator iterator = params.entrySet().iterator();
          while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            if (entry.getValue() == null) continue;
            // Only the value is URL-encoded here and the key goes in raw; key "q" with value "a b"
            // becomes "q=a+b".
            urlData.add((String)entry.getKey() + "=" + URLEncoder.encode((String)entry.getValue(), "UTF-8"));
          }
          String query = _UtilKt.join(urlData);
          urlBuilder.append(query);
          url = urlBuilder.toString();
        } 
        catch (UnsupportedEncodingException e) {
          throw HSRootApiException.wrap(e, exceptionType, null);
        }
        body = "";
        headers = requestData.headers;
        request = new HSRequest(method, url, headers, body);
        break;
      default: 

        // POST Network
        method = HSRequest$Method.POST;
        url = this.url;
        headers = requestData.headers;
        params = requestData.body;
        // Null keys and null values are filtered into a copy first, so the encoding loop below
        // never sees a null.
        HashMap<String, String> params_clone = new HashMap<String, String>();
        for (Object o : params.keySet()){
          String key = (String) o;
          if(key != null){
            String value = (String) params.get(key);
            if(value != null){
              params_clone.put(key, value);
            }
          }
        }
        try {
          ArrayList<String> queries = new ArrayList<String>();
          for (Map.Entry<String, String> pair : params_clone.entrySet()) {
            // Unlike GET, both key and value are encoded; since params_clone is a HashMap, the
            // pair order in the body is unspecified.
            queries.add(URLEncoder.encode(pair.getKey(), "UTF-8") + "=" + URLEncoder.encode(pair.getValue(), "UTF-8"));
          }
          body = _UtilKt.join(queries);
        } catch (UnsupportedEncodingException e) {
          throw HSRootApiException.wrap(e, exceptionType, null);
        }
        request = new HSRequest(method, url, headers, body);
    }
    // Both branches end here, and the transport's response is returned as is.
    return this.httpTransport.makeRequest(request);
  }
}
