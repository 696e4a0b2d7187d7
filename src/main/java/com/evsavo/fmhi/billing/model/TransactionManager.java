package com.evsavo.fmhi.billing.model;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager class for transactions.
 */
public class TransactionManager {

	/**
	 * Adds a new transaction to the database.
	 * 
	 * @param context
	 *            the Context.
	 * @param transaction
	 *            the new transaction.
	 */
	public synchronized static void addTransaction(final Context context, final Transaction transaction) {
		BillingDB db = new BillingDB(context);
		db.insert(transaction);
		db.close();
	}

	/**
	 * Tells if a given item is purchased at least once.
	 * 
	 * @param context
	 *            The Context.
	 * @param itemId
	 *            The item identifier.
	 * @return true if the current user owns the item at least once, false otherwise.
	 */
	public synchronized static boolean isPurchased(final Context context, final String itemId) {
		// Only transactions in the PURCHASED state count.
		return countPurchases(context, itemId) > 0;
	}

	/**
	 * Returns the number of times a given item is purchased.
	 * 
	 * @param context
	 *            The Context.
	 * @param itemId
	 *            The item identifier.
	 * @return The number times the current user owns the item.
	 */
	public synchronized static int countPurchases(final Context context, final String itemId) {
		int count = 0;
		BillingDB db = new BillingDB(context);
		Cursor c = db.queryTransactions(itemId, Transaction.PurchaseState.PURCHASED);
		// A null cursor is treated as zero purchases.
		if (c != null) {
			count = c.getCount();
			c.close();
		}
		db.close();
		return count;
	}

	/**
	 * Gets all stored purchase transactions.
	 * 
	 * @param context
	 *            the Context.
	 * @return the list of all stored purchase transactions, or an empty list if none.
	 */
	public synchronized static List<Transaction> getTransactions(final Context context) {
		BillingDB db = new BillingDB(context);
		Cursor c = db.queryTransactions();
		List<Transaction> transactions = cursorToList(c);
		db.close();
		return transactions;
	}

	/**
	 * Reads every row from the cursor and closes it; a null cursor yields an empty list.
	 * moveToNext starts before the first row, so no row is skipped.
	 */
	private static List<Transaction> cursorToList(Cursor c) {
		List<Transaction> transactions = new ArrayList<Transaction>();
		if (c != null) {
			while (c.moveToNext()) {
				Transaction purchase = BillingDB.createTransaction(c);
				transactions.add(purchase);
			}
			c.close();
		}
		return transactions;
	}

	/**
	 * Gets all stored purchase transactions for an item.
	 * 
	 * @param context
	 *            the Context.
	 * @param itemId
	 *            The item identifier.
	 * @return the list of purchase transactions for the item, or an empty list if none.
	 */
	public synchronized static List<Transaction> getTransactions(final Context context, final String itemId) {
		BillingDB db = new BillingDB(context);
		Cursor c = db.queryTransactions(itemId);
		List<Transaction> transactions = cursorToList(c);
		db.close();
		return transactions;
	}

}
