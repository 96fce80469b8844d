package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's log entries: a line telling which operation (4 consume, 6 setup,
 * 8 product details, 9 owned purchases) succeeded or failed, and why.
 */
public final class zzbx {
	public static String zzd(int operation) {
		return "operation " + operation + " succeeded";
	}

	public static String zzb(int reason, int operation, BillingResult result) {
		return "operation " + operation + " failed, reason " + reason + ", response " + result.zza;
	}
}
