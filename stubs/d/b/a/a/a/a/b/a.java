// Stand-in: the ANT+ plugin's device state (shrunk name) for app.audio.AntPlusSensor; the ANT+
// plugin library is not to be had.
package d.b.a.a.a.a.b;

public enum a {
    DEAD
}
