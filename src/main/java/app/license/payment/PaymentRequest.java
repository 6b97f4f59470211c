/*
 * Carries a product id and the listener that receives the result. The provider, transactionId and
 * resultCode fields are public slots for other code to fill.
 */
package app.license.payment;

public class PaymentRequest
	{

	public PaymentProvider provider;
	public String transactionId;
	public int resultCode;

	public String productId;

	public PaymentListener listener;

	public PaymentRequest(String productId, PaymentListener listener)
		{
		this.productId = productId;
		this.listener = listener;
		}

	public void validate() throws Exception
		{

		// The listener is checked before productId, so when both are null the listener message is
		// the one thrown.
		if (listener == null) throw new Exception("AppPaymentRequest.mPaymentFinished must not be null!");
		if (productId == null) throw new Exception("AppPaymentRequest.mProductId must not be null!");
		}

	}
