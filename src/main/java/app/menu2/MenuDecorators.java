/*
 * Wraps a MenuModel so each added item is reported to an ActionListener; every other call is
 * forwarded unchanged.
 */
package app.menu2;

import app.util.ObjectList;

public class MenuDecorators
{
  public static MenuModel wrapWithListener(final MenuModel model, final ActionListener listener)
  {
    return new MenuModel()
    {
      public void refreshVisibility()
      {
        model.refreshVisibility();
      }

      public void clear2() {
        model.clear2();
      }

      public ObjectList<MenuEntry> getItems() {
        return model.getItems();
      }

      public void refresh() {
        model.refresh();
      }

      public int size2() {
        return model.size2();
      }

      public MenuEntry addItem(ItemDef item, boolean refresh) {
        // Added without refreshing, so the listener can, for example, attach sub-items to the
        // entry before any refresh runs.
        MenuEntry entry = model.addItem(item, false);

        if (listener != null)
          listener.onItemAction(item, entry);
        if (refresh) {
          model.refresh();
        }
        return entry;
      }
    };
  }
}
