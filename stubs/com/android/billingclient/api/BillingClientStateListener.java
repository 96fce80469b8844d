package com.android.billingclient.api;

/** Stand-in for Play Billing's connection listener. */
public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult result);

	void onBillingServiceDisconnected();
}
