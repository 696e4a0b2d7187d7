/*
 * Runs the installed game under Robolectric and checks what billing passes to the game, read back
 * from ShadowPISDLIB's fields, and what ends up in the transaction store. The purchase tests set a
 * pending product number on ShadowPISDLIB, and following main runs the request. They then send the
 * checkout intent main started and inspect the activity it opens. The final test drives
 * TransactionManager alone, with no activity.
 */
package com.evsavo.fmhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.evsavo.fmhi.billing.model.Transaction;
import com.evsavo.fmhi.billing.model.TransactionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stubs.Market;
import stubs.Phone;
import stubs.ShadowPISDLIB;

/** In-app purchases through main and the market, and the transaction store. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void bootTheInstalledGame() throws Exception {
		Phone.boot(Phone.FREE_MB);
		// With data installed, launching goes through to main rather than to fmhi's download
		// dialogs.
		User.installedData();
	}

	private Activity startTheGame() throws Exception {
		// Follows the launch to the activity it leads to, which the purchase tests treat as main.
		return Phone.follow(Phone.launch());
	}

	@Test
	public void boundMarketMakesPurchasingAvailableAndRestoresOnTheFirstStartOnly() throws Exception {
		startTheGame();
		assertEquals(1L, ShadowPISDLIB.purchasingAvailable);
		// The first start sets purchasingAvailable to 1 and shows text 29.
		assertEquals(User.text(29), ShadowToast.getTextOfLatestToast());
		int toasts = ShadowToast.shownToastCount();

		// Starting main a second time must keep the flag at 1 and show no new toast. The unchanged
		// toast count shows the first-start work is not repeated.
		Phone.follow(Phone.start(new Intent(app, main.class)));
		assertEquals(1L, ShadowPISDLIB.purchasingAvailable);
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void noMarketSaysPurchasingIsNotSupported() throws Exception {
		// Making the bind action unbindable makes bindService fail, so BillingController answers
		// the check itself with RESULT_BILLING_UNAVAILABLE. The -1 preset shows that 0 is actually
		// written.
		shadowOf(app).declareActionUnbindable("com.android.vending.billing.MarketBillingService.BIND");
		ShadowPISDLIB.purchasingAvailable = -1;
		startTheGame();

		assertEquals(0L, ShadowPISDLIB.purchasingAvailable);
		assertEquals(User.text(30), ShadowToast.getTextOfLatestToast());
	}

	/** The game asks for product 105; returns the checkout page that main opened. */
	private Intent purchaseScenarioOne(Activity main) throws Exception {
		ShadowPISDLIB.purchasePendingId = 105;
		Phone.follow(main);
		// Following main consumes the pending id and resets it to -1.
		assertEquals(-1, ShadowPISDLIB.purchasePendingId);
		// Sending the captured intent sender starts the checkout, which the application shadow
		// then yields as the next started activity.
		shadowOf(main).getLastIntentSenderRequest().send();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void unpaidCheckoutFailsAndResyncsOwnedItems() throws Exception {
		// A stored scenario_pack purchase must be reported to the game again after the failed
		// checkout.
		TransactionManager.addTransaction(app, new Transaction("order.7", "scenario_pack", Transaction.PurchaseState.PURCHASED, 0));
		Activity main = startTheGame();
		// Cleared so that only items reported after the checkout count.
		ShadowPISDLIB.purchasedItems.clear();

		Intent checkout = purchaseScenarioOne(main);
		assertEquals("scenario_one", checkout.getStringExtra("ITEM_ID"));
		// 1 is the number the stored scenario_pack purchase reaches the game as (see
		// storedPurchasesWithKnownSkusReachTheGame). scenario_one is neither reported nor stored.
		assertEquals(Collections.singletonList(1), ShadowPISDLIB.purchasedItems);
		assertFalse(TransactionManager.isPurchased(app, "scenario_one"));
	}

	@Test
	public void paidCheckoutGivesTheItemToTheGame() throws Exception {
		Activity main = startTheGame();
		Market.markPaid("scenario_one");

		purchaseScenarioOne(main);
		assertEquals(Collections.singletonList(105), ShadowPISDLIB.purchasedItems);
		// The toast is text 32 followed by a space and the product id.
		assertEquals(User.text(32) + " scenario_one", ShadowToast.getTextOfLatestToast());
		assertTrue(TransactionManager.isPurchased(app, "scenario_one"));
	}

	@Test
	public void refreshRequestRestoresTransactions() throws Exception {
		Activity main = startTheGame();
		Market.markPaid("scenario_one");
		purchaseScenarioOne(main);
		ShadowPISDLIB.purchasedItems.clear();

		// The game's refresh flag is cleared on the next frame, and the restore reports 105 again.
		ShadowPISDLIB.refreshRequested = true;
		Phone.follow(main);
		assertFalse(ShadowPISDLIB.refreshRequested);
		assertEquals(Collections.singletonList(105), ShadowPISDLIB.purchasedItems);
	}

	@Test
	public void storedPurchasesWithKnownSkusReachTheGame() throws Exception {
		TransactionManager.addTransaction(app, new Transaction("order.1", "scenario_pack", Transaction.PurchaseState.PURCHASED, 0));
		TransactionManager.addTransaction(app, new Transaction("order.2", "sword", Transaction.PurchaseState.PURCHASED, 0));
		TransactionManager.addTransaction(app, new Transaction("order.3", "scenario_two", Transaction.PurchaseState.REFUNDED, 0));
		startTheGame();

		// sword gives no number, and the REFUNDED scenario_two is not a purchase, so only
		// scenario_pack's 1 arrives.
		assertEquals(Collections.singletonList(1), ShadowPISDLIB.purchasedItems);
	}

	@Test
	public void storeKeepsOneRowPerOrderAndCountsOnlyPurchases() {
		TransactionManager.addTransaction(app, new Transaction("order.1", "scenario_one", Transaction.PurchaseState.PURCHASED, 1));
		// Same order id, so this row replaces the PURCHASED one: four rows remain from five adds.
		TransactionManager.addTransaction(app, new Transaction("order.1", "scenario_one", Transaction.PurchaseState.REFUNDED, 2));
		TransactionManager.addTransaction(app, new Transaction("order.2", "scenario_one", Transaction.PurchaseState.CANCELLED, 3));
		TransactionManager.addTransaction(app, new Transaction("order.3", "scenario_one", Transaction.PurchaseState.PURCHASED, 4));
		TransactionManager.addTransaction(app, new Transaction("order.4", "scenario_two", Transaction.PurchaseState.PURCHASED, 5));

		assertEquals(4, TransactionManager.getTransactions(app).size());
		assertEquals(Transaction.PurchaseState.REFUNDED, TransactionManager.getTransactions(app, "scenario_one").get(0).purchaseState);
		// scenario_one has order.1, order.2 and order.3, and only order.3 is still PURCHASED,
		// hence a count of 1.
		assertEquals(3, TransactionManager.getTransactions(app, "scenario_one").size());
		assertEquals(1, TransactionManager.countPurchases(app, "scenario_one"));
		assertFalse(TransactionManager.isPurchased(app, "scenario_pack"));
	}
}
