package com.applovin.impl;

import com.amazonaws.waf.mobilesdk.a.getTokenRefreshDelaySec;
import com.amazonaws.waf.mobilesdk.a.getTokenRefreshDelaySec$$ExternalSyntheticLambda2;
import com.amazonaws.waf.mobilesdk.a.getValue;
import com.amazonaws.waf.mobilesdk.a.getValue$$ExternalSyntheticLambda2;
import com.amazonaws.waf.mobilesdk.b.WAFToken$valueOf;

import java.util.HashMap;

/**
 * Stand-in: the shrinker's shared code sequences that the signal collectors call: file a collector's task under its
 * signal kind, and make an empty signal value.
 */
public final class a9$$ExternalSyntheticOutline0 {
    public static void m(getTokenRefreshDelaySec owner, int classId, HashMap map, WAFToken$valueOf kind) {
        map.put(kind, new getTokenRefreshDelaySec$$ExternalSyntheticLambda2(owner, classId));
    }

    public static void m(getValue owner, int classId, HashMap map, WAFToken$valueOf kind) {
        map.put(kind, new getValue$$ExternalSyntheticLambda2(owner, classId));
    }

    public static com.amazonaws.waf.mobilesdk.b.getValue m(getTokenRefreshDelaySec owner, String value) {
        return new com.amazonaws.waf.mobilesdk.b.getValue(value);
    }

    public static com.amazonaws.waf.mobilesdk.b.getValue m(getValue owner, String value) {
        return new com.amazonaws.waf.mobilesdk.b.getValue(value);
    }
}
