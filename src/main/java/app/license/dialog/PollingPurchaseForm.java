/*
 * Waits for a purchased license by polling. After the form is shown, a timer fires after the retry
 * interval and asks the listener, on the UI thread, for another check (action 2) with the current
 * result map. Each answer comes back through processResponse. It installs the license and reports
 * success (0), reports cancel (1) on an error or an invalid license, or schedules the next check.
 * Hiding the form cancels the timer.
 */
package app.license.dialog;

import app.core.CallbackTask;
import app.ui.ProgressToast;
import app.ui2.DisplayController2;

public class PollingPurchaseForm extends app.license.dialog.PurchaseForm implements app.core.Listener {
    /**
     * Default of 60 seconds. A non-empty timeout string in the constructor replaces it, and
     * non-numeric text makes Integer.parseInt throw.
     */
    private int timeoutSeconds = 60;
    private int retryIntervalSeconds = 5;
    private app.license2.Token license;
    private long startTime;
    private String errorMessage;
    private java.util.Timer timer = new java.util.Timer();

    public PollingPurchaseForm(String prefix, String title, String timeout) {
        super(prefix, title);
        if (timeout != null && timeout.length() > 0) {
            this.timeoutSeconds = Integer.parseInt(timeout);
        }
        this.setTicker(new ProgressToast("Warte auf Lizenz..."));
        this.addText("Es kann bis zu " + this.timeoutSeconds + "s dauern, bis das Bezahlsytem Ihre Bestellung verarbeitet hat.");
    }

    private void scheduleAction(int mode, int action, int delay) throws Exception {
        if (mode == 1) {
            if (delay > 0) {
                throw new Exception("Delay not supported for executionMode==GuiThread!");
            }
            DisplayController2.runOnUiThread(new CallbackTask(this, new Integer(action)));
        } else if (mode == 2) {
            app.util.TaskExecutor.executeDefault(new CallbackTask(this, new Integer(action)));
        }
    }

    private void scheduleCheck() {
        java.util.TimerTask task = new java.util.TimerTask(){

            @Override
            public void run() {
                DisplayController2.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        PollingPurchaseForm.this.notifyListener(2, PollingPurchaseForm.this.result);
                    }
                });
            }
        };
        // One-shot schedule. show7 and processResponse each queue the next check, the latter only
        // when the answer has neither an error nor a license, so with the 5 second interval each
        // check follows 5 s after the previous step.
        this.timer.schedule(task, this.retryIntervalSeconds * 1000);
    }

    @Override
    public String getInfoText() {
        String infoText = super.getInfoText();
        // Appends the license value on its own line after the inherited text; parent text "A" and
        // value "X" give "A", a newline, then "X".
        if (this.license != null && this.license.value != null) {
            if (infoText != null && infoText.length() > 0) {
                infoText = infoText + '\n';
            }
            infoText = infoText + this.license.value;
        }
        return infoText;
    }

    @Override
    public void processResponse(app.util.PropertyMap2 response) {
        if (response.get("error") != null) {
            this.hide();
            this.notifyListener(1, null);
        } else if (response.get("license") != null) {
            try {
                this.license = new app.license2.Token();
                // A null result from encrypt is treated as an invalid license and reported
                // as a cancel.
                if (app.license2.LicenseManager.getInstance().encrypt(app.util.TextUtils2.hexToBytes((String) response.get("license")), this.license) == null) {
                    throw new Exception("Ungültige Lizenz.");
                }
                this.hide();
                this.notifyListener(0, null);
            } catch (Exception e) {
                app.util.Logger2.error("Fehler beim Einspielen der Lizenz!", e);
                this.hide();
                this.notifyListener(1, null);
            }
        } else {
            this.scheduleCheck();
        }
    }

    @Override
    public void show7(app.license.dialog.ResultListener listener, app.util.PropertyMap2 result) {
        // Recorded before the superclass shows the form, so the timeout in accept is measured from
        // this point.
        this.startTime = System.currentTimeMillis();
        super.show7(listener, result);
        // A result that already carries a license is handled at once, without waiting for the
        // first timer tick.
        if (result.get("license") != null) {
            this.processResponse(result);
        } else {
            this.scheduleCheck();
        }
    }

    @Override
    public void accept(Object n) {
        try {
            switch ((Integer) n) {
                case 1: {
                    long millis = System.currentTimeMillis() - this.startTime;
                    // Stops retrying once the elapsed whole seconds reach the timeout; with the
                    // default, 61000 ms gives 61 >= 60.
                    if ((int) (millis / 1000) >= this.timeoutSeconds) break;
                    this.scheduleAction(2, 1, this.retryIntervalSeconds * 1000);
                    break;
                }
                case 3: {
                    app.util.Logger2.warn(this.errorMessage);
                }
            }
        } catch (Exception e) {
            // Failures from scheduleAction are kept here and only logged when action 3 is later
            // accepted.
            this.errorMessage = e.getMessage();
        }
    }

    @Override
    public void hide() {
        super.hide();
        try {
            this.timer.cancel();
        } catch (Exception e) {
        }
    }

    @Override
    public void showAlert() {
    }
}
