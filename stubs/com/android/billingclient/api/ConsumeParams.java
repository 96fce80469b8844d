package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's consume parameters, with the members the store code uses: separator
 * holds the purchase token.
 */
public class ConsumeParams {
	public String separator;

	public ConsumeParams(int unused) {
	}
}
