/*
 * Helper held by each property editor: it keeps the setting's key, spec and updater, adds side
 * commands to the editor's list item and handles them. attachItems adds the spec's observer
 * command or a shared reset command, plus a help command when the spec has a name. handleCommand
 * runs the matching action and returns whether it used the command. saveValue notifies the updater
 * and has to be called before the editor stores the new value.
 */
package app.property;

import app.ui.ActionLabel;
import app.ui.ListItem;
import app.ui2.Alerts;
import app.ui2.DisplayController2;
import app.core.PropertyManager;
import app.util.Logger2;
import app.util.OptionSpec;
import app.util.Updater;

import shared.onyx.lang.StringTable;

class PropertyItem {
   /**
    * Both labels are static and shared by every editor, so handleCommand recognises them by
    * reference.
    */
   private static final ActionLabel removeItem = new ActionLabel(StringTable.resetLabel, 8, 2);
   private static final ActionLabel helpItem = new ActionLabel("?", 5, 0);

   OptionSpec property;
   String name; // key
   private Updater updater; // interface to receive updates

   PropertyItem(Updater updater, OptionSpec pi, String key, String name, String value) {
      this.updater = updater;
      property = pi;
      this.name = key;
   }

   private static void removeProperty(final Updater store, final PropertyManager manager, final String key) {
      final boolean restartRequired;
      DisplayController2.getScreen().reset();
      final OptionSpec itemInfo = manager.getItemInfo(key);
      // Modifier bit 8 marks a setting that needs a restart; the restart question then comes
      // before the reset question, separated by a blank line.
      if (itemInfo != null && ((itemInfo.modifiers & 8) != 0))
         restartRequired = true;
      else restartRequired = false;
      Alerts.showAlertWithOk(key, ((restartRequired ? StringTable.confirmRestartQuestion + "\n\n" : "") + StringTable.confirmResetQuestion), new ConfirmListener(store, key, manager, restartRequired));
   }

   void attachItems(ListItem item, boolean removable) {
      // An observer command replaces reset. Reset is offered only when removable is true and
      // modifier bit 2 is clear, so modifiers 2 or removable false show no reset.
      if (property.getObserver() != null)
         item.addChild(property.getObserver().getCommand());
      else if (removable && ((property.modifiers & 2) == 0))
         item.addChild(removeItem);
      // The help alert shows the quoted title as its heading and the spec's name as its text.
      if (property.name != null)
         item.addChild(helpItem);
   }

   boolean handleCommand(ActionLabel cmd, final ListItem item) {
      // The observer is checked first, so its command wins over the shared labels.
      if (property.getObserver() != null && cmd == property.getObserver().getCommand()) {
         property.getObserver().getAction().run();
         return true;
      }
      if (cmd == removeItem) {
         // Any failure while building the alert is logged, and the command still counts as
         // handled.
         try {
            removeProperty(updater, PropertyManager.getInstance(), name);
         } catch (final Exception ex) {
            Logger2.logErrorDetail("#ERR remove Property \"" + name + "\"", ex);
         }
         return true;
      } else if (cmd == helpItem) {
         Alerts.showSimpleNotice(property != null ? ("\"" + property.title + "\"") : "", (property.name));
         return true;
      }
      return false;
   }

   public void saveValue(String value) {
      if (updater != null) {
         // The current stored value is passed as the old value. Errors from the updater are logged
         // rather than thrown, and without an updater nothing happens.
         try {
            updater.update(name, PropertyManager.getInstance().getValue(name), value);
         } catch (Exception e) {
            Logger2.logErrorDetail("requestNotifyPropertyChanged failed " + name + " error: " + e.getMessage(), e);
         }
      }
   }
}
