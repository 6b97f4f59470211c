/*
 * Row list behind a menu: items are added with an optional immediate refresh, and
 * refreshVisibility re-applies each item's condition.
 */
package app.menu2;

import app.util.ObjectList;

public abstract interface MenuModel
{
  public abstract void refreshVisibility();

  public abstract void clear2();

  public abstract ObjectList<MenuEntry> getItems();

  public abstract void refresh();

  public abstract int size2();

  public abstract MenuEntry addItem(ItemDef item, boolean visible);
}
