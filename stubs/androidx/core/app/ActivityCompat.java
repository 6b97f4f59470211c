package androidx.core.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for AndroidX's ActivityCompat (an AAR no registry here serves): only the member the
 * app calls, done through the framework API. Before API 23 permissions are fixed at install, so
 * the result is posted back at once from the current grant state.
 */
public final class ActivityCompat {
    private ActivityCompat() {
    }

    public static void requestPermissions(final Activity activity, final String[] permissions,
            final int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                int[] results = new int[permissions.length];
                for (int i = 0; i < permissions.length; i++)
                    results[i] = ContextCompat.checkSelfPermission(activity, permissions[i]);
                // AndroidX calls back only activities implementing
                // OnRequestPermissionsResultCallback; this always calls.
                activity.onRequestPermissionsResult(requestCode, permissions, results);
            }
        });
    }
}
