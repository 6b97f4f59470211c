/*
 * Marker type passed to PaymentProvider.setCallbacks; it declares no methods.
 */
package app.license.payment;

public interface PurchaseCallbacks
	{
	}
