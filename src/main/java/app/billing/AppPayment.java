/*
 * Exposes the billing backend through static lifecycle hooks and instance PaymentProvider methods
 * that forward to one shared static service built by BillingServiceFactory. Each forward checks
 * the service for null first, and the getters fall back to false or null. The lifecycle hooks also
 * log and swallow any exception, so an Activity callback cannot fail through them.
 */
package app.billing;

import android.app.Activity;
import android.content.Intent;

import app.license.payment.ItemsListener;
import app.license.payment.PaymentProvider;
import app.license.payment.PaymentRequest;
import app.license.payment.PurchaseCallbacks;
import app.license.payment.Store;
import app.util.Logger2;

/**
 * Static In-App Billing Wrapper
 * 
 */
public class AppPayment implements PaymentProvider {

	/** The Billing Service */
	public static BillingService service = BillingServiceFactory.create();

	/**
	 * Called from the hosting Activity's onActivityResult so buy-intent results reach the service;
	 * results whose request code does not match the pending purchase are logged and dropped by the
	 * purchase manager.
	 */
	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		try {
			if (service != null)
				service.onActivityResult(requestCode, resultCode, data);
		} catch (Exception ex) {
			Logger2.logErrorDetail("AppPayment.onActivityResult", ex);
		}

	}

	/**
	 * Binds the billing service for this Activity. Until the connection completes, fetchItems
	 * throws and purchase reports a failure to its listener.
	 */
	public static void init(Activity activity) {
		try {
			if (service != null)
				service.init(activity);
		} catch (Exception ex) {
			Logger2.logErrorDetail("AppPayment.init", ex);
		}
	}

	/**
	 * Releases the connection made by the latest init call.
	 */
	public static void uninit(Activity activity) {
		try {
			if (service != null)
				service.uninit(activity);
		} catch (Exception ex) {
			Logger2.logErrorDetail("AppPayment.uninit", ex);
		}
	}

	@Override
	public boolean isSupported() {
		return service != null ? service.isSupported() : false;
	}

	@Override
	public void setCallbacks(PurchaseCallbacks purchaseMidlet) {
		if (service != null)
			service.setCallbacks(purchaseMidlet);
	}

	@Override
	public void purchase(PaymentRequest request) {
		if (service != null)
			service.purchase(request);
	}

	@Override
	public boolean isConnected() {
		return service != null ? service.isConnected() : false;
	}

	@Override
	public Store getStore() {
		return service != null ? service.getStore() : null;
	}

	@Override
	public void fetchItems(String[] productIds, ItemsListener itemsListener)
			throws Exception {
		if (service != null)
			service.fetchItems(productIds, itemsListener);
	}
}
