package com.amazonaws.waf.mobilesdk.b;

import com.amazonaws.waf.mobilesdk.publicmodel.getTokenRefreshDelaySec;
import com.amazonaws.waf.mobilesdk.publicmodel.getValue;
import com.amazonaws.waf.mobilesdk.publicmodel.isTokenNullOrEmpty;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: the signals report that the token request carries, under its shrunk member names, with the members its
 * Gson adapter reads and writes: a two-string model, four strings, the collected signals and the metrics.
 */
public final class values {
    public getValue WAFToken;
    public String values;
    public String valueOf;
    public String getValue;
    public String SDKError;
    public ArrayList<isTokenNullOrEmpty> getMaxErrorTokenRefreshDelayMSec;
    public String builder;
    public List<getTokenRefreshDelaySec> getTokenRefreshDelaySec;

    public values(int unused) {
    }
}
