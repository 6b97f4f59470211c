/*
 * Provides four shared Policy instances whose check ignores its token and returns the result of
 * MIDlet.playBeep().
 */
package app.ui;

import javax.microedition.midlet.MIDlet;

public class Policy {
  public static final Policy FIRST;
  public static final Policy SECOND;
  public static final Policy THIRD;
  public static final Policy FOURTH;

  /**
   * Protected, so subclasses can exist besides the four constants.
   */
  protected Policy() {
  }
  public boolean check(Object token) {
    return MIDlet.playBeep();
  }

  static {
    FIRST = new Policy();
    SECOND = new Policy();
    THIRD = new Policy();
    FOURTH = new Policy();
  }
}
