package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing's listener of purchase-flow results; the list is null unless OK. */
public interface PurchasesUpdatedListener {
	void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
