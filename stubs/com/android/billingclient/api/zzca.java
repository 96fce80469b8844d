package com.android.billingclient.api;

import com.android.billingclient.api.BillingClient.BillingResponseCode;

/**
 * Stand-in for Play Billing's fixed results, under the names the store code uses, and the results
 * that this stand-in answers with.
 */
public final class zzca {
	/** No billing service on the device. */
	public static final BillingResult zzc = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE);
	/** Already connecting. */
	public static final BillingResult zzd = new BillingResult(BillingResponseCode.DEVELOPER_ERROR);
	/** The list of products to query is missing. */
	public static final BillingResult zze = new BillingResult(BillingResponseCode.DEVELOPER_ERROR);
	/** The product type to query is empty. */
	public static final BillingResult zzf = new BillingResult(BillingResponseCode.DEVELOPER_ERROR);
	/** The product type of a purchases query is empty. */
	public static final BillingResult zzg = new BillingResult(BillingResponseCode.DEVELOPER_ERROR);
	public static final BillingResult zzl = new BillingResult(BillingResponseCode.OK);
	/** Not connected, or closed. */
	public static final BillingResult zzm = new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);

	public static final BillingResult TIMED_OUT = new BillingResult(BillingResponseCode.SERVICE_TIMEOUT);
	public static final BillingResult CANCELED = new BillingResult(BillingResponseCode.USER_CANCELED);
	public static final BillingResult NOT_OWNED = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED);
	public static final BillingResult ERROR = new BillingResult(BillingResponseCode.ERROR);
}
