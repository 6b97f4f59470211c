/*
 * Declares the account operations the screens call: loading, caching and saving settings, and
 * password and email changes that report completion through a Callback.
 */
package account.auth;

import k.a.service.ServiceSource;
import app.util.Callback;

import fendelor.authentication.dto.AccountSettings;

public interface AccountService extends ServiceSource {
    AccountSettings loadSettings() throws Exception;

    void cacheSettings(AccountSettings settings);

    void saveSettings(AccountSettings settings, boolean complete) throws Exception;

    void changePassword(AccountSettings settings, Callback onDone);

    void changeEmail(AccountSettings settings, String newPassword, Callback onDone);

}
