package com.amazonaws.waf.mobilesdk.a;

import java.util.HashMap;

/**
 * Stand-in: the third signal collector that the collector list makes. Which signals it gathers is not part of this
 * source, so it files none.
 */
public final class WAFToken implements isTokenNullOrEmpty {
    @Override
    public final HashMap builder() {
        return new HashMap();
    }
}
