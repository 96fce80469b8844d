package com.android.billingclient.api;

import com.dradavex.smartfox.ClientServices$1;
import com.google.android.gms.internal.play_billing.zzai;

import sfs2x.client.core.BaseEvent;

/**
 * Stand-in for a Runnable of Play Billing that the code names zzm. Each code is one case of run():
 * on the billing side, the time-outs of the owned-purchases query (14) and of the product-details
 * query (16), reported to their listener; on the game-server side (19 to 29), a SmartFox event
 * handed to the native callback of ClientServices that its code names.
 */
public final class zzm implements Runnable {
	private final int code;
	private final Object listener;
	private final BaseEvent event;

	public zzm(BillingClientImpl client, Object listener, int code) {
		this.code = code;
		this.listener = listener;
		this.event = null;
	}

	public zzm(int code, ClientServices$1 listener, BaseEvent event) {
		this.code = code;
		this.listener = listener;
		this.event = event;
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
			case 19:
				((ClientServices$1) listener).services.OnConnection(event);
				break;
			case 20:
				((ClientServices$1) listener).services.OnRoomAdd(event);
				break;
			case 21:
				((ClientServices$1) listener).services.OnRoomRemove(event);
				break;
			case 22:
				((ClientServices$1) listener).services.OnRoomCreationError(event);
				break;
			case 23:
				((ClientServices$1) listener).services.OnRoomJoin(event);
				break;
			case 24:
				((ClientServices$1) listener).services.OnRoomJoinError(event);
				break;
			case 25:
				((ClientServices$1) listener).services.OnUserEnterRoom(event);
				break;
			case 26:
				((ClientServices$1) listener).services.OnUserExitRoom(event);
				break;
			case 27:
				((ClientServices$1) listener).services.OnUserCountChange(event);
				break;
			case 28:
				((ClientServices$1) listener).services.OnPublicMessage(event);
				break;
			case 29:
				((ClientServices$1) listener).services.OnPrivateMessage(event);
				break;
		}
	}
}
