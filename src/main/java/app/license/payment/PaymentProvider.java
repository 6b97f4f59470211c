/*
 * Contract for a store-specific payment back end. It reports its store and connection state, runs
 * purchases, and fetches item lists through an ItemsListener.
 */
package app.license.payment;

public interface PaymentProvider
	{

	public Store getStore();

	public void setCallbacks(PurchaseCallbacks callbacks);

	public void purchase(PaymentRequest paymentRequest);

	public boolean isConnected();
	public boolean isSupported();

	public void fetchItems(String[] request, ItemsListener listener) throws Exception;

	}
