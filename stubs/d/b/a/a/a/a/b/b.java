// Stand-in: the ANT+ plugin's heart-rate event flags (shrunk name) for app.audio.AntPlusSensor;
// the ANT+ plugin library is not to be had.
package d.b.a.a.a.a.b;

public enum b {
    UNRECOGNIZED_FLAG_PRESENT
}
