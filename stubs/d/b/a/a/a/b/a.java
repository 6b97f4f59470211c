// Stand-in: the ANT+ plugin's base class (shrunk name) and its receiver interfaces, for
// app.audio.AntPlusSensor; the ANT+ plugin library is not to be had.
package d.b.a.a.a.b;

public class a {

    /** Told when the device state changes. */
    public interface d_2 {
        void a(d.b.a.a.a.a.b.a newDeviceState);
    }

    /** Told the result of an access request. */
    public interface e_2<T> {
        void a(T result, d.b.a.a.a.a.b.c_2 resultCode, d.b.a.a.a.a.b.a initialDeviceState);
    }

    /** The package name of the missing plugin, offered for installing. */
    public static String k() {
        return "com.dsi.ant.plugins.antplus";
    }
}
