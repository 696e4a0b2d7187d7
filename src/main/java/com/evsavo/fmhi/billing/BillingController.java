package com.evsavo.fmhi.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.evsavo.fmhi.billing.model.Transaction;
import com.evsavo.fmhi.billing.model.TransactionManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Talks to the market's billing service and tells the registered observers what it answers. The
 * service is bound as on a phone; each request is a Message carrying a Bundle, and the market
 * answers through the request's replyTo. Where no market can be bound, each request is answered
 * here with RESULT_BILLING_UNAVAILABLE.
 */
public class BillingController {
	private static final String APP_TAG = "EvsaVo";

	private static final String MARKET_BIND_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	private static final String MARKET_PACKAGE = "com.android.vending";

	// The market's request names and Bundle keys
	private static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	private static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
	private static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";
	private static final String BILLING_REQUEST = "BILLING_REQUEST";
	private static final String ITEM_ID = "ITEM_ID";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String PURCHASE_INTENT = "PURCHASE_INTENT";
	private static final String TRANSACTIONS = "TRANSACTIONS";
	private static final String ORDER_ID = "ORDER_ID";
	private static final String PURCHASE_STATE = "PURCHASE_STATE";
	private static final String PURCHASE_TIME = "PURCHASE_TIME";

	private static final Set<IBillingObserver> observers = new HashSet<IBillingObserver>();
	// Requests waiting for the market to be bound
	private static final List<Message> pending = new ArrayList<Message>();
	private static Context context;
	private static Messenger market;
	private static boolean bound = false;

	private static final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			market = new Messenger(service);
			sendPending();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// The system binds it again; requests wait until then.
			market = null;
		}
	};

	private static final Messenger replies = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			onReply(msg.getData());
		}
	});

	public static void registerObserver(IBillingObserver observer) {
		observers.add(observer);
	}

	public static void unregisterObserver(IBillingObserver observer) {
		observers.remove(observer);
	}

	/**
	 * Each observer gets onBillingChecked with whether the market supports billing.
	 */
	public static void checkBillingSupported(Context context) {
		request(context, CHECK_BILLING_SUPPORTED, null);
	}

	/**
	 * Asks the market for its checkout: observers get onPurchaseIntent, then
	 * onRequestPurchaseResponse when the checkout ends, and for a paid one onPurchaseStateChanged
	 * once the transaction is stored. The market sends each purchase state once, so there is no
	 * notification left to confirm.
	 */
	public static void requestPurchase(Context context, String itemId, boolean confirm) {
		request(context, REQUEST_PURCHASE, itemId);
	}

	/**
	 * Stores every transaction the market holds for this user, passes each to
	 * onPurchaseStateChanged, then calls onTransactionsRestored.
	 */
	public static void restoreTransactions(Context context) {
		request(context, RESTORE_TRANSACTIONS, null);
	}

	public static List<Transaction> getTransactions(Context context) {
		return TransactionManager.getTransactions(context);
	}

	public static void startPurchaseIntent(Activity activity, PendingIntent purchaseIntent, Intent intent) {
		try {
			activity.startIntentSender(purchaseIntent.getIntentSender(), intent, 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			Log.e(APP_TAG, "BillingController::startPurchaseIntent() - " + e.getMessage());
		}
	}

	private static void request(Context context, String request, String itemId) {
		BillingController.context = context.getApplicationContext();
		Bundle data = new Bundle();
		data.putString(BILLING_REQUEST, request);
		data.putString(ITEM_ID, itemId);
		Message message = Message.obtain();
		message.setData(data);
		message.replyTo = replies;
		pending.add(message);

		if (market != null) {
			sendPending();
		} else if (!bound) {
			Intent bind = new Intent(MARKET_BIND_ACTION).setPackage(MARKET_PACKAGE);
			bound = BillingController.context.bindService(bind, connection, Context.BIND_AUTO_CREATE);
			if (!bound) {
				Log.i(APP_TAG, "BillingController::request() - no market to bind");
				answerPending(BillingRequest.ResponseCode.RESULT_BILLING_UNAVAILABLE);
			}
		}
	}

	private static void sendPending() {
		try {
			while (!pending.isEmpty()) {
				market.send(pending.get(0));
				pending.remove(0);
			}
		} catch (RemoteException e) {
			Log.e(APP_TAG, "BillingController::sendPending() - " + e.getMessage());
			answerPending(BillingRequest.ResponseCode.RESULT_SERVICE_UNAVAILABLE);
		}
	}

	private static void answerPending(BillingRequest.ResponseCode code) {
		while (!pending.isEmpty()) {
			Bundle reply = pending.remove(0).getData();
			reply.putInt(RESPONSE_CODE, code.ordinal());
			onReply(reply);
		}
	}

	private static void onReply(Bundle reply) {
		String request = reply.getString(BILLING_REQUEST);
		String itemId = reply.getString(ITEM_ID);
		BillingRequest.ResponseCode code = BillingRequest.ResponseCode.values()[reply.getInt(RESPONSE_CODE)];
		PendingIntent purchaseIntent = reply.getParcelable(PURCHASE_INTENT);

		if (CHECK_BILLING_SUPPORTED.equals(request)) {
			for (IBillingObserver observer : observers) {
				observer.onBillingChecked(code == BillingRequest.ResponseCode.RESULT_OK);
			}
			return;
		}
		if (purchaseIntent != null) {
			for (IBillingObserver observer : observers) {
				observer.onPurchaseIntent(itemId, purchaseIntent);
			}
			return;
		}
		if (REQUEST_PURCHASE.equals(request)) {
			for (IBillingObserver observer : observers) {
				observer.onRequestPurchaseResponse(itemId, code);
			}
		}
		List<Bundle> transactions = reply.getParcelableArrayList(TRANSACTIONS);
		if (transactions != null) {
			for (Bundle t : transactions) {
				Transaction transaction = new Transaction(t.getString(ORDER_ID), t.getString(ITEM_ID),
						Transaction.PurchaseState.values()[t.getInt(PURCHASE_STATE)], t.getLong(PURCHASE_TIME));
				TransactionManager.addTransaction(context, transaction);
				for (IBillingObserver observer : observers) {
					observer.onPurchaseStateChanged(transaction.productId, transaction.purchaseState);
				}
			}
		}
		if (RESTORE_TRANSACTIONS.equals(request) && code == BillingRequest.ResponseCode.RESULT_OK) {
			for (IBillingObserver observer : observers) {
				observer.onTransactionsRestored();
			}
		}
	}
}
