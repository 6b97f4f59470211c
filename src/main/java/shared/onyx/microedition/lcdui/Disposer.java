/*
 * Adapts an ActionDialog to both Callback and Runnable, so either entry point updates the dialog
 * and then opens the list screen's menu when one is held.
 */
package shared.onyx.microedition.lcdui;

import app.ui.ActionDialog;
import app.ui.ListScreen;
import app.util.Callback;

public class Disposer implements Callback, Runnable {

    private ListScreen secondary;
    private ActionDialog primary;

    public Disposer(final ActionDialog primary) {
        this.primary = primary;
    }

    @Override
    public void run2() {
        // Each target is optional; the dialog update always runs before the menu opens.
        if (this.primary != null) {
            this.primary.updateDialog();
        }
        if (this.secondary != null) {
            this.secondary.openMenu();
        }
    }

    @Override
    public void run() {
        this.run2();
    }
}
