/*
 * Builds a tour from a file path whose base name holds underscore-separated fields, each parsed by
 * position in parsePath. The fields are: escaped name, one-based activity number, difficulty,
 * ascent, altitude, length, duration in minutes, a packed coordinate, flags XORed with the name,
 * and region. Equality and hash code depend only on the decoded name. distanceToPoint stays 0
 * until computeDistance is called with a reference point.
 */
package app.tour;

import app.geo.Coordinate;
import app.util.TextUtils2;

public class Tour {
  public String name;
  public int activityIndex;
  public String category;
  public int difficulty;
  public int ascent;
  public int altitude;
  public int length;
  public int durationMinutes;
  public String region;
  public Coordinate schedule;
  public int flags;
  public Object data;
  public double distanceToPoint;
  public int activityMask;

  public String path;

  protected Tour() {
  }

  public Tour(String path) {
    parsePath(path);
  }

  /**
   * Only this constructor stores a category; the other two leave it null.
   */
  public Tour(String path, String category) {
    parsePath(path);
    this.path = path;
    this.category = category;
  }

  /**
   * XORs the value with the first two name characters, each cast to a signed byte, so applying it
   * twice restores the original. Names shorter than two characters leave the value unchanged. A
   * character above 127 sign-extends and flips the high bits too. The name must already be set,
   * which holds because field 0 is parsed before field 8.
   */
  private int xorWithName(int i) {
    if (name.length() >= 2)
      i = i ^ ((byte) name.charAt(0)) ^ ((byte) name.charAt(1));
    return i;
  }

  private void parsePath(String path) {
    this.path = path;
    // Takes the text between the last slash and the last dot, so "a/b/Foo_1_2.gpx" gives
    // "Foo_1_2". If a slash exists but no dot follows it, the whole path, directories included, is
    // used as the name.
    int slPos = this.path.lastIndexOf('/');
    int ptPos = this.path.lastIndexOf('.');
    String name = path;
    if (slPos != -1 && ptPos > slPos)
      name = this.path.substring(slPos + 1, ptPos);
    else if (slPos == -1 && ptPos != -1)
      name = this.path.substring(0, ptPos);
    String[] parts = TextUtils2.splitString(name, '_', 99);
    for (int i = 0; i < parts.length; i++) {
      String part = parts[i];
      // Fields past index 9 fall through to default and are ignored. A non-numeric numeric field
      // throws NumberFormatException out of the constructor.
      switch (i) {
      case 0:
        StringBuffer s = new StringBuffer();
        appendUnescaped(s, part);
        this.name = s.toString();
        break;
      case 1:
        // The file numbers activities from 1, so part "3" gives index 2 and mask 1<<2 = 4.
        activityIndex = Integer.parseInt(part) - 1;
        activityMask = 1 << activityIndex;
        break;
      case 2:
        difficulty = Integer.parseInt(part);
        break;
      case 3:
        ascent = Integer.parseInt(part);
        break;
      case 4:
        altitude = Integer.parseInt(part);
        break;
      case 5:
        length = Integer.parseInt(part);
        break;
      case 6:
        durationMinutes = Integer.parseInt(part);
        break;
      // Example: "4712300112345" becomes "47:12:30,011:23:45"; a leading '-' shifts each insert by
      // one.
      case 7:
        /*
         * Re-inserts the separators: [-]DD:MM:SS,[-]DDD:MM:SS
         */
        int ofs = 0;
        // The part must have the full digit layout; an empty or short part makes charAt or insert
        // throw StringIndexOutOfBoundsException.
        StringBuffer t = new StringBuffer(part);
        ofs = (t.charAt(0) == '-') ? 3 : 2;
        t.insert(ofs, ':');
        t.insert(ofs + 3, ':');
        t.insert(ofs + 6, ',');
        ofs = ofs + 6;
        // The longitude has three degree digits, so its first separator follows them, four places
        // after the comma, five if signed.
        ofs = ofs + ((t.charAt(ofs + 1) == '-') ? 5 : 4);
        t.insert(ofs, ':');
        t.insert(ofs + 3, ':');
        this.schedule = new Coordinate(t.toString());
        break;
      case 8:
        this.flags = xorWithName(Integer.parseInt(part));
        break;
      case 9:
        this.region = part;
        break;
      default:
        break;
      }
    }

  }

  /**
   * Decodes '+' escapes into umlauts, ß, space, '.', '_' and '+'; any other character after '+' is
   * kept as is. For example, "M+unchen+bTal" becomes "München Tal". "+l" lets a name hold '_',
   * which would otherwise split fields. A '+' as the last character throws
   * StringIndexOutOfBoundsException.
   */
  public static void appendUnescaped(StringBuffer sb, String part) {
    int len = part.length();
    for (int i = 0; i < len; i++) {
      char ch = part.charAt(i);
      if (ch == '+') {
        char nch = part.charAt(++i);
        switch (nch) {
        case 'o':
          sb.append('ö');
          break;
        case 'a':
          sb.append('ä');
          break;
        case 'u':
          sb.append('ü');
          break;
        case 'b':
          sb.append(' ');
          break;
        case 's':
          sb.append('ß');
          break;
        case 'd':
          sb.append('.');
          break;
        case 'l':
          sb.append('_');
          break;
        case 'p':
          sb.append('+');
          break;
        case 'O':
          sb.append('Ö');
          break;
        case 'U':
          sb.append('Ü');
          break;
        case 'A':
          sb.append('Ä');
          break;
        default:
          sb.append(nch);
        }
      } else
        sb.append(ch);
    }

  }

  /**
   * Bit 0 of the decoded flags marks a favorite; setFavorite changes only that bit.
   */
  public boolean isFavorite() {
    return (flags & 1) != 0;
  }

  public void setFavorite(boolean value) {
    if (value)
      flags |= 1;
    else
      flags &= ~1;
  }

  /**
   * Two tours are equal when their names match, and a null own name is never equal. The argument
   * is cast to Tour, so an object of another type throws ClassCastException.
   */
  public boolean equals(Object t) {
    String tn = this.name;
    return ((tn != null) && tn.equals(((Tour) t).name));
  }

  /**
   * Resets to 0 first, so a missing reference or coordinate never leaves a stale distance.
   */
  public void computeDistance(Coordinate ref) {
    distanceToPoint = 0;
    if (ref != null && this.schedule != null)
      distanceToPoint = ref.distanceTo(this.schedule);
  }

  public int hashCode() {
    return (name != null) ? name.hashCode() : 0;
  }

  /**
   * Prints difficulty plus one and the duration as hours.minutes without zero padding. For
   * example, 95 minutes gives "1.35" and 65 minutes gives "1.5".
   */
  public String toString() {
    return "Schwierikeit:" + (1 + difficulty) + " Dauer(h):" + durationMinutes / 60
        + "." + durationMinutes % 60 + " Höhe(m):" + altitude;
  }

}
