/*
 * Callback that receives the outcome of a purchase once it finishes.
 */
package app.license.payment;

public interface PaymentListener
	{
	public void onPaymentFinished(PaymentResult paymentResult);
	}
