/*
 * Receives an ItemDef, an ItemPair or whatever notifyListener is given, typed only as Object.
 */
package app.menu2;

public abstract interface ItemListener
{
  public abstract void onEvent(Object event);
}
