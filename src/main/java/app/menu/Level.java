/*
 * Fixed set of three levels, each with an integer code of 0, 1 or 2 and a label taken from
 * StringTable. The constructor is private, so LOW, MEDIUM and HIGH are the only instances.
 */
package app.menu;

import shared.onyx.lang.StringTable;

public class Level
{
  public static final Level LOW = new Level(0, StringTable.Pm);
  public static final Level MEDIUM = new Level(1, StringTable.Qm);
  public static final Level HIGH = new Level(2, StringTable.Rm);
  public static final Level[] VALUES = { LOW, MEDIUM, HIGH };
  private int code;
  private String label;

  private Level(int code, String label)
  {
    this.code = code;
    this.label = label;
  }

  /**
   * Linear search over VALUES that returns null for any code without a level, for example
   * fromCode(3).
   */
  public static Level fromCode(int levelCode)
  {
    for (Level level : VALUES)
      if (level.getCode() == levelCode)
        return level;
    return null;
  }

  public int getCode()
  {
    return this.code;
  }

  @Override
  public boolean equals(Object obj)
  {
    // Equality and hash use only the code, so the label plays no part in comparisons.
    return ((obj instanceof Level)) && (getCode() == ((Level)obj).getCode());
  }

  @Override
  public int hashCode()
  {
    return getCode();
  }

  @Override
  public String toString()
  {
    return this.label;
  }
}
