package com.evsavo.fmhi.billing.model;

/**
 * One purchase as the market reports it.
 */
public class Transaction {

	/**
	 * The purchase states, in the order of the numbers the market sends: PURCHASED is 0. Only
	 * PURCHASED means the user owns the item.
	 */
	public enum PurchaseState {
		PURCHASED, CANCELLED, REFUNDED
	}

	public String orderId;
	public String productId;
	public PurchaseState purchaseState;
	public long purchaseTime;

	public Transaction(String orderId, String productId, PurchaseState purchaseState, long purchaseTime) {
		this.orderId = orderId;
		this.productId = productId;
		this.purchaseState = purchaseState;
		this.purchaseTime = purchaseTime;
	}
}
