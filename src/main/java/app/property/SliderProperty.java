/*
 * Edits a setting with a scale whose editor comes from the validator's editor factory. The stored
 * text becomes the starting value, and dismiss writes getValue() back as decimal text, first
 * through the helper and then to the manager. Each command goes to the scale first and then to the
 * helper.
 */
package app.property;

import app.core.PropertyManager;
import app.events.Dismissible;
import app.ui.ActionLabel;
import app.ui.ItemCommandListener;
import app.ui.ListItem;
import app.ui.form.ScaleItem;
import app.util.Logger2;
import app.util.OptionSpec;
import app.util.Updater;

import shared.onyx.lang.StringTable;

class SliderProperty extends ScaleItem implements ItemCommandListener, Dismissible {
   PropertyItem helper;

   SliderProperty(Updater updater, OptionSpec pi, String key, String name, String value) {
      super(name, pi.getValidator().getEditorFactory(), 0);
      setValueText(value);
      helper = new PropertyItem(updater, pi, key, name, value);
      helper.attachItems(this, true);
   }

   @Override
   public void dismiss() {
      // Concatenation turns a value such as 5 into "5".
      final String itemText = "" + getValue();
      try {
         // The helper reads the old stored value, so it has to run before putValue.
         helper.saveValue(itemText);
         PropertyManager.getInstance().putValue(helper.name, itemText);
      } catch (Exception e) {
         Logger2.errorFormatted(StringTable.errSetProperty, new String[]{helper.name, itemText}, e);
      }
   }

   @Override
   public void onCommand(ActionLabel cmd, final ListItem item) {
      super.onCommand(cmd, item);
      // The helper ignores commands it does not know, so sending it every command is harmless.
      helper.handleCommand(cmd, item);
   }
}
