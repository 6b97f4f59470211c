/*
 * Defines a fixed set of access codes with labels: none 0, caravan 1, motorcycle 2 and car 4. Each
 * instance adds itself to values in its constructor. fromCode returns the first instance with a
 * matching code and falls back to none.
 */
package app.tour.level;

import app.util.ObjectList;

import shared.onyx.lang.StringTable;

public class Accessibility {

  /**
   * Must be declared before none, because static fields initialise in textual order and the
   * constructor adds to this list.
   */
  public static ObjectList<Accessibility> values = new ObjectList<Accessibility>();

  public static final Accessibility none = new Accessibility(0, StringTable.LABEL_NONE);

  static {
    new Accessibility(1, StringTable.ACCESS_CARAVAN);
    new Accessibility(2, StringTable.ACCESS_MOTORCYCLE);
    new Accessibility(4, StringTable.ACCESS_CAR);
  }

  private int code;
  private String label;

  private Accessibility(int code, String label) {
    super();
    this.code = code;
    this.label = label;
    values.add(this);
  }

  public static Accessibility fromCode(int code) {
    for (Accessibility l: values) if (l.getCode() == code) return l;
    return none;
  }

  public int getCode() {
    return code;
  }

  public String toString() {
    return label;
  }

}
