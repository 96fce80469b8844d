/*
 * Maps a Play purchase onto Purchase, putting the purchase token in the order-id slot and the
 * purchase JSON in the receipt slot, with signature and state passed through unchanged.
 */
package com.dradavex.hydrastore;

/**
 * A Play purchase: its purchase token is its order id, the key that consumes and finds it; the
 * receipt is Play's purchase JSON.
 */
public class GooglePurchase extends Purchase {
	public GooglePurchase(String productId, String purchaseToken, String originalJson, String signature, int purchaseState) {
		super(productId, purchaseToken, originalJson, signature, purchaseState);
	}
}
