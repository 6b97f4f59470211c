/*
 * Payment callback for a PurchaseTask.
 */
package app.license.ui;

import app.license.payment.PaymentListener;
import app.license.payment.PaymentResult;

class PurchaseListener
implements PaymentListener {
    final PurchaseTask task;

    PurchaseListener(PurchaseTask purchaseTask) {
        this.task = purchaseTask;
    }

    @Override
    public void onPaymentFinished(PaymentResult result) {
        app.license2.LicenseMessages.storeMessage("BougthTransaction: " + result.transactionId);
        // The result is placed in the task's shared slot before dispatch so that complete can read
        // it.
        this.task.results[0] = result;
        this.task.dispatch();
    }
}
