/*
 * Adds Activity lifecycle hooks, meaning init, uninit and result forwarding, to PaymentProvider so
 * AppPayment can drive one backend through a single type.
 */
package app.billing;

import android.app.Activity;
import android.content.Intent;

import app.license.payment.PaymentProvider;

/**
 * BillingService interface
 * 
 */
interface BillingService extends PaymentProvider {

	public void onActivityResult(int requestCode, int resultCode, Intent data);

	public void init(Activity activity);

	public void uninit(Activity activity);

}
