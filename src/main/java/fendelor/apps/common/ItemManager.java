/*
 * Keeps menu entries in insertion order and shows them in a ListScreen, remembering which display
 * id belongs to which entry. addItem wraps an ItemDef in a ListEntry. mapItemIds then appends
 * every entry to the list and records the id the list returns, and activateItem uses that id to
 * notify the item's listener. Ids exist only after mapItemIds, so activation before it, or for
 * items added after it, returns false.
 */
package fendelor.apps.common;

import java.util.Hashtable;

import app.menu2.ItemDef;
import app.menu2.MenuEntry;
import app.menu2.MenuModel;
import app.menu2.MenuList.ListEntry;
import app.util.ObjectList;
import app.core.IconLoader;
import app.ui.ListScreen;

import shared.onyx.microedition.lcdui.ItemWidget;
import shared.onyx.microedition.lcdui.ListItem;

public class ItemManager implements MenuModel {

    private ObjectList<MenuEntry> items = new ObjectList<MenuEntry>();
    private Hashtable<Integer, MenuEntry> itemsById = new Hashtable<Integer, MenuEntry>();

    /**
     * The ListItem keeps the entry in data, so code holding only the display item can get back to
     * the menu entry.
     */
    public static ListItem toDisplayItem(MenuEntry li) {
        ItemDef mi = li.getItem();
        ListItem result = new ListItem(mi.getKey(), IconLoader.getBoxedIcon(mi.getTarget()), mi.getCaption(), -1, false, true);
        result.data = li;
        return result;
    }

    @Override
    public void clear2() {
        items.clear();
        itemsById.clear();
    }

    public void mapItemIds(ListScreen list) {
        // Old mappings are dropped so that ids from an earlier list cannot activate entries.
        itemsById.clear();
        if(list instanceof ItemWidget) {
            ItemWidget widget = (ItemWidget) list;
        }
        items.size();
        for (MenuEntry li : items) {
            int id = list.appendItem(toDisplayItem(li));
            itemsById.put(new Integer(id), li);
        }
    }

    public boolean activateItem(int map_id) {
        // Unknown ids, including any from before the last mapItemIds, return false with no side
        // effects.
        MenuEntry item = itemsById.get(new Integer(map_id));
        if (item != null) {
            ItemDef mi = item.getItem();
            mi.notifyListener(this);
            return true;
        }
        return false;
    }    

    @Override
    public ObjectList<MenuEntry> getItems() {
        return items;
    }

    @Override
    public int size2() {
        return items.size();
    }

    @Override
    public MenuEntry addItem(ItemDef mi, boolean visible) {
        MenuEntry li = new ListEntry(mi);
        items.add(li);
        return li;
    }

    @Override
    public void refreshVisibility() {
    }

    @Override
    public void refresh() {
    }
}
