package com.amazonaws.waf.mobilesdk.b;

/**
 * Stand-in: the status of a token result, under the shrunk names the token manager uses (SDKError is the success it
 * compares against); with the two branch counters it steps, and each status's amount in the status metric (1 for
 * success).
 */
public enum WAFToken$values {
    SDKError(1), WAFToken_2(0), valueOf(0);

    public static int builder;
    public static int getTokenRefreshDelaySec;

    public final double values;

    WAFToken$values(double amount) {
        values = amount;
    }
}
