package com.android.billingclient.api;

import com.google.android.exoplayer2.util.TimedValueQueue;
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
	public TimedValueQueue zzd;
	public zzai<?> zze;
	public ArrayList<SkuDetails> zzf;
	public boolean zzg;
}
