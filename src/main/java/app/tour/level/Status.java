/*
 * Defines two statuses, none 0 and active 1, kept in a private list filled by the constructor.
 * fromCode returns the match, or none.
 */
package app.tour.level;

import app.util.ObjectList;

import shared.onyx.lang.StringTable;

public class Status {

  /**
   * Declared before the constants so the list exists when they register themselves.
   */
  private static ObjectList<Status> values = new ObjectList<Status>();
  
  public static final Status none = new Status(0, StringTable.STATUS_NONE);
  public static final Status active = new Status(1, StringTable.STATUS_ACTIVE);

  private int code;
  private String label;

  private Status(int code, String label) {
    this.code = code;
    this.label = label;
    values.add(this);
  }
  
  public static Status fromCode(int code) {
    for (Status s: values) if (s.getCode() == code) return s;
    return none;
  }

  public int getCode() {
    return this.code;
  }
  
  public String toString() { return label; }
  
}
