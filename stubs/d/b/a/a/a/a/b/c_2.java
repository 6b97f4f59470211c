// Stand-in: the ANT+ plugin's result of an access request (shrunk name) for
// app.audio.AntPlusSensor; the ANT+ plugin library is not to be had.
package d.b.a.a.a.a.b;

public enum c_2 {
    SUCCESS, CHANNEL_NOT_AVAILABLE, OTHER_FAILURE, DEPENDENCY_NOT_INSTALLED, USER_CANCELLED, UNRECOGNIZED
}
