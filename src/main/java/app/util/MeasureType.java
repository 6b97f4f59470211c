package app.util;

import shared.onyx.lang.StringTable;

/**
 * Group an option belongs to; the settings view shows the groups in declaration order, a named
 * group under its own title and the others without one.
 */
public enum MeasureType {
    DEFAULT, DISPLAY, TRACK, VIEW_3D, VIEW_3D_SCALE, TOGGLE, CHOICE, LIST, COLOR, NUMBER, INTEGER, GENERIC, PATH, LOCATION, LOCATION_EXTRA, WAYPOINT;

    /**
     * Equals the declaration position, so moving a constant moves its group in the settings view.
     */
    public int getOrder() {
        return ordinal();
    }

    /** Read at call time, as the texts change with the language. */
    public String getName() {
        switch (this) {
            case DISPLAY: return StringTable.displayLabel;
            case TRACK: return StringTable.track;
            case VIEW_3D: return StringTable.view3D;
            // Null marks a group shown without a title.
            default: return null;
        }
    }
}
