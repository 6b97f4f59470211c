/*
 * Abstract base for map overlays with text fields, a painter and a placemark array. Two overlays
 * are equal when they have the same runtime class and the same coordinates in the same order;
 * titles and notes are ignored.
 */
package app.airspace.overlay;

import app.geo.Placemark;

public abstract class Overlay {
    public Painter painter;
    public String title;
    public String subtitle;
    public String note;
    public Placemark[] points;

    public Placemark[] getPoints() {
        return this.points;
    }

    public boolean equals(Object obj) {
        if (this.getClass() != obj.getClass()) {
            return false;
        } else {
            Overlay o2 = (Overlay) obj;
            if (this.points.length != o2.points.length) {
                return false;
            } else {
                for (int i = 0; i < this.points.length; ++i) {
                    Placemark p1 = this.points[i];
                    Placemark p2 = o2.points[i];
                    if (!p1.coordinate.equals(p2.coordinate)) {
                        return false;
                    }
                }

                return true;
            }
        }
    }

    public int hashCode() {
        // Combines class name and point count only, so equal overlays hash alike, and so do
        // different shapes with the same number of points.
        return this.getClass().getName().hashCode() ^ this.points.length;
    }

    public String toString() {
        return this.getClass().getName() + ": " + this.title;
    }
}
