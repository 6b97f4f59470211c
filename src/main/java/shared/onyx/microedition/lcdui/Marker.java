/*
 * Two fixed identity tokens; the private constructor allows no other instances.
 */
package shared.onyx.microedition.lcdui;

public class Marker {

    private Marker() {
    }

    public static final Marker FIRST = new Marker();
    public static final Marker SECOND = new Marker();
}
