package app.ui;

/**
 * Supplies a ListItem.
 */
public interface ItemProvider {
  ListItem getItem();
}
