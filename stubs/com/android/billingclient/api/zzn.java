package com.android.billingclient.api;

import com.google.common.base.Joiner;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stand-in for Play Billing's service calls that the code names zzn, run on the billing thread:
 * code 1 consumes the purchase token held in the consume parameters (arg), code 2 lists the
 * purchases owned (arg is the product type). The answer goes to the listener on the client's
 * handler; a client that is no longer connected answers SERVICE_DISCONNECTED.
 */
public final class zzn implements Callable<Void> {
	private final BillingClientImpl client;
	private final Object arg;
	private final Object listener;
	private final int code;

	public zzn(BillingClientImpl client, Object arg, Object listener, int code) {
		this.client = client;
		this.arg = arg;
		this.listener = listener;
		this.code = code;
	}

	@Override
	public Void call() {
		final boolean connected = client.isReady();
		if (code == 1) {
			final String token = ((Joiner) arg).separator;
			final BillingResult result = !connected ? zzca.zzm : BillingClientImpl.consume(token) ? zzca.zzl : zzca.NOT_OWNED;
			client.zzag().post(() -> ((ConsumeResponseListener) listener).onConsumeResponse(result, token));
		} else if (code == 2) {
			final List<Purchase> owned = connected ? BillingClientImpl.owned() : null;
			client.zzag().post(() -> ((PurchasesResponseListener) listener).onQueryPurchasesResponse(connected ? zzca.zzl : zzca.zzm, owned));
		}
		return null;
	}
}
