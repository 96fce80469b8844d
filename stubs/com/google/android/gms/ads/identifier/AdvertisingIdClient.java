package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for the Google Play services advertising-id client. There is no advertising-id service
 * on this machine, so every lookup fails as it does on a device without Play services.
 */
public class AdvertisingIdClient {
	public static Info getAdvertisingIdInfo(Context context) throws IOException {
		throw new IOException("Google Play services not available");
	}

	public static final class Info {
		/**
		 * Always null here; with Play services the real getId returns the advertising id.
		 */
		public String getId() {
			return null;
		}
	}
}
