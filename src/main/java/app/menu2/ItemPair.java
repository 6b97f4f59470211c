/*
 * Pairs a list row's item with the sub-item chosen on it; MenuList sends this pair to the
 * sub-item's listener.
 */
package app.menu2;

public class ItemPair
{
  private ItemDef first;
  private ItemDef second;

  public ItemPair(ItemDef first, ItemDef second)
  {
    this.first = first;
    this.second = second;
  }

  public ItemDef getSecond() {
    return second;
  }

  public ItemDef getFirst() {
    return first;
  }
}
