/*
 * Immutable value: the constructor fixes product, order id, receipt, signature and state, and the
 * getters only return them.
 */
package com.dradavex.hydrastore;

/**
 * A store purchase as the validation queue holds it: the product, the order id that finds it, and
 * the receipt and signature that the engine checks before it grants the purchase.
 */
public class Purchase {
	/**
	 * Only PURCHASED gets past validateNext; any other state, PENDING included, is dropped from
	 * the queue before reaching the engine.
	 */
	public static final int PURCHASED = 1;
	public static final int PENDING = 2;

	protected final String mProductId;
	/**
	 * The key that queuePurchase and findPurchase compare with equals.
	 */
	protected final String mOrderId;
	protected final String mReceipt;
	protected final String mSignature;
	protected final int mPurchaseState;

	public Purchase(String productId, String orderId, String receipt, String signature, int purchaseState) {
		mProductId = productId;
		mOrderId = orderId;
		mReceipt = receipt;
		mSignature = signature;
		mPurchaseState = purchaseState;
	}

	public String getProductId() {
		return mProductId;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getReceipt() {
		return mReceipt;
	}

	public String getSignature() {
		return mSignature;
	}

	public int getPurchaseState() {
		return mPurchaseState;
	}
}
