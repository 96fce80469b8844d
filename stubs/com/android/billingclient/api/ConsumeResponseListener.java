package com.android.billingclient.api;

/** Stand-in for Play Billing's listener of consume results, given the consumed purchase token. */
public interface ConsumeResponseListener {
	void onConsumeResponse(BillingResult result, String purchaseToken);
}
