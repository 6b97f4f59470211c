/*
 * Owns the connection to the Play billing service and the single pending purchase, both shared
 * with InAppBilling through the static instance. bind starts an asynchronous bind whose callbacks
 * set or clear billingService, and unbind releases it. When the buy intent returns,
 * onActivityResult checks the result against the pending request's code, transaction id and
 * product id. It then reports failure or success to the request's listener and clears the pending
 * request with each reported outcome. A successful purchase is consumed on a new thread.
 */
package app.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import app.license.payment.PaymentRequest;
import app.license.payment.PaymentResult;
import app.util.Logger2;

import com.android.vending.billing.IInAppBillingService;

import javax.microedition.midlet.MIDlet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager for IAB service & responses
 * 
 * For every Buy IntentSender request we store the target, so we can trigger the
 * events in the in-app-billing class !
 * 
 */
class PurchaseManager {

	/**
	 * Single shared instance; InAppBilling reads and writes its public fields directly.
	 */
	public static PurchaseManager instance = new PurchaseManager();

	private ServiceConnection connection;

	/**
	 * Set only by the connection callbacks; null before the first connect and after a disconnect.
	 */
	public IInAppBillingService billingService = null;

	//class stores all infos about pending/running purchase response
	public PaymentRequest pendingPurchase;

	private void createConnection() {
		connection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				billingService = IInAppBillingService.Stub.asInterface(service);

			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				billingService = null;
				Logger2.write("onServiceDisconnected!");
			}
		};
	}

	/**
	 * Each call creates a new connection object and replaces the stored one, so unbind can release
	 * only the connection of the latest bind.
	 */
	public void bind(Activity activity) {
		createConnection();
		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		// Restricting the intent to the Play Store package directs the bind to that app's billing
		// service.
		serviceIntent.setPackage("com.android.vending");

		activity.bindService(serviceIntent, connection,
				android.content.Context.BIND_AUTO_CREATE);

	}

	/** Handles the result of the buy intent started for the pending purchase */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Logger2.write("onActivityResult: " + requestCode + " -> " + resultCode
				+ "(-1=OK)");

		// Reads the pending request once, so every check below works on the same object.
		PaymentRequest currentPurchase = pendingPurchase;
		if (currentPurchase == null) {
			//unexpected
			Logger2.errorLine("onActivityResult - no pending request? Data: "
					+ data);
			return;
		}
		// A result with another request code returns without touching the pending request, so
		// startPurchase keeps refusing new purchases until the matching result arrives.
		if (currentPurchase.resultCode != requestCode) {
			//this is unexpected
			Logger2.errorLine("onActivityResult - other pending request? Data: "
					+ data);
			return;
		}

		//Check if we got valid Data

		if (resultCode != Activity.RESULT_OK || data == null) {
			// A cancelled or failed buy activity ends the purchase here, with the result code as
			// the message.
			Logger2.errorLine("Failed to parse purchase data. ResultCode:"
					+ resultCode + "\nData: " + data);
			String message = "Ergebnis: " + resultCode;
			//inform the current purchase response
			currentPurchase.listener.onPaymentFinished(PaymentResult.createFailure(
					currentPurchase.provider, currentPurchase.transactionId,
					message));

			pendingPurchase = null;
			return;

		}

		try {
			// A missing RESPONSE_CODE extra defaults to 0, so the presence of purchase data then
			// decides the outcome.
			int responsecode = data.getIntExtra("RESPONSE_CODE", 0);

			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			if (responsecode != 0 || purchaseData == null) {
				Logger2.errorLine("Purchase not completed. ResponseCode:"
						+ responsecode + "\nData: " + data);
				currentPurchase.listener.onPaymentFinished(PaymentResult.createFailure(
						currentPurchase.provider, currentPurchase.transactionId,
						"Ergebnis: " + responsecode));
				pendingPurchase = null;
				return;
			}
			JSONObject jo = new JSONObject(purchaseData);

			String productId = jo.getString("productId");
			String orderId = jo.getString("orderId");
			String token = jo.getString("purchaseToken");
			// The payload is read optionally, so a missing one yields null and fails the match
			// below instead of throwing.
			String payload = jo.optString("developerPayload", null);

			//the purchase data must belong to the pending request
			if (currentPurchase.transactionId == null
					|| !currentPurchase.transactionId.equals(payload)
					|| currentPurchase.productId == null
					|| !currentPurchase.productId.equalsIgnoreCase(productId)) {
				Logger2.errorLine("Purchase data does not match pending request. Data: "
						+ data);
				currentPurchase.listener.onPaymentFinished(PaymentResult.createFailure(
						currentPurchase.provider, currentPurchase.transactionId,
						"Kauf konnte nicht bestätigt werden."));
				pendingPurchase = null;
				return;
			}

			Logger2.write("You have bought Product: " + productId
					+ "   Order-ID: " + orderId);

			//inform the current purchase response
			currentPurchase.listener.onPaymentFinished(PaymentResult.createSuccess(
					currentPurchase.provider, productId, orderId, PaymentResult.emptyValueA, PaymentResult.emptyValueB));

			// Cleared before consumption starts, so a new purchase may begin while the consume
			// call is still running.
			pendingPurchase = null;

			if (token != null) {

				final String t = token;

				// Consuming lets the product be bought again. The blocking remote call runs on its
				// own thread after success has already been reported, so a consume failure is only
				// logged.
				new Thread(new Runnable() {
					public void run() {
						try {
							//now we have to consume our purchase!
							int response = 0;

							response = billingService.consumePurchase(3,
									MIDlet.getContext().getPackageName(), t);

							Logger2.write("purchase response: " + response);
						} catch (RemoteException ex) {
							Logger2.write("Consume Purchase failed: " + ex);
						}
					}
				}).start();

			}

		} catch (JSONException e) {
			Logger2.errorLine("Failed to parse purchased data. "+e.getMessage() + "\nData: "
					+ data);
			String message = e.getMessage();
			e.printStackTrace();

		}

	}

	/**
	 * Does nothing if bind was never called; otherwise it releases the most recent connection.
	 */
	public void unbind(Activity activity) {
		if (connection != null) {
			activity.unbindService(connection);
		}
	}
}
