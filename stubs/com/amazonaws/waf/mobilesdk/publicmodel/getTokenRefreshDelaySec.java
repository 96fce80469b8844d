package com.amazonaws.waf.mobilesdk.publicmodel;

/** Stand-in: the SDK's metric model under its shrunk name: kind, amount and unit, as its Gson adapter reads them. */
public final class getTokenRefreshDelaySec {
    public builder.valueOf WAFToken;
    public double valueOf;
    public builder.values SDKError;

    public getTokenRefreshDelaySec(int unused) {
    }
}
