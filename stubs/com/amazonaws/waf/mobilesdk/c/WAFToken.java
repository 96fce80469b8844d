package com.amazonaws.waf.mobilesdk.c;

/** Stand-in: the SDK's own failure of a signal collector or a token request, built from its message. */
public class WAFToken extends RuntimeException {
    public WAFToken(String message) {
        super(message);
    }
}
