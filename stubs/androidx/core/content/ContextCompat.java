package androidx.core.content;

import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * Stand-in for AndroidX's ContextCompat (an AAR no registry here serves): only the member the
 * app calls, done through the framework API.
 */
public final class ContextCompat {
    private ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= 23)
            return context.checkSelfPermission(permission);
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
