package app.menu;

/**
 * Immutable pairing of a Choice with any value, passed to invoke.
 */
public class KeyValuePair
{
  private Object value;
  private Choice key;

  public KeyValuePair(Choice paramChoice, Object paramObject)
  {
    this.key = paramChoice;
    this.value = paramObject;
  }

  public Choice getKey()
  {
    return this.key;
  }

  public Object getValue()
  {
    return this.value;
  }
}
