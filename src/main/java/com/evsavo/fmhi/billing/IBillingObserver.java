/*
 * Callback contract for billing events: whether billing is supported, a purchase PendingIntent to
 * launch, purchase-state changes, request responses, and the end of a transaction restore.
 */
package com.evsavo.fmhi.billing;

import android.app.PendingIntent;

import com.evsavo.fmhi.billing.model.Transaction;

public interface IBillingObserver {
	void onBillingChecked(boolean supported);
	void onPurchaseIntent(String itemId, PendingIntent purchaseIntent);
	void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state);
	void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response);
	void onTransactionsRestored();
}
