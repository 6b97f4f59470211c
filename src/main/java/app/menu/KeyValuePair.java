package app.menu;

/**
 * Immutable pairing of a MenuHost with any value, passed to invoke.
 */
public class KeyValuePair
{
  private Object value;
  private MenuHost key;

  public KeyValuePair(MenuHost key, Object value)
  {
    this.key = key;
    this.value = value;
  }

  public MenuHost getKey()
  {
    return this.key;
  }

  public Object getValue()
  {
    return this.value;
  }
}
