/*
 * Builds a HashMap by passing each id from 0 to 19, together with this instance, the map and a
 * WAFToken$valueOf key, to a9$$ExternalSyntheticOutline0.m, then advances the shared WAFToken_2
 * counter. The same two static counters are read and written by the get() branches of
 * getValue$$ExternalSyntheticLambda2, which hold this class as their owner.
 */
package com.amazonaws.waf.mobilesdk.a;

import com.amazonaws.waf.mobilesdk.b.WAFToken$valueOf;
import com.applovin.impl.a9$$ExternalSyntheticOutline0;

import java.util.HashMap;

public final class getValue implements isTokenNullOrEmpty {
    // Counters updated on every call; only their parity is ever checked.
    public static int WAFToken_2;
    /**
     * values starts at 1 and WAFToken_2 at the int default of 0.
     */
    public static int values = 1;

    @Override // com.amazonaws.waf.mobilesdk.a.isTokenNullOrEmpty
    public final HashMap builder() {
        // Each call starts from a new, empty map.
        HashMap map = new HashMap<>();
        // Each id appears exactly once, in the order 0, 11 to 19, then 1 to 10, each paired with
        // its own WAFToken$valueOf field.
        a9$$ExternalSyntheticOutline0.m(this, 0, map, WAFToken$valueOf.name);
        a9$$ExternalSyntheticOutline0.m(this, 11, map, WAFToken$valueOf.ordinal);
        a9$$ExternalSyntheticOutline0.m(this, 12, map, WAFToken$valueOf.onTokenResult);
        a9$$ExternalSyntheticOutline0.m(this, 13, map, WAFToken$valueOf.WAFTokenResultCallback);
        a9$$ExternalSyntheticOutline0.m(this, 14, map, WAFToken$valueOf.equals);
        a9$$ExternalSyntheticOutline0.m(this, 15, map, WAFToken$valueOf.compareTo);
        a9$$ExternalSyntheticOutline0.m(this, 16, map, WAFToken$valueOf.toString);
        a9$$ExternalSyntheticOutline0.m(this, 17, map, WAFToken$valueOf.hashCode);
        a9$$ExternalSyntheticOutline0.m(this, 18, map, WAFToken$valueOf.getDeclaringClass);
        a9$$ExternalSyntheticOutline0.m(this, 19, map, WAFToken$valueOf.writeReplace);
        a9$$ExternalSyntheticOutline0.m(this, 1, map, WAFToken$valueOf.notify);
        a9$$ExternalSyntheticOutline0.m(this, 2, map, WAFToken$valueOf.wait);
        a9$$ExternalSyntheticOutline0.m(this, 3, map, WAFToken$valueOf.getClass);
        a9$$ExternalSyntheticOutline0.m(this, 4, map, WAFToken$valueOf.notifyAll);
        a9$$ExternalSyntheticOutline0.m(this, 5, map, WAFToken$valueOf.allWafconfiguration);
        a9$$ExternalSyntheticOutline0.m(this, 6, map, WAFToken$valueOf.wafconfigurationUrl);
        a9$$ExternalSyntheticOutline0.m(this, 7, map, WAFToken$valueOf.writeIs);
        a9$$ExternalSyntheticOutline0.m(this, 8, map, WAFToken$valueOf.ordinalEmpty);
        a9$$ExternalSyntheticOutline0.m(this, 9, map, WAFToken$valueOf.nameUrlobject);
        a9$$ExternalSyntheticOutline0.m(this, 10, map, WAFToken$valueOf.applicationSet);
        // With values at its starting 1 this gives 64; the update runs after the map is filled and
        // does not change the returned map.
        int next = values + 63;
        WAFToken_2 = next % 128;
        return map;
    }
}
