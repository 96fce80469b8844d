package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's client type (a billing service, not rebuilt here): only the response
 * codes that the store code and this stand-in use.
 */
public abstract class BillingClient {
	public @interface BillingResponseCode {
		int SERVICE_TIMEOUT = -3;
		int SERVICE_DISCONNECTED = -1;
		int OK = 0;
		int USER_CANCELED = 1;
		int BILLING_UNAVAILABLE = 3;
		int DEVELOPER_ERROR = 5;
		int ERROR = 6;
		int ITEM_NOT_OWNED = 8;
	}
}
