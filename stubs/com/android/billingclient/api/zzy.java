package com.android.billingclient.api;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stand-in for Play Billing's product-details query, run on the billing thread: the details of the
 * asked products that are for sale go to the listener on the client's handler; a client that is
 * no longer connected answers SERVICE_DISCONNECTED.
 */
public final class zzy implements Callable<Void> {
	private final BillingClientImpl client;
	private final List<String> skuIds;
	private final SkuDetailsResponseListener listener;

	public zzy(BillingClientImpl client, String skuType, List<String> skuIds, SkuDetailsResponseListener listener) {
		this.client = client;
		// skuType is not kept, so listed products of every type come back; Play Billing asks the
		// service for that type only.
		this.skuIds = skuIds;
		this.listener = listener;
	}

	@Override
	public Void call() {
		final boolean connected = client.isReady();
		final List<SkuDetails> details = BillingClientImpl.details(skuIds);
		client.zzag().post(() -> listener.onSkuDetailsResponse(connected ? zzca.zzl : zzca.zzm, connected ? details : null));
		return null;
	}
}
