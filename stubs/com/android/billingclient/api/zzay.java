package com.android.billingclient.api;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stand-in for Play Billing's connection to the Play Store's billing service: once bound the
 * client is connected, and when the service goes away it is disconnected. A connection that the
 * client has dropped (after a reconnect or endConnection) reports nothing.
 */
public final class zzay implements ServiceConnection {
	private final BillingClientImpl client;
	private final BillingClientStateListener listener;

	public zzay(BillingClientImpl client, BillingClientStateListener listener) {
		this.client = client;
		this.listener = listener;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		if (client.zzh == this) {
			// Reports OK as soon as it is bound, without the billing-support check that Play
			// Billing first runs on the service.
			client.zza = 2;
			listener.onBillingSetupFinished(zzca.zzl);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		if (client.zzh == this) {
			client.zza = 0;
			listener.onBillingServiceDisconnected();
		}
	}
}
