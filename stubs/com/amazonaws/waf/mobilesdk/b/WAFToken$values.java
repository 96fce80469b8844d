package com.amazonaws.waf.mobilesdk.b;

/**
 * Stand-in: the status of a token result, under the shrunk names the token manager uses (SDKError is the success it
 * compares against); with the two branch counters it steps.
 */
public enum WAFToken$values {
    SDKError, WAFToken_2, valueOf;

    public static int builder;
    public static int getTokenRefreshDelaySec;
}
