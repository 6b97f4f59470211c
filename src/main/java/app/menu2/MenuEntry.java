package app.menu2;

import shared.onyx.microedition.lcdui.ListItem;

/**
 * One entry in a menu model; checked entries are hidden from the list.
 */
public abstract interface MenuEntry
{
  public abstract boolean isChecked();

  public abstract ItemDef getItem();

  public abstract void setChecked(boolean paramBoolean);

  public abstract void addSubItem(ItemDef paramItemDef);

  public abstract ListItem getWidget();
}
