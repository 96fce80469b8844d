package com.amazonaws.waf.mobilesdk.i;

import com.amazonaws.waf.mobilesdk.b.WAFToken$values;
import com.amazonaws.waf.mobilesdk.publicmodel.WAFToken;

import java.sql.Timestamp;

/** Stand-in: the builder of a token manager result: status, message, token and expiry, as the manager sets them. */
public final class valueOf$values {
    public WAFToken$values WAFToken;
    public String values;
    public WAFToken getValue;
    public Timestamp SDKError;
}
