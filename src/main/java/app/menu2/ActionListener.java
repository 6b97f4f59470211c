/*
 * Callback told of each item added through a listener-wrapped model, along with the entry created
 * for it.
 */
package app.menu2;

public abstract interface ActionListener
{
  public abstract void onItemAction(ItemDef item, MenuEntry entry);
}
