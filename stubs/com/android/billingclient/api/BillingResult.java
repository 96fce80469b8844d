package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's result: its response code, under the name the store code reads.
 */
public final class BillingResult {
	/**
	 * Play Billing's result also carries a debug message (getDebugMessage); this one holds only
	 * the response code.
	 */
	public final int zza;

	public BillingResult(int responseCode) {
		zza = responseCode;
	}
}
