package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for AndroidX's AppCompatActivity (an AAR no registry here serves): the app only
 * subclasses it, so it is the framework Activity.
 */
public class AppCompatActivity extends Activity {
}
