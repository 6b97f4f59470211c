/*
 * Shows a MenuModel as a list: addItem wraps each ItemDef in a ListEntry, and refresh gives each
 * entry a ListItem whose actions are its sub-items, turned into labels registered in the
 * MenuController. A fired action goes to a registered sub-item's listener as an ItemPair, or else
 * to the row's own listener with the row's ItemDef.
 */
package app.menu2;

import app.platform.AppInitializer;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.BitmapImage;
import app.ui.StyledItem;
import app.ui.WidgetContract;
import app.util.BackgroundStyle;
import app.util.Callback;
import app.util.ObjectList;
import shared.onyx.microedition.lcdui.ListItem;
import shared.onyx.microedition.lcdui.Visualisation;

import java.util.HashMap;
import java.util.Map;

public class MenuList extends StyledItem
  implements MenuModel, ActionListener
{
  private ObjectList<MenuEntry> items2 = new ObjectList();
  /**
   * Entries that currently have a ListItem appended; refresh adds and removes keys here.
   */
  private Map<MenuEntry, ListItem> widgets = new HashMap();
  private MenuController controller;

  public MenuList(MenuController controller, String title)
  {
    super(title, Visualisation.EMPTY);
    setListener(this);
    this.controller = controller;
  }

  private ActionLabel[] toNativeItems(ObjectList<ItemDef> items)
  {
    ObjectList itemList = new ObjectList();
    for (ItemDef item : items) {
      ActionLabel itemKey;
      if (item.getTag() == null)
      {
        itemKey = controller.createKey(item);
        item.withTag(itemKey);
        itemList.add(itemKey);
      } else {
        itemList.add((ActionLabel)item.getTag());
      }
    }
    ActionLabel[] list = new ActionLabel[itemList.size()];
    itemList.toArray(list);
    return list;
  }

  private ListItem createWidget(ListEntry entry) {
    ItemDef item = entry.getDefinition();
    BitmapImage ico = item.getTarget() != null ? AppInitializer.getSettings().createRequest(AppInitializer.getSettings().getSettings().icon, BackgroundStyle.WHITE, item.getTarget()) : null;

    ListItem widget = new ListItem(item.getKey(), ico, item.getCaption(), -1, true, true);

    widget.actions = toNativeItems(entry.getSubItems());
    // onItemAction reads the row's ListEntry back from this field.
    widget.data = entry;
    boolean val = entry.isChecked();
    entry.setWidget(widget);
    return widget;
  }

  public void refreshVisibility()
  {
    int modelUpdates = 0;
    for (MenuEntry item : items2) {
      // The cast holds because addItem only stores ListEntry objects.
      boolean modeUpdated = ((ListEntry)item).getDefinition().applyVisibility(item);
      if (modeUpdated)
        modelUpdates++;
    }
    // One refresh covers any number of changed entries, and none runs if nothing changed.
    if (modelUpdates > 0)
      refresh();
  }

  protected void onItemSelected()
  {
  }

  public void refresh() {
    for (MenuEntry item : items2)
      if (item.isChecked()) {
        updateItem(item.getWidget());
        widgets.remove(item);
      } else {
        ListItem actions2 = widgets.get(item);
        if (actions2 == null) {
          ListItem widget = createWidget((ListEntry)item);
          appendItem(widget);
          widgets.put(item, widget);
        } else {
          // An existing row keeps its widget but rebuilds its actions, picking up sub-items added
          // since.
          actions2.actions = toNativeItems(((ListEntry)item).getSubItems());
        }
      }
    refreshViews();
  }

  public int size2()
  {
    return items2.size();
  }

  public MenuEntry addItem(ItemDef item, boolean refresh)
  {
    MenuEntry it = new ListEntry(item);
    items2.add(it);

    if (refresh) {
      refresh();
    }
    return it;
  }

  public ObjectList<MenuEntry> getItems() {
    return items2;
  }

  public void clear2() {
    // Existing widgets are handed to updateItem before the list is emptied; the closing refresh
    // then has no entries left.
    for (MenuEntry item : items2) {
      updateItem(item.getWidget());
      widgets.remove(item);
    }
    items2.clear();
    refresh();
  }

  public void onItemAction(ActionLabel itemKey, WidgetContract list)
  {
    int selected = getSelectedIndex();
    // With no row selected the action is ignored.
    if (selected >= 0) {
      ListEntry listEntry = (ListEntry)getItem(selected).data;
      ItemDef item = controller.findItem(itemKey);

      if (item != null) {
        if (item.getListener() != null)
          item.getListener().onEvent(new ItemPair(listEntry.getDefinition(), item));
      }
      else {
        ItemListener listener = listEntry.getDefinition().getListener();
        if (listener != null) {
          listener.onEvent(listEntry.getDefinition());
          // Called only when the row has a listener; the lists MenuController creates hide their
          // tabs here.
          onItemSelected();
        }
      }
    }
  }

  public static class ListEntry
    implements MenuEntry
  {
    private ItemDef item;
    private boolean checked;
    private ListItem widget;
    private ObjectList<ItemDef> subItems = new ObjectList();

    public ListEntry(ItemDef item) {
      this.item = item;
    }

    /**
     * Entry whose item runs the callback when chosen.
     */
    public ListEntry(String label, final Callback action) {
      this(new ItemDef(label, null, new ItemListener() {
        public void onEvent(Object source) {
          action.run2();
        }
      }));
    }

    public boolean isChecked() {
      return checked;
    }

    public ItemDef getItem() {
      return item;
    }

    public void setChecked(boolean checked) {
      this.checked = checked;
    }

    public void addSubItem(ItemDef item) {
      subItems.add(item);
    }

    public ListItem getWidget() {
      return widget;
    }

    public ObjectList<ItemDef> getSubItems() {
      return subItems;
    }

    public ItemDef getDefinition() {
      return item;
    }

    public void setWidget(ListItem widget) {
      this.widget = widget;
    }
  }
}
