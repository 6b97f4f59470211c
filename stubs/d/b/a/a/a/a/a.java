// Stand-in: the ANT+ plugin's heart-rate access class (shrunk name) that app.audio.AntPlusSensor
// uses. The ANT+ plugin library is not to be had, so requesting access always answers that the
// plugin is not installed; no device is ever found.
package d.b.a.a.a.a;

import android.app.Activity;
import android.content.Context;

import java.util.EnumSet;

public class a {

    /** Receives heart-rate events: event time, flags, computed heart rate, beat count. */
    public interface a_2 {
        void a(long estTimestamp, EnumSet<d.b.a.a.a.a.b.b> eventFlags, int computedHeartRate, long heartBeatCount);
    }

    /** Requests access to a heart-rate sensor; answers DEPENDENCY_NOT_INSTALLED at once. */
    public static void D(Activity activity, Context context, d.b.a.a.a.b.a.e_2<a> resultReceiver,
            d.b.a.a.a.b.a.d_2 stateReceiver) {
        resultReceiver.a(null, d.b.a.a.a.a.b.c_2.DEPENDENCY_NOT_INSTALLED, d.b.a.a.a.a.b.a.DEAD);
    }

    /** Subscribes (or with null unsubscribes) the heart-rate event receiver. */
    public void F(a_2 receiver) {
    }

    /** Releases the access. */
    public void u() {
    }
}
