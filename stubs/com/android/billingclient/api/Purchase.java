package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play Billing's purchase: the purchase JSON as given (zza), its signature (zzb) and
 * the parsed JSON (zzc); zza() lists its product ids.
 */
public class Purchase {
	public final String zza;
	public final String zzb;
	public final JSONObject zzc;

	public Purchase(String json, String signature) throws JSONException {
		zza = json;
		zzb = signature;
		zzc = new JSONObject(json);
	}

	/**
	 * Reads only "productId", where Play Billing also reads a "productIds" array.
	 */
	public List<String> zza() {
		return Collections.singletonList(zzc.optString("productId"));
	}
}
