/*
 * Settings screen that lists registered actions and also serves as the Updater for property edits.
 * populate rebuilds the items from ActionRegistry and maps their ids through the shared
 * ItemManager when there is one. update remembers whether a restart-only setting really changed.
 * save closes the screen and, after such a change, shows the restart notice once and clears the
 * flag. Any other command runs the selected item's action.
 */
package app.property;

import app.actions.ActionRegistry;
import app.core.PropertyManager;
import app.menu2.MenuModel;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.WidgetContract;
import app.ui2.Alerts;
import app.ui2.DisplayController2;
import app.util.OptionSpec;
import app.util.Updater;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ItemWidget;

import fendelor.apps.common.ItemManager;

public class PropertyScreen extends ItemWidget implements Updater, ActionListener {
    private static final ActionLabel saveCommand = DisplayController2.titleStyle;

    /**
     * Shared by all screens: clearShared drops it, getShared rebuilds it lazily, and populate
     * skips id mapping while it is null.
     */
    private static ItemManager sharedCache = new ItemManager();
    private boolean changed;

    public PropertyScreen() {
        super(StringTable.settings, 3);

        addCommand(saveCommand);
        setListener(this);
        populate();
    }

    public static void clearShared() {
        sharedCache = null;
    }

    public static MenuModel getShared() {
        if (sharedCache == null) {
            sharedCache = new ItemManager();
        }
        return sharedCache;
    }

    public void populate() {
        clear();
        PropertyWidgets.addItems(this, ActionRegistry.getAll());
        if (sharedCache != null)
            sharedCache.mapItemIds(this);
    }

    public void refresh() {
        refreshViews();
    }

    @Override
    public void update(String key, String oldVal, String newVal) {
        // Any exception from the lookup is swallowed, so update never throws back to the caller.
        try {
            final OptionSpec pi = PropertyManager.getInstance().getItemInfo(key);
            // A change means the new text is non-null and differs from the old one: null to "x"
            // counts, while "x" to "x" or anything to null does not.
            final boolean stringValueChanged = (newVal != null && (oldVal == null || !newVal.equals(oldVal)));

            // values that only take effect after a restart
            if (pi != null && stringValueChanged && (pi.modifiers & 8) != 0) {
                changed = true;
            }
        } catch (final Exception e) {
        }
    }

    @Override
    public void onItemAction(ActionLabel command, WidgetContract screen) {
        if (command == saveCommand) {
            save();
        } else {
            // Commands other than save run the selected item, with this screen as the message
            // recipient.
            PropertyWidgets.runAction(getItem(getSelectedIndex()), this);
        }
    }

    public void save() {
        close();
        if (changed) {
            Alerts.showSimpleNotice(StringTable.question, StringTable.changeRestartNotice);
            // Clearing the flag makes the notice appear only once for each batch of restart-only
            // changes.
            changed = false;
        }
    }

    public void reload() {
        populate();
    }
}
