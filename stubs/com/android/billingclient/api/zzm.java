package com.android.billingclient.api;

import com.google.android.gms.internal.play_billing.zzai;

/**
 * Stand-in for a Runnable of Play Billing that the code names zzm. Each code is one case of run():
 * on the billing side, the time-outs of the owned-purchases query (14) and of the product-details
 * query (16), reported to their listener.
 */
public final class zzm implements Runnable {
	private final int code;
	private final Object listener;

	public zzm(BillingClientImpl client, Object listener, int code) {
		this.code = code;
		this.listener = listener;
	}

	@Override
	public void run() {
		switch (code) {
			case 14:
				((PurchasesResponseListener) listener).onQueryPurchasesResponse(zzca.TIMED_OUT, zzai.zzk());
				break;
			case 16:
				((SkuDetailsResponseListener) listener).onSkuDetailsResponse(zzca.TIMED_OUT, null);
				break;
		}
	}
}
