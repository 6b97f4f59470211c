/*
 * Saves and restores the state of form items as one text value stored under an application key in
 * the app settings. A handler chosen by type turns each choice item or text input item into text,
 * and the texts are joined with '@'. Restoring splits the stored value and feeds each part back
 * through the same kind of handler. Items must come in the same order and types when storing and
 * loading, or fields land on the wrong items.
 */
package shared.onyx.microedition.lcdui;

import app.platform.AppInitializer;
import app.ui.ChoiceItem;
import app.ui.TextInputItem;
import app.util.Logger2;
import app.util.TextUtils2;

public class StateManager {

    /**
     * A one-entry choice acts as a checkbox stored as "true" or "false". Larger choices store the
     * selected entry's label, or an empty string when nothing is selected.
     */
    static class ChoiceStateHandler implements ItemStateHandler {
        @Override
        public String toText(Object item) {
            ChoiceItem c = (ChoiceItem) item;
            if (c.size() == 1) {
                if (c.isSelected(0) == true) {
                    return "true";
                }
                else {
                    return "false";
                }
            }
            else {
                int idx = c.getSelectedIndex();
                if (idx >= 0) {
                    return c.getLabel(idx);
                }
                return "";
            }
        }

        /**
         * Any text other than "true" clears a one-entry choice. For larger choices, a lookup
         * result that is negative or past the last entry leaves the selection as it was.
         */
        @Override
        public void fromText(Object item, String text) {
            ChoiceItem c = (ChoiceItem) item;
            if (c.size() == 1) {
                c.setSelected(0, text.equals("true"));
            }
            else {
                // select the item matching the text
                int idx = ListUtil.indexOfItem(c, text);
                if (idx >= 0) {
                    if (idx < c.size()) {
                        c.setSelected(idx, true);
                    }
                }
            }
        }
    }

    static class TextStateHandler implements ItemStateHandler {
        @Override
        public String toText(Object item) {
            return ((TextInputItem) item).getEditText();
        }

        @Override
        public void fromText(Object item, String text) {
            ((TextInputItem) item).setText(text);
        }
    }

    static interface ItemStateHandler
    {
        String toText(Object item);

        void fromText(Object item, String text);
    }

    /**
     * A new handler is made on each call. An item that is neither a ChoiceItem nor a TextInputItem
     * throws a RuntimeException, and a null item throws from getClass.
     */
    private static ItemStateHandler handlerFor(Object item) {
        if (item instanceof ChoiceItem) {
            return new ChoiceStateHandler();
        }
        else if (item instanceof TextInputItem) {
            return new TextStateHandler();
        }
        else {
            throw new RuntimeException("#Could not create IItemStateManager for \""
                + item.getClass().getName() + "\"!");
        }
    }

    /**
     * Splits on '@' with items.length passed as the limit, and the index check skips any parts
     * beyond the items. Fewer parts than items leave the remaining items untouched. Example: a
     * checkbox and a text field with "true@abc" get checked and "abc".
     */
    public static void restoreItems(Object[] items, String s) {
        String[] data = TextUtils2.splitString(s, '@', items.length);
        for (int i = 0; i < data.length; i++) {
            if (i < items.length) {
                String key = data[i];
                handlerFor(items[i]).fromText(items[i], key);
            }
        }
    }

    /**
     * Example: a checked one-entry choice followed by a text field holding "abc" gives "true@abc";
     * an empty array gives "".
     */
    public static String serializeItems(Object[] items) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < items.length; i++) {
            // A separator goes before every field except the first.
            if (i > 0) {
                out.append('@');
            }
            String s = handlerFor(items[i]).toText(items[i]);
            out.append(s);
        }
        return out.toString();
    }


    /**
     * Returns true only when a non-empty value was found and restored. A missing or empty value
     * gives false, and so does any exception, which is logged. Items restored before a failure
     * keep their new state.
     */
    public static boolean loadState2(String appKey, Object[] items) {
        try {
            String items2 = AppInitializer.getSettings().getProperties().getValue(appKey);
            if (items2 != null && items2.length() > 0) {
                restoreItems(items, items2);
                return true;
            }
        }
        catch (Exception e) {
            Logger2.logErrorDetail("#loadState(" + appKey + ")", e);
        }
        return false;
    }

    /**
     * Failures while serializing or storing are logged and not rethrown, so the caller gets no
     * signal when nothing was saved.
     */
    public static void storeState2(String appKey, Object[] items) {
        try {
            String itemText = serializeItems(items);
            AppInitializer.getSettings().getProperties().putValue(appKey, itemText);
        }
        catch (Exception e) {
            Logger2.logErrorDetail("#storeState(" + appKey + ")", e);
        }
    }
}
