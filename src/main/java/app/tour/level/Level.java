/*
 * Defines four levels coded 0 to 3, each adding itself to values when constructed. fromCode
 * returns the level with a matching code, or none.
 */
package app.tour.level;

import app.util.ObjectList;

import shared.onyx.lang.StringTable;

public class Level {

  /**
   * Declared before none so the constructor can add each level to an existing list.
   */
  public static ObjectList<Level> values = new ObjectList<Level>();

  public static final Level none = new Level(0, StringTable.LABEL_NONE);

  static {
    new Level(1, StringTable.LEVEL_ANY);
    new Level(2, StringTable.LEVEL_STRONG);
    new Level(3, StringTable.LEVEL_STRONGEST);
  }

  private int code;
  private String label;

  private Level(int code, String label) {
    super();
    this.code = code;
    this.label = label;
    values.add(this);
  }

  public static Level fromCode(int code) {
    for (Level l: values) if (l.getCode() == code) return l;
    return none;
  }

  public int getCode() {
    return code;
  }

  public String toString() {
    return label;
  }


}
