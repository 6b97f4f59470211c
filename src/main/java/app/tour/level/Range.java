/*
 * Defines distance ranges coded by their limit (0, 5, 20, 50, 100), each added to values when
 * constructed. Unlike the other lookups, fromCode falls back to the 20 range, not none.
 */
package app.tour.level;

import app.util.ObjectList;

import shared.onyx.lang.StringTable;

public class Range {

  public static ObjectList<Range> values = new ObjectList<Range>();

  public static final Range none = new Range(0, StringTable.LABEL_NONE);
  public static final Range upTo20;
  /**
   * Assigned in the static block after upTo20 exists. fromCode(7) returns upTo20, while
   * fromCode(0) still finds none.
   */
  public static final Range fallback;

  static {
    new Range(5, StringTable.RANGE_UP_TO_5);
    upTo20 = new Range(20, StringTable.RANGE_UP_TO_20);
    new Range(50, StringTable.RANGE_UP_TO_50);
    new Range(100, StringTable.RANGE_UP_TO_100);
    fallback = upTo20;
  }

  private int code;
  private String label;

  private Range(int code, String label) {
    super();
    this.code = code;
    this.label = label;
    values.add(this);
  }

  public static Range fromCode(int code) {
    for (Range l: values) if (l.getCode() == code) return l;
    return fallback;
  }

  public int getCode() {
    return code;
  }

  public String toString() {
    return label;
  }

}
