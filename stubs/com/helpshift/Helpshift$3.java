package com.helpshift;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.zzca;
import com.google.common.base.Joiner;

/**
 * Stand-in under the name the store code gives to Play Billing's consume time-out (code 11): a
 * consume that has not finished in time is reported as timed out, with its purchase token.
 */
public class Helpshift$3 implements Runnable {
	private final ConsumeResponseListener listener;
	private final Joiner consumeParams;

	public Helpshift$3(BillingClientImpl client, ConsumeResponseListener listener, Joiner consumeParams, int code) {
		this.listener = listener;
		this.consumeParams = consumeParams;
	}

	@Override
	public void run() {
		listener.onConsumeResponse(zzca.TIMED_OUT, consumeParams.separator);
	}
}
