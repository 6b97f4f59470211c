package app.waypoint;

import app.poi.Poi;
import app.poi.PoiSet;
import app.util.ObjectList;

/**
 * Comparisons MapView uses to decide whether an open waypoint page already shows a result.
 */
public class PoiSets {

  /** Both POIs are there and carry the same name. */
  public static boolean samePoiName(Poi a, Poi b) {
    // Two POIs without names never match.
    return a != null && b != null && a.getName() != null && a.getName().equals(b.getName());
  }

  /** Both sets hold the same POIs in the same order. */
  public static boolean samePoiSets(PoiSet a, PoiSet b) {
    if (a == null || b == null) return false;
    ObjectList<Poi> x = a.getPois(), y = b.getPois();
    if (x.size() != y.size()) return false;
    for (int i = 0; i < x.size(); i++)
      if (x.get(i) != y.get(i)) return false;
    return true;
  }
}
