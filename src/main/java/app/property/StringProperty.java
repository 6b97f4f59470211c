/*
 * Edits a colour setting (kind 5). The starting colour is found through UserColors.findColor from
 * the stored text. dismiss formats the chosen colour's value and saves it through the helper and
 * then the manager. Each command goes to the colour item first and then to the helper.
 */
package app.property;

import app.colors.ColorItem;
import app.colors.UserColors;
import app.core.PropertyManager;
import app.events.Dismissible;
import app.ui.ActionLabel;
import app.ui.ListItem;
import app.util.Logger2;
import app.util.OptionSpec;
import app.util.Updater;

import shared.onyx.lang.StringTable;

class StringProperty extends ColorItem implements Dismissible {
   PropertyItem helper;

   StringProperty(Updater updater, OptionSpec pi, String key, String name, String value) {
      super(name, null);
      // The colour lookup runs before the helper is created, so its side commands are added after
      // the colour is set.
      setColor(UserColors.getInstance().findColor(value));
      helper = new PropertyItem(updater, pi, key, name, value);
      helper.attachItems(this, true);
   }

   @Override
   public void dismiss() {
      // stored as UserColors.findColor reads it
      final String itemText = app.color.Color.formatColor(getColor().value);
      try {
         // Notifying first lets the updater see the old stored text before putValue replaces it.
         helper.saveValue(itemText);
         PropertyManager.getInstance().putValue(helper.name, itemText);
      } catch (Exception e) {
         Logger2.errorFormatted(StringTable.errSetProperty, new String[]{helper.name, itemText}, e);
      }
   }

   @Override
   public void onCommand(ActionLabel command, ListItem item) {
      super.onCommand(command, item);
      helper.handleCommand(command, item);
   }
}
