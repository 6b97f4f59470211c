/*
 * Defines five seasons coded 0 to 4, each added to values as it is constructed. fromCode scans for
 * a matching code and returns none otherwise, and toString gives the label.
 */
package app.tour.level;

import app.util.ObjectList;

import shared.onyx.lang.StringTable;

public class Season {

  /**
   * Must precede the season constants, since each constructor adds to it and static fields
   * initialise in textual order.
   */
  public static ObjectList<Season> values = new ObjectList<Season>();
  
  public static final Season none = new Season(0, StringTable.SEASON_NONE);
  public static final Season spring = new Season(1, StringTable.SEASON_SPRING);
  public static final Season summer = new Season(2, StringTable.SEASON_SUMMER);
  public static final Season autumn = new Season(3, StringTable.SEASON_AUTUMN);
  public static final Season winter = new Season(4, StringTable.SEASON_WINTER);
  
  private int code;
  private String label;

  private Season(int code, String label) {
    this.code = code;
    this.label = label;
    values.add(this);
  }

  /**
   * An unknown code such as 9 returns none.
   */
  public static Season fromCode(int code) {
    for (Season s: values) if (s.getCode() == code) return s;
    return none;
  }
  
  public String getLabel() {
    return label;
  }

  public int getCode() {
    return code;
  }

  public String toString() {
    return getLabel();
  }
  
}
