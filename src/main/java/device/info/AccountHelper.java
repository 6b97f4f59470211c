package device.info;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.ActivityResultListener;

public class AccountHelper {
    /**
     * Counts accounts of every type. An empty array or any exception gives false, which sends
     * callers to the chooser.
     */
    private static boolean hasAccount() {
        try {
            AccountManager am = (AccountManager) MIDlet.getContext()
                    .getSystemService(Context.ACCOUNT_SERVICE);
            if (am == null)
                return false;
            return am.getAccountsByType(null).length > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * runnable runs at once when an account exists, otherwise only after the chooser returns. The
     * value from getContext() must be an Activity for the cast below.
     */
    public static void runWithAccount(final Runnable runnable) {
        if (hasAccount()) {
            runnable.run();
        } else {
            // The chooser lists only "com.google" accounts and prompts even if just one exists.
            // Request code 1 must match the code passed to setActivityResultListener.
            Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, true,
                    null, null, null, null);
            // The callback runs whether or not an account was picked
            MIDlet.setActivityResultListener(1, new ActivityResultListener() {
                @Override
                public void handleActivityResult(int requestCode, int resultCode, Intent data) {
                    runnable.run();
                }
            });
            ((Activity) MIDlet.getContext()).startActivityForResult(intent, 1);
        }
    }
}
