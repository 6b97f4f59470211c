/*
 * Menu surface that also handles input, can be titled and enabled, and creates one MenuModel per
 * ItemDef.
 */
package app.menu2;

public abstract interface Menu extends InputListener
{
  public abstract boolean isSelectable();

  public abstract void setTitle(String title);

  public abstract MenuModel createModel(ItemDef item);

  public abstract boolean isEnabled();

  public abstract void setEnabled(boolean enabled);
}
