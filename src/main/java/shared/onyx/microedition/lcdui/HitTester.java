/*
 * Answers whether the point (x, y) is contained, as a hit test.
 */
package shared.onyx.microedition.lcdui;

public interface HitTester {
    boolean containsPoint(int x, int y);
}
