package com.android.billingclient.api;

import android.util.Log;

/** Stand-in for Play Billing's logger of operation results: it writes them to the log. */
public class zzcd {
	public void zza(String failure) {
		Log.w("BillingClient", failure);
	}

	public void zzb(String success) {
		Log.d("BillingClient", success);
	}
}
