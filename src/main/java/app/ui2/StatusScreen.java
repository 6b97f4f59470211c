/*
 * Drives one shared progress ticker holding an info text field, a gauge and a cancel button, which
 * long-running work updates through showMessage, setInfoText, setProgress and clearTicker. Every
 * widget access, construction included, is posted through DisplayController2.runOnUiThread, so the
 * widget fields are set only once that first runnable has run. Cancelling is cooperative: the
 * cancel button asks for confirmation and sets a flag that the caller polls with isConfirmed, and
 * showMessage clears it for each new operation.
 */
package app.ui2;

import app.ui.ActionListener;
import app.ui.ActionLabel;
import app.ui.LabeledItem;
import app.ui.ProgressItem;
import app.ui.ProgressToast;
import app.ui.TextButton;
import app.ui.WidgetContract;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActionWidget;
import shared.onyx.microedition.lcdui.Visualisation;

public class StatusScreen {
    private LabeledItem ticker = null;
    private TextButton infoField = null;
    private ProgressItem progressGauge = null;
    /**
     * Set when the abort dialog answers with Alerts.cancelCommand; cleared by showMessage.
     */
    private boolean confirmed;
    /**
     * Kept so a declined abort dialog can restore the ticker text.
     */
    private String lastMessage;

    private static StatusScreen instance;

    private StatusScreen() {
        DisplayController2.runOnUiThread(new Runnable() {
            public void run() {
                ticker = new LabeledItem("", Visualisation.EMPTY);
                ticker.setTicker(null);
                infoField = new TextButton("", "");
                ticker.addItem(infoField);
                progressGauge = new ProgressItem(null, false, 100, 0);
                ticker.addItem(progressGauge);
                ticker.addItem(new ActionWidget(StringTable.cancel) {
                    @Override
                    protected void onAction() {
                        Alerts.showAlertWithOk(StringTable.question, StringTable.abortQuestion, new ActionListener() {
                            @Override
                            public void onItemAction(ActionLabel action, WidgetContract c) {
                                if (action == Alerts.cancelCommand) {
                                    confirmed = true;
                                } else {
                                    // Declining the abort puts the ticker back with the message of
                                    // the current operation.
                                    ticker.setTicker(new ProgressToast(lastMessage));
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    public static StatusScreen getInstance() {
        if (instance == null) instance = new StatusScreen();
        return instance;
    }

    /**
     * The next getInstance builds new widgets; the old ticker is not dismissed here.
     */
    public static void reset() {
        instance = null;
    }

    public void clearTicker() {
        DisplayController2.runOnUiThread(new Runnable() {
            public void run() {
                ticker.setTicker(null);
                ticker.dismiss();
            }
        });
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setProgress(final int progress) {
        DisplayController2.runOnUiThread(new Runnable() {
            public void run() {
                progressGauge.setProgressAsync(progress);
            }
        });
    }

    public void setInfoText(final String information) {

        DisplayController2.runOnUiThread(new Runnable() {
            public void run() {
                infoField.setContentText(information);
            }
        });
    }

    public void showMessage(final String message) {
        // Reset before the widgets update so an abort from an earlier run does not stop this one.
        confirmed = false;
        lastMessage = message;
        DisplayController2.runOnUiThread(new Runnable() {
            public void run() {
                ticker.setTitle(message);
                ticker.setTicker(new ProgressToast(message));
                ticker.showWidget();
            }
        });
    }
}
