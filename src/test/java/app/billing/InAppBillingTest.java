package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import app.license.payment.PaymentRequest;
import app.license.payment.PaymentResult;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class InAppBillingTest {

	private static List<String> owned(IInAppBillingService store) throws Exception {
		// Play billing API version 3, item type "inapp", no continuation token.
		Bundle b = store.getPurchases(3, MIDlet.getContext().getPackageName(), "inapp", null);
		return b.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	}

	@Test
	public void theStoreSellsNothingAndAPendingPurchaseIsConsumed() throws Exception {
		StartApp.start();
		// the app binds the store when it starts
		IInAppBillingService store = PurchaseManager.instance.billingService;
		assertNotNull(store);
		// The store is bound, yet the payment service reports no connection.
		assertFalse(AppPayment.service.isConnected());
		assertEquals(new ArrayList<String>(), owned(store));
		try {
			// fetchItems throws instead of calling back; the message holds the store's response
			// code.
			AppPayment.service.fetchItems(new String[] { "MAP_AT" }, items -> fail());
			fail();
		} catch (Exception e) {
			assertEquals("Error: Product Info not available: 3", e.getMessage());
		}

		final PaymentResult[] result = new PaymentResult[1];
		final CountDownLatch done = new CountDownLatch(1);
		AppPayment.service.purchase(new PaymentRequest("MAP_AT", r -> {
			result[0] = r;
			done.countDown();
		}));
		// The purchase answers on another thread; wait at most 10 s.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertFalse(result[0].successful);
		// The error is compared as the app's literal text.
		assertEquals("Fehler im Bezahldienst!", result[0].error);

		// only this test's own call puts a purchase on the store
		((IInAppBillingService.Unpaid) store).addPurchase("map_at", "{\"productId\":\"map_at\",\"purchaseToken\":\"t1\"}");
		// The store lists the product id in lower case, unlike the "MAP_AT" used in requests.
		assertEquals(List.of("map_at"), owned(store));
		((InAppBilling) AppPayment.service).consumePendingPurchases();
		// Consuming removes the purchase from the store's list.
		assertEquals(new ArrayList<String>(), owned(store));
	}

	@Test
	public void aBuyResultThatIsCancelledOrNotThePendingOnesIsRefused() throws Exception {
		StartApp.start();
		final List<PaymentResult> results = new ArrayList<>();
		PaymentRequest pending = new PaymentRequest("MAP_AT", results::add);
		pending.transactionId = "tx1";
		// Must equal the request code passed to onActivityResult below.
		pending.resultCode = 4711;
		// as InAppBilling.startPurchase leaves the request it waits on
		pending.provider = AppPayment.service;

		// onActivityResult clears the pending purchase, so it is set again before each call.
		PurchaseManager.instance.pendingPurchase = pending;
		// Activity.RESULT_CANCELED is 0, which the first error shows.
		AppPayment.onActivityResult(4711, Activity.RESULT_CANCELED, null);
		PurchaseManager.instance.pendingPurchase = pending;
		Intent other = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA",
				"{\"productId\":\"map_at\",\"orderId\":\"o\",\"purchaseToken\":\"t\",\"developerPayload\":\"tx2\"}");
		AppPayment.onActivityResult(4711, Activity.RESULT_OK, other);
		PurchaseManager.instance.pendingPurchase = pending;
		// RESULT_OK with a store response code of 1 reports that code.
		AppPayment.onActivityResult(4711, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 1));

		assertEquals(3, results.size());
		for (PaymentResult r : results)
			assertFalse(r.successful);
		assertEquals("Ergebnis: 0", results.get(0).error);
		assertEquals("Kauf konnte nicht bestätigt werden.", results.get(1).error);
		assertEquals("Ergebnis: 1", results.get(2).error);
		assertEquals(null, PurchaseManager.instance.pendingPurchase);
	}
}
