/*
 * Builds the billing backend, which is always a new InAppBilling instance.
 */
package app.billing;

/**
 * BillingService Factory
 */
public class BillingServiceFactory {

	public static BillingService create() {
		return new InAppBilling();
	}
}
