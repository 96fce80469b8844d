package com.amazonaws.waf.mobilesdk.publicmodel;

/** Stand-in: the SDK's error kinds; their names are not part of this source, so it has none. */
public final class SDKError {
    public static final SDKError[] $VALUES = new SDKError[0];
}
