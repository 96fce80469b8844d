package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing's product-details query: product type and product ids. */
public class SkuDetailsParams {
	public String zza;
	public List<String> zzb;
}
