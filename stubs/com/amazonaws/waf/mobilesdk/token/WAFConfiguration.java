package com.amazonaws.waf.mobilesdk.token;

import java.net.URL;

/**
 * Stand-in: the token SDK's configuration under its shrunk member names: background refresh on or off (builder),
 * the token endpoint (values), the refresh delay in seconds (WAFToken), the error back-off limit in ms (valueOf),
 * the retry count (SDKError), and the value sent with a token request (getMaxErrorTokenRefreshDelayMSec).
 */
public final class WAFConfiguration {
    public boolean builder;
    public URL values;
    public int WAFToken;
    public long valueOf;
    public int SDKError;
    public String getMaxErrorTokenRefreshDelayMSec;
}
