/*
 * Runs a callback directly when the service already holds at least one user token, and otherwise
 * through AccountHelper.runWithAccount; a null service drops the callback.
 */
package app.license.ui;

import k.a.service.ServiceSource;
import k.a.service.UserToken;
import app.util.ObjectList;
import device.info.AccountHelper;

public final class LicenseGuard {

    public static void runWhenReady(ServiceSource service, Runnable callback) {

        if (service == null) {
            return;
        }

        ObjectList<UserToken> tokens = service.getTokens();

        if (tokens != null && tokens.size() > 0) {

            callback.run();
            return;
        }

        AccountHelper.runWithAccount(callback);
    }
}
