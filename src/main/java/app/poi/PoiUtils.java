/*
 * Static helpers that compare POIs and POI sets by name.
 */
package app.poi;

public final class PoiUtils extends PoiBase {
    public static boolean samePoiName(Poi p1, Poi p2) {
        // A null POI or null name on either side gives false, even when both names are null.
        if (p1 != null && p2 != null && p1.getName() != null && p2.getName() != null) {
            return p1.getName().equals(p2.getName());
        }
        return false;
    }
    public static boolean samePoiSets(PoiSet p1, PoiSet p2) {
        // Two sets match only when their sizes are equal and the names at every index match; a
        // null set gives false.
        if (p1 != null && p2 != null) {
            if (p1.getPois().size() != p2.getPois().size()) return false;
            for (int i = 0; i < p1.getPois().size(); i++) {
                if (!samePoiName(p1.getPois().get(i), p2.getPois().get(i))) return false;
            }
            return true;
        }
        return false;
    }
}
