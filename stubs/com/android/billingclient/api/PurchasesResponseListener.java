package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing's listener of owned-purchase queries. */
public interface PurchasesResponseListener {
	void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
}
