/*
 * One row of a MenuModel: its item, a checked flag, attached sub-items and the list widget made
 * for it.
 */
package app.menu2;

import shared.onyx.microedition.lcdui.ListItem;

public abstract interface MenuEntry
{
  public abstract boolean isChecked();

  public abstract ItemDef getItem();

  public abstract void setChecked(boolean checked);

  public abstract void addSubItem(ItemDef item);

  public abstract ListItem getWidget();
}
