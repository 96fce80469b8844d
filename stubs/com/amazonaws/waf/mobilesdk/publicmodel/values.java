package com.amazonaws.waf.mobilesdk.publicmodel;

/** Stand-in: the token fetch's response, which hands on the fetched token model and keeps the collected data. */
public final class values {
    public getValue value;
    public String SDKError;

    public final getValue getValue() {
        return value;
    }
}
