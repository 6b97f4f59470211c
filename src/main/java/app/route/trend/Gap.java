/*
 * Stores three distance penalties and an altitude threshold. addGap adds one penalty to a distance
 * according to two flags, and scale returns a copy with every penalty multiplied by a factor and
 * the threshold set. FLAT differs from DEFAULT only in having a zero wide penalty.
 */
package app.route.trend;

public class Gap {
    public static Gap DEFAULT = new Gap(22.0d, 18.0d, 14.0d);
    public static Gap FLAT = new Gap(0.0d, 18.0d, 14.0d);
    private double mediumGap;
    private double narrowGap;
    private double offset;
    private double wideGap;

    private Gap(double w, double m, double n) {
        this.wideGap = w;
        this.mediumGap = m;
        this.narrowGap = n;
    }

    /**
     * When both flags are set, the narrow amount alone is added, for example 14 for DEFAULT, not
     * the sum of the two.
     */
    public final double addGap(double distanceToPos, boolean wideGap, boolean mediumGap) {
        if (mediumGap && wideGap) {
            return distanceToPos + this.narrowGap;
        }
        if (wideGap) {
            return distanceToPos + this.wideGap;
        }
        return !mediumGap ? distanceToPos : distanceToPos + this.mediumGap;
    }

    public final double getOffset() {
        return this.offset;
    }

    public Gap scale(double factor, double altitude) {
        Gap gr = new Gap(this.wideGap * factor, this.mediumGap * factor, this.narrowGap * factor);
        gr.offset = altitude;
        return gr;
    }
}
