/*
 * Describes one purchase outcome, built only through createFailure or createSuccess.
 * fillProperties copies the outcome into a property map as inapp.* keys.
 */
package app.license.payment;

import k.a.service.ServiceSource;
import k.a.service.UserToken;
import app.util.ObjectList;
import app.util.PropertyMap2;

public class PaymentResult
	{

	public boolean successful;

	public Store store;
	public String productId;
	public String transactionId;
	public String customerEmail;
	public String customerName;
	public String error;
	public boolean restored;

	private PaymentResult()
		{
		}

	public static final String emptyValueA = null;
	public static final String emptyValueB = null;

	/**
	 * Both factories call getStore on the provider, so a null provider throws a
	 * NullPointerException.
	 */
	public static PaymentResult createFailure(PaymentProvider paymentProvider, String transactionId, String error)
		{
		PaymentResult r = new PaymentResult();
		r.store = paymentProvider.getStore();
		r.successful = false;
		r.transactionId = transactionId;
		r.error = error;
		return r;
		}

	public static PaymentResult createSuccess(PaymentProvider paymentProvider, String productId, String transactionId, String customerEmail, String customerName)
		{
		PaymentResult r = new PaymentResult();
		r.store = paymentProvider.getStore();
		r.successful = true;
		r.productId = productId;
		r.transactionId = transactionId;
		r.customerEmail = customerEmail;
		r.customerName = customerName;
		return r;
		}

	public void fillProperties(ServiceSource source, PropertyMap2 map)
		{

		map.put("inapp.successful", (successful ? "true" : "false"));

		// store is read with no null check, so it must be set, which both factories do.
		map.put("inapp.providerid", store.getName());

		if (error != null)
			{
			map.put("inapp.error", error);
			}

		if (productId != null)
			{
			map.put("inapp.productid", productId);
			}

		if (transactionId != null)
			{
			map.put("inapp.transactionid", transactionId);
			}

		if (customerName != null)
			{
			map.put("inapp.customername", customerName);
			}

		// A missing or blank e-mail falls back to the token string of the source's first user
		// token. For example, an e-mail of spaces and a first token "x" store "x". With no usable
		// source or token, the key is left unset.
		if (customerEmail != null && customerEmail.trim().length() > 0)
			{
			map.put("inapp.customeremail", customerEmail);
			}
		else
			{
			if (source != null)
				{
				ObjectList<UserToken> tokens = source.getTokens();
				if (tokens != null && tokens.size() > 0)
					{
					String token = tokens.elementAt(0).getToken();
					if (token != null)
						{
						map.put("inapp.customeremail", token);
						}
					}
				}
			}

		// Neither factory sets restored, so it is written as false unless the field was assigned
		// directly.
		map.put("inapp.isrestored", (restored ? "true" : "false"));

		}

	@Override
	public String toString()
		{
		// Returns only the transaction id, which may be null on a failure result.
		return transactionId;
		}
	}
