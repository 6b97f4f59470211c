/*
 * A key paired with the list of items grouped under it; both fields are public and set directly.
 */
package app.util;

public class KeyedGroup<ElementType,GroupKeyType> {
  public ObjectList<ElementType> items = new ObjectList<ElementType>();
  public GroupKeyType key;
  public KeyedGroup(GroupKeyType key) {
    this.key = key;
  }
}
