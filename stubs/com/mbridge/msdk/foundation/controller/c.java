package com.mbridge.msdk.foundation.controller;

import android.content.Context;

/**
 * Stand-in for an ad SDK's controller (shrunk name): the one instance (m) that keeps the application context (c)
 * and app id (k) that the SDK was started with. No ad is served.
 */
public final class c {
	private static final c instance = new c();

	public Context context;
	public String appId;

	public static c m() {
		return instance;
	}

	public Context c() {
		return context;
	}

	public String k() {
		return appId;
	}
}
