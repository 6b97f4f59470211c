/*
 * Edits a true/false setting as a two-option choice list. The constructor selects option 0 when
 * the stored text is exactly "true" and option 1 otherwise, and dismiss writes the selection back
 * as "true" or "false". A PropertyItem helper adds the side commands, notifies the updater and
 * receives every item command.
 */
package app.property;

import app.events.Dismissible;
import app.ui.ActionLabel;
import app.ui.ChoiceItem;
import app.ui.ItemCommandListener;
import app.ui.ListItem;
import app.util.Logger2;
import app.util.OptionSpec;
import app.util.Updater;
import app.core.PropertyManager;

import shared.onyx.lang.StringTable;

class BooleanProperty extends ChoiceItem implements ItemCommandListener, Dismissible {
   PropertyItem helper;

   BooleanProperty(Updater updater, OptionSpec pi, String key, String name, String value) {
      super(name, 4, StringTable.onOffOptions, null);
      helper = new PropertyItem(updater, pi, key, name, value);
      // Only the exact text "true" selects on, so "TRUE" or "1" shows as off.
      if (value.equals("true")) {
         setSelected(0, true);
      } else {
         setSelected(1, true);
      }
      setItemListener(this);
      helper.attachItems(this, true);
   }

   @Override
   public void dismiss() {
      // Index 0 is the first on/off option, so it maps back to "true"; any other index maps to
      // "false".
      final String itemText = getSelectedIndex() == 0 ? "true" : "false";
      try {
         // saveValue reads the stored value as the old one, so it has to run before putValue
         // overwrites it.
         helper.saveValue(itemText);
         PropertyManager.getInstance().putValue(helper.name, itemText);
      } catch (Exception e) {
         Logger2.errorFormatted(StringTable.errSetProperty, new String[]{helper.name, itemText}, e);
      }
   }

   @Override
   public void onCommand(ActionLabel command, ListItem item) {
      helper.handleCommand(command, item);
   }
}
