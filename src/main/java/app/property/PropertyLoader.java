/*
 * Builds lists of property editors. open creates an ActionDialog, fills it with the settings the
 * filter passes, grouped into collapsible sections, and applies its style. loadAll adds the given
 * keys straight into an existing dialog with no updater. Both paths end in addProperty, which
 * picks the editor from the spec: a slider when the validator has an editor factory, a choice list
 * when it has choices, otherwise by kind in createDefault. Settings with modifier bit 1 are hidden
 * and skipped on both paths.
 */
package app.property;

import app.events.ListenerAdapter;
import app.core.PropertyManager;
import app.settings.PropertyGroupVisitor;
import app.settings.PropertyGroups;
import app.settings.PropertyKey;
import app.ui.ActionDialog;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.ListItem;
import app.ui.WidgetContract;
import app.ui2.DisplayController2;
import app.util.IntExtractor;
import app.util.Logger2;
import app.util.MeasureType;
import app.util.ObjectList;
import app.util.OptionSpec;
import app.util.PropertyFilter;
import app.util.TextUtils2;
import app.util.Updater;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.CollapsibleGroup;

public class PropertyLoader {

   /**
    * Open the dialog and fill it with the provided properties.
    *
    * @param store      the store wrapper for all edits
    * @param title      the caption text of the dialog
    * @param properties the properties to show
    */
   public static void open(final Updater store, String title, PropertyFilter properties) {
      // The constructor already builds and fills the dialog, so only the style step is left here.
      new PropertyLoader(store, title, properties).form.applyStyle(null);
   }

   /**
    * Load all supplied property keys to the dialog without a group title.
    */
   public static void loadAll(ActionDialog form, String[] keys) {
      // Keys without a spec or value add nothing; a key that throws is logged and the loop goes
      // on.
      for (final String key : keys) loadProperty(form, key);
   }

   /**
    * Add a single property
    */
   private static void addProperty(final Updater store, final IntExtractor<ListItem> group, final OptionSpec pi, final String key, final String value) {
      // A null value or spec adds nothing; the title falls back to the key when the spec has none.
      if (value == null || pi == null) return;
      String title = pi.title != null ? pi.title : key;
      // The editor factory is checked before choices, so a validator that has both gets a slider.
      if (pi.getValidator() != null) {
         if (pi.getValidator().getEditorFactory() != null)
            group.addItem(new SliderProperty(store, pi, key, title, value));
         else if (pi.getValidator().hasChoices()) {
            group.addItem(new ChoiceProperty(store, pi, key, title, value));
         } else
            createDefault(store, group, pi, key, title, value);
      } else
         createDefault(store, group, pi, key, title, value);
   }

   private static void createDefault(Updater store, IntExtractor<ListItem> g, OptionSpec pi, String key, String name, String value) {
      // Kinds 1 and 3 and any unknown kind get a text field, kind 2 gets an on/off editor and kind
      // 5 gets a colour item.
      switch (pi.kind) {
         case 1:
         case 3:
            g.addItem(new TextEditProperty(store, pi, key, name, value));
            break;
         case 2:
            int mode = pi.modifiers;
            // With modifier bit 4 a boolean is shown as text: "true" becomes onOffOptions[0] and
            // anything else becomes onOffOptions[1].
            if ((mode & 4) != 0) {
               if (value.equals("true")) g.addItem(new TextEditProperty(store, pi, key, name, StringTable.onOffOptions[0]));
               else g.addItem(new TextEditProperty(store, pi, key, name, StringTable.onOffOptions[1]));
            } else g.addItem(new BooleanProperty(store, pi, key, name, value));
            break;
         case 5:
            g.addItem(new StringProperty(store, pi, key, name, value));
            break;
         default:
            g.addItem(new TextEditProperty(store, pi, key, name, value));
            break;
      }
   }

   /**
    * Load and render a single property from the key-store collection.
    */
   private static void loadProperty(ActionDialog form, String key) {
      try {
         // Errors from the manager or editor creation are caught below and logged with the key.
         OptionSpec pi = PropertyManager.getInstance().getItemInfo(key);
         if (pi != null) {
            final String value = PropertyManager.getInstance().getValue(key);
            final boolean hidden = (pi.modifiers & 1) != 0;
            // The updater is null here, so editors added this way store values without notifying
            // anyone.
            if (!hidden) addProperty(null, form, pi, key, value);
         }
      } catch (Exception ex) {
         Logger2.logErrorDetail("#Loading property(2) \"" + key + "\" failed!", ex);
      }
   }

   private Updater store;
   private ActionDialog form;

   private PropertyLoader(Updater store, String title, PropertyFilter list) {
      this.store = store;
      form = new ActionDialog(title);
      form.addCommand(DisplayController2.titleStyle);
      form.setItemConfig(ListenerAdapter.createListener());
      // Every dialog command, whatever its label, just refreshes the dialog through updateDialog.
      form.setCommandListener(new ActionListener() {
         @Override
         public void onItemAction(ActionLabel cmd, WidgetContract screen) {
            form.updateDialog();
         }
      });
      fillProperties(list);
   }

   private void fillProperties(final PropertyFilter properties) {
      try {
         fill(PropertyManager.getInstance(), properties);
      } catch (Exception ex) {
         Logger2.logErrorDetail("Fill properties failed", ex);
      }
   }

   private void fill(final PropertyManager man, PropertyFilter properties) {
      // Clearing first lets fill run again without duplicating items.
      form.clearItems();
      final PropertyGroups groups = new PropertyGroups(man.filterProperties(properties));
      groups.visitAll(new PropertyGroupVisitor() {
         @Override
         public void visit(MeasureType group, ObjectList<PropertyKey> items) {
            final CollapsibleGroup section;
            // A group with a non-empty name gets its own collapsible section attached to the form;
            // items of an unnamed group go directly into the form.
            if (!TextUtils2.isNullOrEmpty(group.getName())) {
               section = new CollapsibleGroup(group.getName(), new ListItem[0]);
               section.attachTo(form);
            } else {
               section = null;
            }
            for (final PropertyKey key : items) {
               addEntry(section != null ? section : form, man, key);
            }
         }
      });
   }

   private void addEntry(final IntExtractor<ListItem> group, final PropertyManager man, final PropertyKey key) {
      final String value = man.getValue(key.getKey());
      final OptionSpec pi = key.getGroup();
      final boolean hidden = (pi.modifiers & 1) != 0;
      // Settings whose spec is the manager's defaultInfo object are left out, like hidden ones.
      boolean skipped = hidden || pi == man.defaultInfo;
      if (!skipped) {
         // Editors built here get this loader's updater, so each saved value is reported to it.
         addProperty(store, group, pi, key.getKey(), value);
      }
   }
}
