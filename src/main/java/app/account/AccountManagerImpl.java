/*
 * Keeps the account settings for one scope, stored as JSON in the PropertyStore given to the
 * constructor and cached in memory after the first load. saveSettings logs in through an AuthApi
 * client before storing when credentials are present and the settings are not yet offline or
 * saving is forced. It also clears the cache, so the next load reads the stored value again. The
 * three password and account methods run their network call in a background Task through
 * TaskExecutor, then show an info alert in complete() on success or log a warning otherwise.
 */
package app.account;

import account.auth.AccountService;
import account.auth.AuthApi;
import account.auth.AuthClient;
import k.a.service.UserToken;
import app.util.Callback;
import app.util.Logger2;
import app.util.ObjectList;
import app.util.Task;
import app.util.TaskExecutor;
import app.util.TextUtils2;
import app.ui2.Alerts;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.PropertyStore;
import shared.onyx.web.UserCredentials;
import shared.onyx.web.ResponseException;

import fendelor.authentication.dto.AccountScope;
import fendelor.authentication.dto.AccountSettings;
import fendelor.authentication.dto.AccountSettingsSerializer;

public class AccountManagerImpl implements AccountService
{

    /**
     * Cached result of loadSettings; null means the next load reads and parses the stored JSON
     * again.
     */
    private AccountSettings settings;
    private PropertyStore screen;

    public AccountManagerImpl(PropertyStore screen)
    {
        this.screen = screen;
    }

    private AuthApi createClient(AccountScope scope)
    {
        // Only the APEMAP scope has a client; any other mode fails here, and through getClient the
        // failure reaches every caller that asks for a client.
        if (scope != AccountScope.APEMAP) throw new RuntimeException("No client for '"
                + scope.getName() + "'!");
        return new AuthClient();
    }

    @Override
    public boolean isAvailable()
    {
        return false;
    }

    @Override
    public ObjectList<UserToken> getTokens()
    {
        // Yields at most one token, with the stored user name used for both constructor arguments;
        // with no settings, no credentials or no user name the list stays empty.
        ObjectList<UserToken> list = new ObjectList<>();
        try
        {
            AccountSettings settings = loadSettings();
            if (settings != null && settings.getCredentials() != null)
            {
                String userName = settings.getCredentials().getUsername();
                if (userName != null) list.add(new UserToken(userName, userName));
            }
        }
        catch (Exception ex)
        {
            // Load or parse failures are only logged, so callers get the empty list instead of an
            // exception.
            Logger2.logErrorDetail("AccountManagerImpl.getUserInfo", ex);
        }
        return list;
    }

    @Override
    public AccountSettings loadSettings() throws Exception
    {
        // A null parse result is not cached, so the store is read again on the next call.
        if (settings != null) return settings;
        AccountScope scope = AccountScope.APEMAP;
        String json = screen.getValue(scope.getAccountKey());
        // Always reads the APEMAP account key, whatever mode the stored settings hold.
        settings = AccountSettingsSerializer.fromJson(json);
        return settings;
    }

    @Override
    public void saveSettings(AccountSettings settings, boolean force) throws Exception
    {
        // Dropping the cache first means the next loadSettings returns what was just stored; the
        // cache stays cleared even if the login below throws.
        this.settings = null;
        if (settings.hasCredentials())
        {
            // Login happens when the settings are not yet offline or when force is set; e.g.
            // offline true with force false skips the network call and only stores.
            if (!settings.isOfflineMode() || force)
            {
                AuthApi httpClient = createClient(settings.getMode());
                // If login throws, the exception leaves the method before the JSON is written, so
                // the stored settings stay as they were.
                httpClient.login(settings.getCredentials());
                // A successful login marks the settings offline, so a later save without force
                // skips the login.
                settings.setOfflineMode(true);
            }
        }
        else
        {
            // Without credentials the offline flag is always cleared, and no empty credentials
            // are stored.
            settings.setOfflineMode(false);
            settings.setCredentials(null);
        }
        String json = AccountSettingsSerializer.toJson(settings);
        screen.putValue(AccountScope.APEMAP.getAccountKey(), json);
    }

    @Override
    public void cacheSettings(final AccountSettings settings)
    {
        // The user name is captured null-safely here for the success alert; init reads it again
        // from the settings when the task runs.
        final String username = settings.getCredentials() != null
                ? settings.getCredentials().getUsername() : null;
        TaskExecutor.executeDefault(new Task()
        {

            @Override
            public void init() throws Exception
            {
                // A null or empty user name stops the task with the enter-email text as its
                // message, before any client is created.
                if (TextUtils2.isNullOrEmpty(settings.getCredentials().getUsername()))
                {
                    throw new RuntimeException(StringTable.enterEmail);
                }
                AuthApi client = getClient(settings);
                client.forgotPassword(settings.getCredentials().getUsername());
            }

            @Override
            public void complete()
            {
                // error is inherited from Task; null is taken to mean the request went through.
                if (error == null)
                {
                    Alerts.showInfoAlert(StringTable.infoHeader,
                            TextUtils2.substituteOne(StringTable.newPasswordSent, username));
                }
                else
                    Logger2.warn(ResponseException.messageOf(error));
            }
        });
    }

    @Override
    public void changePassword(final AccountSettings settings, final Callback callback)
    {
        final String username = settings.getCredentials().getUsername();
        TaskExecutor.executeDefault(new Task()
        {

            @Override
            public void init() throws Exception
            {
                AuthApi client = getClient(settings);
                // Only the user name from the credentials is sent.
                client.createAccount(settings.getCredentials().getUsername());
            }

            @Override
            public void complete()
            {
                if (error == null)
                {
                    // The callback runs before the alert, and only on success.
                    if (callback != null) callback.run2();
                    Alerts.showInfoAlert(StringTable.infoHeader,
                            TextUtils2.substituteOne(StringTable.accountCreated, username));
                }
                else
                    Logger2.warn(ResponseException.messageOf(error));
            }
        });
    }

    @Override
    public void changeEmail(final AccountSettings settings, final String password,
            final Callback callback)
    {
        TaskExecutor.executeDefault(new Task()
        {

            @Override
            public void init() throws Exception
            {
                AuthApi client = getClient(settings);
                // The current credentials and the new password are sent together.
                client.changePassword(settings.getCredentials(), password);
            }

            @Override
            public void complete()
            {
                if (error == null)
                {
                    if (callback != null) callback.run2();
                    // On success the in-memory settings get credentials with the same user name
                    // and the new password; nothing is stored here, so persisting them needs
                    // saveSettings.
                    UserCredentials uc = new UserCredentials(settings.getCredentials()
                            .getUsername(), password);
                    settings.setCredentials(uc);
                    Alerts.showInfoAlert(StringTable.infoHeader, StringTable.passwordChanged);
                }
                else
                    Logger2.warn(ResponseException.messageOf(error));
            }
        });
    }

    /**
     * Picks the client from the settings' mode; see createClient for which modes are accepted.
     */
    public AuthApi getClient(AccountSettings settings)
    {
        return createClient(settings.getMode());
    }

}
