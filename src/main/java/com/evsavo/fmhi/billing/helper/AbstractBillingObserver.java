/*
 * Partial billing observer bound to one Activity: it hands purchase PendingIntents to
 * BillingController from that Activity, and records in the default SharedPreferences that
 * transactions were restored, which isTransactionsRestored reads back. Subclasses supply the
 * remaining callbacks.
 */
package com.evsavo.fmhi.billing.helper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evsavo.fmhi.billing.BillingController;
import com.evsavo.fmhi.billing.IBillingObserver;

public abstract class AbstractBillingObserver implements IBillingObserver {
	protected static final String KEY_TRANSACTIONS_RESTORED = "com.evsavo.fmhi.transactionsRestored";

	protected Activity activity;

	public AbstractBillingObserver(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Tells if restore transactions request has been processed at least once.
	 * 
	 * @return true if transactions already has been restored, false otherwise.
	 */
	public boolean isTransactionsRestored() {
		// Returns false until onTransactionsRestored has stored true under the same key.
		return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(KEY_TRANSACTIONS_RESTORED, false);
	}

	@Override
	public void onPurchaseIntent(String itemId, PendingIntent purchaseIntent) {
		BillingController.startPurchaseIntent(activity, purchaseIntent, null);
	}

	@Override
	public void onTransactionsRestored() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(KEY_TRANSACTIONS_RESTORED, true);
		// The flag stays true once set, because nothing in this class writes false.
		editor.commit();
	}
}
