package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for the Play services availability check: the stand-in services in this folder are
 * always there.
 */
public class GoogleApiAvailability {
	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return INSTANCE;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS in this stub, whatever the device; the real check can report services
		// missing, disabled or out of date.
		return ConnectionResult.SUCCESS;
	}
}
