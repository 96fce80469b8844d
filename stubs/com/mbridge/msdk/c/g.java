package com.mbridge.msdk.c;

/**
 * Stand-in for an ad SDK's settings of one app (shrunk name).
 */
public final class g {
}
