/*
 * Lazily creates one shared AppPayment as the payment provider; reset drops it so the next
 * getService builds a new one.
 */
package license.service;

import app.billing.AppPayment;
import app.license.payment.PaymentProvider;

public class ServiceLocator {

    private static PaymentProvider service;

    public static PaymentProvider getService() {

        if (service == null) {

            service = new AppPayment();
        }

        return service;
    }

    public static void reset() {

        service = null;
    }
}
