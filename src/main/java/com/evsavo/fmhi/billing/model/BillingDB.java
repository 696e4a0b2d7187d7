/*
 * Keeps the app's transactions in one SQLite table keyed by order id, created by SQLiteOpenHelper
 * the first time the database is opened. insert writes with replace, so a transaction stored again
 * under the same order id overwrites its row. The queryTransactions overloads filter by product
 * and, optionally, by state. Each returns a cursor whose columns come in the fixed order that
 * createTransaction reads by position. The purchase state is stored as its enum ordinal.
 */
package com.evsavo.fmhi.billing.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's store of transactions, one row per order: a transaction the market sends again
 * replaces its row.
 */
public class BillingDB extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "billing.db";
	/**
	 * SQLiteOpenHelper compares this number with the one stored in the database file, and calls
	 * onUpgrade, which does nothing, when the stored one is lower.
	 */
	private static final int DATABASE_VERSION = 1;

	static final String TABLE_TRANSACTIONS = "purchases";
	/**
	 * The order id lives in "_id", the table's primary key; this key is what lets replace keep one
	 * row per order.
	 */
	static final String COLUMN_ORDER_ID = "_id";
	static final String COLUMN_PRODUCT_ID = "productId";
	static final String COLUMN_STATE = "state";
	static final String COLUMN_PURCHASE_TIME = "purchaseTime";
	/**
	 * createTransaction reads columns 0 to 3 by position, so this order must match the Transaction
	 * constructor's argument order.
	 */
	private static final String[] TABLE_TRANSACTIONS_COLUMNS = {
		COLUMN_ORDER_ID, COLUMN_PRODUCT_ID, COLUMN_STATE, COLUMN_PURCHASE_TIME
	};

	public BillingDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_TRANSACTIONS + "(" + COLUMN_ORDER_ID + " TEXT PRIMARY KEY, "
				+ COLUMN_PRODUCT_ID + " TEXT, " + COLUMN_STATE + " INTEGER, " + COLUMN_PURCHASE_TIME + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only one version of the table exists.
	}

	public void insert(Transaction transaction) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ORDER_ID, transaction.orderId);
		values.put(COLUMN_PRODUCT_ID, transaction.productId);
		// Storing the ordinal means reordering PurchaseState would change the meaning of rows
		// already written.
		values.put(COLUMN_STATE, transaction.purchaseState.ordinal());
		values.put(COLUMN_PURCHASE_TIME, transaction.purchaseTime);
		// SQLite's replace deletes any row with the same primary key before inserting. For
		// example, order.1 stored as PURCHASED and then as REFUNDED leaves one row, in state
		// REFUNDED.
		getWritableDatabase().replace(TABLE_TRANSACTIONS, null, values);
	}

	public Cursor queryTransactions() {
		return query(null, null);
	}

	public Cursor queryTransactions(String productId) {
		return query(COLUMN_PRODUCT_ID + "=?", new String[] { productId });
	}

	public Cursor queryTransactions(String productId, Transaction.PurchaseState state) {
		// Selection arguments are strings, so the state goes in as its ordinal's decimal text.
		return query(COLUMN_PRODUCT_ID + "=? AND " + COLUMN_STATE + "=?",
				new String[] { productId, String.valueOf(state.ordinal()) });
	}

	private Cursor query(String selection, String[] selectionArgs) {
		// No ORDER BY is given, so rows come back in whatever order SQLite yields.
		return getReadableDatabase().query(TABLE_TRANSACTIONS, TABLE_TRANSACTIONS_COLUMNS, selection, selectionArgs,
				null, null, null);
	}

	/**
	 * The cursor must already be on a row; a stored state outside PurchaseState's range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Transaction createTransaction(Cursor cursor) {
		return new Transaction(cursor.getString(0), cursor.getString(1),
				Transaction.PurchaseState.values()[cursor.getInt(2)], cursor.getLong(3));
	}
}
