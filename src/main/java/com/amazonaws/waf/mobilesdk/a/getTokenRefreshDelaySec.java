/*
 * Makes twenty helper calls, each given this instance, an index and one WAFToken$valueOf key along
 * with a fresh HashMap. It then advances the two static counters that
 * getTokenRefreshDelaySec$$ExternalSyntheticLambda2 also reads and writes, and returns the map.
 * Those counters are the only state the class holds, so builder() and the lambda's get() shift
 * each other's parity outcomes.
 */
package com.amazonaws.waf.mobilesdk.a;

import com.amazonaws.waf.mobilesdk.b.WAFToken$valueOf;
import com.applovin.impl.a9$$ExternalSyntheticOutline0;

import java.util.HashMap;

/**
 * Builds a map with one entry per WAFToken$valueOf key, each tied to an index from 0 to 19.
 */
public final class getTokenRefreshDelaySec implements isTokenNullOrEmpty {
    /**
     * Starts at 1. Read by builder() and by lambda cases 4 to 6, 8 to 11, 14, 15, 17 and 18, and
     * written by the other cases.
     */
    public static int WAFToken_2 = 1;
    /**
     * Defaults to 0. Written by builder(), and read by cases 0 to 3, 7, 12, 13, 16 and the
     * default.
     */
    public static int valueOf_2;

    @Override
    public final HashMap builder() {
        // HashMap keeps no insertion order, so the order of the calls below does not order the
        // map.
        HashMap hashMap = new HashMap<>();
        a9$$ExternalSyntheticOutline0.m(this, 0, hashMap, WAFToken$valueOf.isBackgroundRefreshEnabled);
        a9$$ExternalSyntheticOutline0.m(this, 11, hashMap, WAFToken$valueOf.getMaxRetryCount);
        a9$$ExternalSyntheticOutline0.m(this, 12, hashMap, WAFToken$valueOf.getApplicationIntegrationURL);
        a9$$ExternalSyntheticOutline0.m(this, 13, hashMap, WAFToken$valueOf.getApplicationIntegrationURLObject);
        a9$$ExternalSyntheticOutline0.m(this, 14, hashMap, WAFToken$valueOf.isSetTokenCookie);
        a9$$ExternalSyntheticOutline0.m(this, 15, hashMap, WAFToken$valueOf.getDomainName);
        a9$$ExternalSyntheticOutline0.m(this, 16, hashMap, WAFToken$valueOf.getCookieDomain);
        a9$$ExternalSyntheticOutline0.m(this, 17, hashMap, WAFToken$valueOf.getTokenCookiePath);
        a9$$ExternalSyntheticOutline0.m(this, 18, hashMap, WAFToken$valueOf.WAFConfiguration$ApplicationIntegrationURL);
        a9$$ExternalSyntheticOutline0.m(this, 19, hashMap, WAFToken$valueOf.WAFConfiguration$1);

        a9$$ExternalSyntheticOutline0.m(this, 1, hashMap, WAFToken$valueOf.WAFConfiguration$Build);
        a9$$ExternalSyntheticOutline0.m(this, 2, hashMap, WAFToken$valueOf.maxRetryCount);
        a9$$ExternalSyntheticOutline0.m(this, 3, hashMap, WAFToken$valueOf.applicationIntegrationURL);
        a9$$ExternalSyntheticOutline0.m(this, 4, hashMap, WAFToken$valueOf.tokenRefreshDelaySec);
        a9$$ExternalSyntheticOutline0.m(this, 5, hashMap, WAFToken$valueOf.maxErrorTokenRefreshDelayMSec);
        a9$$ExternalSyntheticOutline0.m(this, 6, hashMap, WAFToken$valueOf.WAFConfiguration$DomainName);
        a9$$ExternalSyntheticOutline0.m(this, 7, hashMap, WAFToken$valueOf.setTokenCookie);
        a9$$ExternalSyntheticOutline0.m(this, 8, hashMap, WAFToken$valueOf.build);
        a9$$ExternalSyntheticOutline0.m(this, 9, hashMap, WAFToken$valueOf.backgroundRefreshEnabled);
        a9$$ExternalSyntheticOutline0.m(this, 10, hashMap, WAFToken$valueOf.tokenCookiePath);

        // Bit-twiddled state update; an odd result throws.
        int state = WAFToken_2;
        // both + either is s + 61. With WAFToken_2 at its initial 1, next is 62, which is stored
        // in valueOf_2 and is even, so the map is returned.
        int both = state & 0x3d;
        int either = -(-(state | 0x3d));
        int next = (both ^ either) + ((either & both) << 1);
        valueOf_2 = next % 128;
        if (next % 2 != 0) {
            // An odd sum, for example 63 from WAFToken_2 = 2, throws after valueOf_2 is already
            // updated, and the map is lost.
            throw null;
        }
        return hashMap;
    }
}
