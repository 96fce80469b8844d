// Stand-in for Google Mobile Ads' overlay parcel (that SDK is not part of this source): what an ad hands to its
// ad screen, the ad unit, the request's app details and the ad's web view with its format, SDK version and content.
package com.google.android.gms.ads.internal.overlay;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AdOverlayInfoParcel implements Parcelable {
    /** The key under which an ad puts the parcel in its ad screen's intent. */
    public static final String KEY = "com.google.android.gms.ads.internal.overlay.AdOverlayInfo";

    private final String adUnitId;
    private final String requestInfo;
    private final AdWebView webView;

    public AdOverlayInfoParcel(String adUnitId, String requestInfo, AdWebView webView) {
        this.adUnitId = adUnitId;
        this.requestInfo = requestInfo;
        this.webView = webView;
    }

    public static class AdWebView {
        private final String format;
        private final String sdkVersion;
        private final JSONObject content;

        public AdWebView(String format, String sdkVersion, JSONObject content) {
            this.format = format;
            this.sdkVersion = sdkVersion;
            this.content = content;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adUnitId);
        dest.writeString(requestInfo);
    }
}
