package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Play Billing's product details: the details JSON ("productId", "type", "price"),
 * under the name the store code reads.
 */
public class SkuDetails {
	public final JSONObject zzb;

	public SkuDetails(String json) throws JSONException {
		// Accepts an empty productId or type, which Play Billing's constructor rejects with
		// IllegalArgumentException.
		zzb = new JSONObject(json);
	}

	public String getType() {
		return zzb.optString("type");
	}
}
