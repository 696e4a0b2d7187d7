// Stand-in for Google Play's in-app billing service, which can't be had here (see the class comment).
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Google Play's in-app billing service, which can't be had here. It is bound in the
 * market's place, as a phone has Google Play, and answers the app's requests (a Message carrying a
 * Bundle) through their replyTo. Billing is supported; every checkout ends unpaid
 * (RESULT_USER_CANCELED) and a restore returns nothing, unless a test's own call has marked the
 * sku paid: then the purchase completes with a PURCHASED transaction, which a restore returns.
 */
public class Market extends Handler {
	private static final String PACKAGE = "com.android.vending";
	private static final String BIND_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int PURCHASED = 0;

	private static final Set<String> paid = new HashSet<>();

	private final Application app;
	// The orders this user has paid
	private final ArrayList<Bundle> orders = new ArrayList<>();

	private Market(Application app) {
		super(Looper.getMainLooper());
		this.app = app;
	}

	/** Binds a new market, with nothing paid, where the app looks for Google Play's. */
	public static void install(Application app) {
		paid.clear();
		Intent bind = new Intent(BIND_ACTION).setPackage(PACKAGE);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(PACKAGE, PACKAGE + ".billing.MarketBillingService"), new Messenger(new Market(app)).getBinder());
	}

	/** For a test's own call only: the user pays for sku at its next checkout. */
	public static void markPaid(String sku) {
		paid.add(sku);
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle request = msg.getData();
		String sku = request.getString("ITEM_ID");
		Bundle reply = new Bundle(request);
		reply.putInt("RESPONSE_CODE", RESULT_OK);

		switch (request.getString("BILLING_REQUEST")) {
		case "REQUEST_PURCHASE":
			Bundle checkout = new Bundle(reply);
			Intent page = new Intent(PACKAGE + ".billing.CHECKOUT").setPackage(PACKAGE).putExtra("ITEM_ID", sku);
			checkout.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(app, 0, page, PendingIntent.FLAG_IMMUTABLE));
			send(msg.replyTo, checkout);
			if (paid.contains(sku)) {
				Bundle order = new Bundle();
				order.putString("ORDER_ID", "order." + (orders.size() + 1));
				order.putString("ITEM_ID", sku);
				order.putInt("PURCHASE_STATE", PURCHASED);
				order.putLong("PURCHASE_TIME", System.currentTimeMillis());
				orders.add(order);
				ArrayList<Bundle> transactions = new ArrayList<>();
				transactions.add(order);
				reply.putParcelableArrayList("TRANSACTIONS", transactions);
			} else {
				reply.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
			}
			break;
		case "RESTORE_TRANSACTIONS":
			reply.putParcelableArrayList("TRANSACTIONS", new ArrayList<>(orders));
			break;
		default:
			break;
		}
		send(msg.replyTo, reply);
	}

	private static void send(Messenger to, Bundle data) {
		Message message = Message.obtain();
		message.setData(data);
		try {
			to.send(message);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
}
