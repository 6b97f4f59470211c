/*
 * Carries the context of a reset request (updater, key, manager and restart flag) from the reset
 * alert to a background ConfirmTask. Only Alerts.cancelCommand starts that task; any other label
 * does nothing.
 */
package app.property;

import app.core.PropertyManager;
import app.ui.ActionListener;
import app.ui.ActionLabel;
import app.ui.WidgetContract;
import app.ui2.Alerts;
import app.util.TaskExecutor;
import app.util.Updater;

final class ConfirmListener implements ActionListener {
   final Updater updater;
   final String name;
   final PropertyManager manager;
   /**
    * Set when the setting's modifiers have bit 8; ConfirmTask then requests a restart once the
    * reset succeeds.
    */
   final boolean restartRequired;

   ConfirmListener(Updater updater, String name, PropertyManager manager, boolean restartRequired) {
      this.updater = updater;
      this.name = name;
      this.manager = manager;
      this.restartRequired = restartRequired;
   }

   @Override
   public void onItemAction(ActionLabel label, WidgetContract observer) {
      if (label == Alerts.cancelCommand) {
         TaskExecutor.executeDefault(new ConfirmTask(this));
      }
   }
}
