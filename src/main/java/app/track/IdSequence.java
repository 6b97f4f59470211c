package app.track;

/**
 * Pre-built instances, each with its own id.
 */
public class IdSequence {

  public  static IdSequence first;
  public  static IdSequence second;

  static {
    first  = new IdSequence();
    second = new IdSequence();
  }

  /**
   * Declared after the static block, but static fields without initializers keep the value the
   * block wrote.
   */
  private static int count;

  /** Unique id for this instance. */
  private int id;

  private IdSequence() {
    id = count;
    count = count + 1;
  }

  /** Number of {@link IdSequence} instances created. */
  public static int getCount() {
    return count;
  }

  /** Gives you a unique Id, which does not change for this object. */
  public int getId() {
    return id;
  }

}
