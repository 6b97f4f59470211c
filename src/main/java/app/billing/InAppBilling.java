/*
 * Implements the Google Play In-App Billing flow on top of the shared PurchaseManager, which holds
 * the bound service and the one pending request. purchase first consumes every owned item. It then
 * runs startPurchase on a TaskExecutor thread, which tags the request with a transaction id and a
 * random request code, stores it as pending and launches the buy intent. The outcome arrives later
 * through onActivityResult, where PurchaseManager matches it against that pending request.
 * fetchItems queries prices synchronously.
 */
package app.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.format.Time;

import app.license.payment.ItemsListener;
import app.license.payment.NameValuePair;
import app.license.payment.PaymentRequest;
import app.license.payment.PaymentResult;
import app.license.payment.PurchaseCallbacks;
import app.license.payment.Store;
import app.util.Logger2;

import app.util.TaskExecutor;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.midlet.MIDlet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play In-App Billing implementation
 * 
 */
class InAppBilling implements BillingService {

	
	/** Starts the Purchase Process via an IntentSenderRequest */
	
	private void startPurchase(final PaymentRequest request) throws Exception {
		
		// Setting the provider first lets PurchaseManager report results with this instance as
		// their source.
		request.provider = this;
		request.validate();
		
		//Is there already a pending purchase? -- We currently support only
		//one parallel purchase at a time
		if (PurchaseManager.instance.pendingPurchase != null) {
			throw new Exception(
					"Es ist bereits ein Kauf aktiv, es kann kein weiterer gestartet werden, bevor der Kauf abgeschlossen ist.");
		}
		
		// The service is null until the Play service connection completes after init, and again
		// after it disconnects.
		IInAppBillingService service = PurchaseManager.instance.billingService;
		if (service == null) {
			throw new Exception("Bezahldienst nicht verfügbar!");
		}
		
		//create XID
		Time now = new Time();
		now.setToNow();
		// This id is also sent as the developer payload and later compared with the payload in the
		// returned purchase data, so it must stay unchanged until the result arrives.
		request.transactionId = "android_apemap_" + now.toString();
		
		Bundle buyIntentBundle = null;
		try {
			// Product ids are sent lowercased; the result check in PurchaseManager compares ids
			// ignoring case, so mixed-case request ids still match.
			buyIntentBundle = service.getBuyIntent(
					3, MIDlet.getContext().getPackageName(),
					request.productId.toLowerCase(), "inapp", request.transactionId);
		} catch (Exception e) {
			throw(e);
		}
		
		// Bundle.getInt returns 0 for a missing key, so an absent RESPONSE_CODE takes the success
		// branch.
		int response = buyIntentBundle.getInt("RESPONSE_CODE");
		
		if (response == 0) {
			//0 means success!
			PendingIntent pendingIntent = buyIntentBundle
					.getParcelable("BUY_INTENT");
			// The MIDlet context must be an Activity, because the buy intent is started for a
			// result. The request code drawn next lies between 100000000 and 999999998; for
			// example, a random value of 0.5 gives 100000000 + 449999999 = 549999999.
			Activity callingActivity = (Activity) MIDlet.getContext();
			//generate random request ID
			request.resultCode = 100000000 + (int) (Math.random() * 899999999);
			
			//set pending purchase.
			PurchaseManager.instance.pendingPurchase = request;
			
			//start the purchase intent
			callingActivity
					.startIntentSenderForResult(pendingIntent.getIntentSender(),
							
							
							request.resultCode, new Intent(), Integer.valueOf(0),
							Integer.valueOf(0), Integer.valueOf(0));
			
			//we are waiting for the onActivityResult call in PurchaseManager
			
		} else {
			// Every non-zero code gets the generic message unless the switch overrides it. The
			// failure goes straight to the listener, and no pending purchase is stored.
			String errorMessage = "Fehler im Bezahldienst!";
			
			switch (response) {
			case 1:
			case 4:
			case 6:
			case 7:
				errorMessage = "Produkt wurde bereits gekauft!";
				break;
			}
			
			//produce error result
			request.listener.onPaymentFinished(PaymentResult.createFailure(this,
					request.transactionId, errorMessage));
		}
		
	}
	
	/**
	 * Result handling lives in PurchaseManager because it holds the pending request that the
	 * result must match.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//let the manager handle this for us!
		PurchaseManager.instance.onActivityResult(requestCode, resultCode, data);
	}
	
	public void init(Activity activity) {
		//let the manager handle this for us!
		PurchaseManager.instance.bind(activity);
	}
	
	/**
	 * Every call throws: sneakyThrow raises a checked Exception from a method that declares none.
	 */
	@Override
	public void setCallbacks(PurchaseCallbacks purchaseMidlet) {
		
		//RESTORE transactions is not supported!
		
		throw sneakyThrow(new Exception("restoreTransactions() - Not supported!"));
	}
	
	
	/**
	 * Performs a purchase in the background. Failures are reported to the
	 * request's listener.
	 * 
	 * @param request
	 *            the purchase request
	 */
	public void purchase(final PaymentRequest request) {
		// here, we command the IAB to buy store products.
		
		consumePendingPurchases();
		
		// startPurchase makes blocking service calls, so it runs on an executor thread, while
		// consumePendingPurchases has already run on the calling thread. Any exception, including
		// the pending-purchase and missing-service checks, becomes a failure result carrying the
		// exception message.
		TaskExecutor.getExecutor(null).execute(new Runnable() {
			public void run() {
				try {
					InAppBilling.this.startPurchase(request);
				} catch (Exception ex) {
					//get the message from ex!
					//and produce error result
					request.listener.onPaymentFinished(PaymentResult.createFailure(
							InAppBilling.this, request.transactionId,
							ex.getMessage()));
				}
			}
		});
	}
	
	@Override
	public boolean isConnected() {
		
		IInAppBillingService service = PurchaseManager.instance.billingService;
		if (service == null) {
			return false;
		}
		try {
			// Connected means the bound service answers the billing-support query with 0; a
			// RemoteException counts as not connected.
			return service.isBillingSupported(3, MIDlet
					.getContext().getPackageName(), "inapp") == 0;
		} catch (RemoteException ex) {
			//not connected!
			return false;
		}
		
	}
	
	@Override
	public boolean isSupported() {
		// Reports false regardless of connection state, unlike isConnected.
		return false;
	}
	
	@Override
	public Store getStore() {
		return Store.android;
	}
	
	/**
	 * Uninitialize this service. Unbinds the billing service.
	 * 
	 * @param activity
	 *            the calling activity
	 */
	public void uninit(Activity activity) {
		
		PurchaseManager.instance.unbind(activity);
	}
	
	@Override
	public void fetchItems(String[] productID, ItemsListener itemsListener)
	throws Exception {
		
		// Lowercases the caller's array in place, so the caller sees the changed ids afterwards.
		for (int i = 0; i < productID.length; i++) {
			productID[i] = productID[i].toLowerCase();
		}
		
		IInAppBillingService service = PurchaseManager.instance.billingService;
		if (service == null) {
			throw new Exception("Error: Billing Service not available!");
		}
		
		ArrayList<String> itemInfosList = new ArrayList<String>(
				Arrays.asList(productID));
		Bundle itemInfos = new Bundle();
		itemInfos.putStringArrayList("ITEM_ID_LIST", itemInfosList);
		
		Bundle bundle;
		
		// Runs synchronously on the caller's thread; a RemoteException propagates to the caller.
		bundle = service.getSkuDetails(3, MIDlet
					.getContext().getPackageName(), "inapp", itemInfos);
		
		int response = bundle.getInt("RESPONSE_CODE");
		
		if (response != 0) {
			throw new Exception("Error: Product Info not available: "
					+ response);
		}
		
		// Each entry is a JSON string. A missing field makes JSONObject throw JSONException, which
		// aborts the whole fetch without calling the listener.
		ArrayList<String> details = bundle.getStringArrayList("DETAILS_LIST");
		
		ArrayList<NameValuePair> priceInfo = new ArrayList<NameValuePair>();
		
		for (String detail : details) {
			
			JSONObject o = new JSONObject(detail);
			String productId = o.getString("productId");
			String priceString = o.getString("price");
			String priceTitle = o.getString("title");
			String priceDescription = o.getString("description");
			
			// Ids come back uppercased: a requested "Abc" is queried as "abc" and reported as
			// "ABC". Only the id and the price are kept, with empty strings in the other two
			// fields.
			priceInfo.add(new NameValuePair(productId.toUpperCase(),
                                            priceString, "", ""));
		}
		
		itemsListener
		.onItemsReceived(priceInfo.toArray(new NameValuePair[0]));
		
	}
	
	/**
	 * Consumes every in-app item the account currently owns so that it can be bought again.
	 * Failures are printed and that item is skipped, and nothing happens while no service is
	 * bound.
	 */
	public void consumePendingPurchases() {

		IInAppBillingService service = PurchaseManager.instance.billingService;
		if (service == null) {
			return;
		}

		Bundle ownedItems = null;
		try {
			ownedItems = service.getPurchases(3, MIDlet.getContext().getPackageName(), "inapp", null);
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		
		// The item list and the data list are index-aligned, so position i of one names the sku of
		// the purchase at position i of the other.
		if ((ownedItems != null) && ownedItems.getInt("RESPONSE_CODE") == 0
                ) {
			ArrayList<String> ownedSkus =ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			ArrayList<String> purchaseDataList =ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			
			for (int i = 0; i < purchaseDataList.size(); ++i) {
				
				String data = purchaseDataList.get(i);
				String sku = ownedSkus.get(i);
				String token = null;
				
				try {
					JSONObject jo = new JSONObject(data);
					token = jo.getString("purchaseToken");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (token != null) {
					try {
						int response = service.consumePurchase(3, MIDlet
								.getContext().getPackageName(), token);
						
						Logger2.write("Product " + sku + " consumed: " + response);
					} catch (RemoteException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}

	/** Throws a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the compiler accepts it and the original exception is thrown
		// unchanged.
		throw (T) thrown;
	}
}
