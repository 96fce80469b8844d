package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing's listener of product-details queries; the list is null unless OK. */
public interface SkuDetailsResponseListener {
	void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details);
}
