/*
 * Background task that requests payment for the offer's name. On completion it clears the form's
 * busy ticker and either verifies a successful payment or logs a warning.
 */
package app.license.ui;

import app.license.payment.PaymentRequest;
import app.license.payment.PaymentResult;
import app.util.Logger2;
import app.util.Task;

import shared.onyx.lang.StringTable;

class PurchaseTask
extends Task {
    final LicenseForm form;
    final LicenseData info;
    final PaymentResult[] results;

    PurchaseTask(LicenseForm form, boolean flag, LicenseData info, PaymentResult[] results) {
        super(flag);
        this.form = form;
        this.info = info;
        this.results = results;
    }

    @Override
    public void init() {
        license.service.ServiceLocator.getService().purchase(new PaymentRequest(this.info.offer.name, new PurchaseListener(this)));
    }

    @Override
    public void complete() {
        // Cleared first so the form is usable again whatever the outcome.
        this.form.setTicker(null);
        if (this.error != null) {
            Logger2.warn(StringTable.purchaseFailed + " err: " + this.error);
            return;
        }
        PaymentResult result = this.results[0];
        if (result != null && result.successful) {
            this.form.verifyPurchase(this.info, result);
        } else if (result.error != "HiddenError") {
            Logger2.warn(StringTable.purchaseFailed + "\n\"" + result.error + '\"');
        }
    }
}
