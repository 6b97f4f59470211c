// Stand-in: the store's in-app billing service (the Play Billing v3 AIDL interface), which no
// registry here serves. Stub.asInterface hands out a local service that answers "billing
// unavailable, nothing bought"; only a test's own call to addPurchase puts a purchase on it.
package com.android.vending.billing;

import java.util.ArrayList;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {
		public static IInAppBillingService asInterface(IBinder binder) {
			return new Unpaid();
		}
	}

	/** Response 3 (billing unavailable) to supported, details and buy; owns only what a test added. */
	class Unpaid implements IInAppBillingService {
		private final ArrayList<String> skus = new ArrayList<String>();
		private final ArrayList<String> data = new ArrayList<String>();

		/** For tests only: the store reports sku as bought, with its purchase JSON. */
		public void addPurchase(String sku, String purchaseJson) {
			skus.add(sku);
			data.add(purchaseJson);
		}

		private static Bundle response(int code) {
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", code);
			return b;
		}

		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return 3;
		}

		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
			return response(3);
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			return response(3);
		}

		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle b = response(0);
			b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(skus));
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(data));
			return b;
		}

		/** Removes the purchase whose JSON holds the token; 8 (not owned) when there is none. */
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).contains("\"" + purchaseToken + "\"")) {
					skus.remove(i);
					data.remove(i);
					return 0;
				}
			}
			return 8;
		}

		public IBinder asBinder() {
			return null;
		}
	}
}
