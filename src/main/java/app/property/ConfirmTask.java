/*
 * Resets one setting in the background. init reports a change from null to an empty string to the
 * updater, if there is one, and stores the empty string. complete then requests a restart if the
 * listener asked for one, or logs the error if one occurred.
 */
package app.property;

import app.util.Logger2;
import app.util.Task;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;

class ConfirmTask extends Task {
   final ConfirmListener listener;

   ConfirmTask(ConfirmListener listener) {
      this.listener = listener;
   }

   @Override
   public void init() {
      if (listener.updater != null) listener.updater.update(listener.name, null, "");
      listener.manager.putValue(listener.name, "");
   }

   @Override
   public void complete() {
      if (error == null) {
         if (listener.restartRequired) AppContext.getApp().requestRestart(true);
      } else
         Logger2.error(StringTable.errRemoveProperty, error);
   }
}
