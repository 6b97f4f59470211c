package app.ui;

/**
 * Supplies an Item.
 */
public interface ItemProvider {
  Item getItem();
}
