/*
 * Edits a setting whose validator offers a fixed list of choices. The constructor selects the
 * entry that the validator parses from the stored text. dismiss turns the selected index back into
 * text and passes it first to the helper, which notifies the updater, and then to the manager,
 * which stores it. For kind 3 the validator formats the index; for any other kind the raw label is
 * used.
 */
package app.property;

import app.core.PropertyManager;
import app.events.Dismissible;
import app.ui.ActionLabel;
import app.ui.ChoiceItem;
import app.ui.ItemCommandListener;
import app.ui.ListItem;
import app.util.Logger2;
import app.util.OptionSet;
import app.util.OptionSpec;
import app.util.Updater;

import shared.onyx.lang.StringTable;

class ChoiceProperty extends ChoiceItem implements ItemCommandListener, Dismissible {
   OptionSet choices;
   PropertyItem helper;

   ChoiceProperty(Updater updater, OptionSpec info, String key, String name, String value) {
      super(name, 4, info.getValidator().getChoices(), null);
      this.choices = info.getValidator();
      helper = new PropertyItem(updater, info, key, name, value);
      int selected_idx = 0;
      try {
         // If parsing throws, the key, title, value and index 0 are logged, and construction goes
         // on without an explicit selection.
         selected_idx = choices.parseChoice(value);
         setSelected(selected_idx, true);
      } catch (Exception ex) {
         Logger2.logErrorDetail("PropertyInit failed! property_name=\"" + key + "\" name=\"" + name + "\" value=\"" + value + "\" selected_idx=" + selected_idx, ex);
      }

      setItemListener(this);
      helper.attachItems(this, true);
   }

   @Override
   public void dismiss() {
      int n = getSelectedIndex();
      String v;
      // Kind 3 stores the validator's formatted index; other kinds store the label itself, so
      // index 2 stores getChoices()[2].
      if (helper.property.kind == 3) {
         v = choices.formatIndex(n);
      } else v = choices.getChoices()[n];
      try {
         // The helper must run first, because it reads the still-stored old value for the updater.
         helper.saveValue(v);
         PropertyManager.getInstance().putValue(helper.name, v);
      } catch (Exception e) {
         Logger2.errorFormatted(StringTable.errSetProperty, new String[]{helper.name, v}, e);
      }
   }

   @Override
   public void onCommand(ActionLabel command, ListItem listItem) {
      helper.handleCommand(command, listItem);
   }
}
