package com.android.billingclient.api;

import com.google.android.gms.internal.play_billing.zzai;

import java.util.ArrayList;

/**
 * Stand-in for Play Billing's purchase-flow parameters, filled field by field by the store code:
 * zzb is the obfuscated account id, zzf the products to buy; the others are unused here.
 */
public class BillingFlowParams {
	public boolean zza;
	public String zzb;
	public String zzc;
	public SubscriptionUpdateParams zzd;
	public zzai<?> zze;
	public ArrayList<SkuDetails> zzf;
	public boolean zzg;

	/**
	 * Stand-in for the subscription-update parameters. The store code sets them empty; nothing
	 * reads them.
	 */
	public static final class SubscriptionUpdateParams {
		public long[] timestamps;
		public int first;
		public int size;
		public Object[] values;

		public SubscriptionUpdateParams(int capacity) {
			timestamps = new long[capacity];
			values = new Object[capacity];
		}
	}
}
