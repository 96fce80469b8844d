package com.amazonaws.waf.mobilesdk.internal;

import java.util.HashMap;

/**
 * Stand-in: the SDK's hidden-name lookup. The classes it names are kept in encoded tables that are not part of this
 * source, so no name is decoded here: each lookup reports ClassNotFoundException, which its callers catch (as
 * Throwable) on their own failure path, and the member cache stays empty.
 */
public final class WAFToken {
    public static final HashMap methodCache = new HashMap();

    public static Object SDKError(int index, int length, char key) throws ClassNotFoundException {
        throw new ClassNotFoundException("hidden name " + index + "/" + length + " is not part of this source");
    }
}
