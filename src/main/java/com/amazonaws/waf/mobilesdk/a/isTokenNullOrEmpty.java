/*
 * Declares builder, the single method an implementer supplies to produce a HashMap.
 */
package com.amazonaws.waf.mobilesdk.a;

import java.util.HashMap;

public interface isTokenNullOrEmpty {
    HashMap builder();
}
