package com.mbridge.msdk.c;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for an ad SDK's settings store (shrunk name): the settings (b) that it holds for an app id.
 */
public final class h {
	public final Map<String, g> settings = new HashMap<>();

	public g b(String appId) {
		return settings.get(appId);
	}
}
