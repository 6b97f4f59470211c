/*
 * Registers eleven activities with power-of-two codes from 1 to 1024, each with a label, an icon
 * file name and a seasonal flag. values holds them in registration order, so position n has code
 * 1<<n. Masks combine codes with bitwise OR, and the filters select activities by mask bit or by
 * seasonal flag.
 */
package app.tour.level;

import app.util.ObjectList;

import shared.onyx.lang.StringTable;

public class Activity2 {

  /**
   * Declared before hiking so the list exists when the first constructor adds to it.
   */
  private static ObjectList<Activity2> values = new ObjectList<Activity2>();

  public static final Activity2 hiking = new Activity2(1, StringTable.ACTIVITY_HIKING, "wandern.svg", false);

  static {
    new Activity2(2, StringTable.ACTIVITY_MOUNTAIN_BIKE, "mtb.svg", false);
    new Activity2(4, StringTable.ACTIVITY_ROAD_BIKE, "rad.svg", false);
    new Activity2(8, StringTable.ACTIVITY_SKI_TOUR, "ski.svg", false);
    new Activity2(16, StringTable.ACTIVITY_WINTER_HIKING, "walking.svg", true);
    new Activity2(32, StringTable.ACTIVITY_RIDING, "reiten.svg", true);
    new Activity2(64, StringTable.ACTIVITY_SLEDGING, "rodeln.svg", true);
    new Activity2(128, StringTable.ACTIVITY_SNOWSHOE, "sschuh.svg", true);
    new Activity2(256, StringTable.ACTIVITY_SNOWBOARD, "board.svg", true);
    new Activity2(512, StringTable.ACTIVITY_WINTER_PHOTO, "walking.svg", true);
    new Activity2(1024, StringTable.ACTIVITY_VIA_FERRATA, "klettersteig.svg", true);
  }
  
  private int code;
  private String label;
  private String icon;
  private boolean seasonal;

  private Activity2(int code, String label, String icon, boolean seasonal) {
    this.code = code;
    // Checked only when assertions are enabled; it requires each new code to be the next power of
    // two, so registration must follow code order.
    assert code == 1 << values.size();
    this.label = label;
    this.icon = icon;
    this.seasonal = seasonal;
    values.add(this);
  }

  /**
   * Looks up by list position, not by code: fromCode(3) returns the activity with code 8. This
   * matches Tour's activityIndex, whose mask 1<<index equals the code found. An out-of-range
   * position returns null.
   */
  public static Activity2 fromCode(int code) {
    return (code >= 0 && code < values.size()) ? values.get(code) : null;
  }

  /**
   * Keeps every activity whose bit is set; for example, flags 5 gives the activities with codes 1
   * and 4.
   */
  public static ObjectList<Activity2> filterByMask(int flags) {
    ObjectList<Activity2> ans = new ObjectList<Activity2>();
    for (Activity2 a: values) {
      int code = a.getCode();
      if ((code & flags) != 0) ans.add(a);
    }
    return ans;
  }
  
  /**
   * Returns the matching activities in registration order.
   */
  public static Activity2[] filterBySeasonal(boolean seasonal) {
    ObjectList<Activity2> ans = new ObjectList<Activity2>();
    for (Activity2 a: values) {
      if (a.seasonal == seasonal) ans.add(a);
    }
    Activity2[] aans = new Activity2[ans.size()];
    ans.toArray(aans);
    return aans;
  }

  public String getIcon() {
    return icon;
  }

  public int getCode() {
    return code;
  }

  /**
   * Undoes filterByMask; the codes 1 and 2 combine to 3. The parameter shadows the static list.
   */
  public static int combineMask(ObjectList<Activity2> values) {
    int mask = 0;
    for (Activity2 a: values) mask |= a.getCode();
    return mask;
  }
  
  public String toString() {
    return label;
  }
  
}
