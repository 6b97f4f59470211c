/*
 * Supplies the boolean that ItemDef.applyVisibility copies into an entry's checked state.
 */
package app.menu2;

public abstract interface Condition
{
  public abstract boolean isVisible();
}
