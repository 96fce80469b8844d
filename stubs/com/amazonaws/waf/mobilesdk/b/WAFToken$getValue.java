package com.amazonaws.waf.mobilesdk.b;

/** Stand-in: the status of a collected signal, under the shrunk names the collectors use (getValue is the default). */
public enum WAFToken$getValue {
    SDKError, WAFToken_2, getValue, valueOf
}
