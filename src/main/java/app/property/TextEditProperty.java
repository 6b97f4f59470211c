/*
 * Edits a setting as free text, limited to 999 characters. The mode is 0 when modifier bit 4 is
 * set and 1 otherwise. Kind 3 switches to signed decimal number input. dismiss runs a named task,
 * whose label is the edit error text with the key filled in, and saves only non-empty text that
 * the spec accepts.
 */
package app.property;

import android.text.InputType;

import app.util.NamedTask;
import app.core.PropertyManager;
import app.events.Dismissible;
import app.ui.ActionLabel;
import app.ui.ItemCommandListener;
import app.ui.ListItem;
import app.ui.TextInputItem;
import app.util.OptionSpec;
import app.util.TextUtils2;
import app.util.Updater;

import shared.onyx.lang.StringTable;

class TextEditProperty extends TextInputItem implements ItemCommandListener, Dismissible {
   PropertyItem helper;

   TextEditProperty(Updater updater, OptionSpec pi, String key, String name, String value) {
      super(name, value, 999, ((pi.modifiers & 4) != 0) ? 0 : 1);
      this.helper = new PropertyItem(updater, pi, key, name, value);
      setItemListener(TextEditProperty.this);

      if (pi != null && pi.kind == 3)
         setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
      // Passing false means no reset command is added; the observer or help commands can still
      // appear.
      helper.attachItems(this, false);
   }

   @Override
   public void dismiss() {
      new NamedTask(TextUtils2.substitute(StringTable.errEditProperty, new String[]{helper.name})) {
         @Override
         public void execute() {
            final String itemText = getEditText();
            // Empty text, or text that isValid rejects, stores nothing, so the old value stays;
            // for example, clearing a kind 3 field keeps its number.
            if (helper.property != null && itemText.length() > 0 && helper.property.isValid(itemText)) {
               helper.saveValue(itemText);
               PropertyManager.getInstance().putValue(helper.name, itemText);
            }
         }
      }.run();
   }

   @Override
   public void onCommand(ActionLabel command, final ListItem item) {
      // Commands go only to the helper; whether it handled them does not matter here.
      if (helper.handleCommand(command, item)) {
      }
   }
}
