/*
 * Shows the account screen in one of two layouts, chosen by open. The login layout has an email
 * field, a continue button and an account-creation button. Once credentials exist and the settings
 * are in offline mode, the account-management layout shows change and logout buttons plus sync and
 * logging check boxes. In this screen service.saveSettings is called only from saveThen, which
 * runs it on the default task executor and calls a receiver only on success. The AccountSettings
 * objects it is given are changed in place before saving.
 */
package account.ui;

import account.auth.AccountService;
import k.a.service.BaseServiceManager;
import app.core.IconLoader;
import app.license.ui.LicenseListScreen;
import app.license2.LicenseManager;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.LabeledItem;
import app.ui.ListItem;
import app.ui.SeparatorWidget;
import app.ui.TextInputItem;
import app.ui.WidgetContract;
import app.ui2.DisplayController2;
import app.util.BackgroundStyle;
import app.util.Logger2;
import app.util.Receiver;
import app.util.Task;
import app.util.TaskExecutor;
import app.util.TextUtils2;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActionWidget;
import shared.onyx.microedition.lcdui.ButtonWidget;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import shared.onyx.microedition.lcdui.CollapsibleGroup;
import shared.onyx.microedition.lcdui.ItemGroup;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.WeightedItem;
import shared.onyx.web.ResponseException;
import shared.onyx.web.UserCredentials;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppEventListener;
import fendelor.authentication.dto.AccountSettings;

public class AccountSettingsScreen extends LabeledItem implements ActionListener {
    private TextInputItem emailField;
    private CheckBoxItem firstCheckbox;
    private CollapsibleGroup actionMenu;
    private CheckBoxItem secondCheckbox;
    private ActionWidget saveItem;
    /**
     * Runs after a save started from the password form: it rebuilds this screen in the
     * account-management layout and opens the license list.
     */
    private Receiver<AccountSettings> onSaveCompleted;
    /**
     * Runs after a Sync now save succeeds. It ignores the settings and asks the app to sync.
     */
    private Receiver<AccountSettings> syncCallback;
    private AccountService service;
    private AccountSettings settings;

    private AccountSettingsScreen(AccountService srv, AccountSettings settings, boolean offlineMode) {
        super(StringTable.myAccount, Visualisation.EMPTY);
        String hint = StringTable.save;
        ActionLabel mask = new ActionLabel("+", 8, 99);

        this.onSaveCompleted = new Receiver<AccountSettings>() {
            @Override
            public void accept(AccountSettings resp) {
                AccountSettingsScreen.this.buildForm(resp, true);
                LicenseListScreen.openLicenseList(BaseServiceManager.getInstance().getDeviceInfo(), LicenseManager.getInstance(), true);
            }
        };
        this.syncCallback = new Receiver<AccountSettings>() {
            @Override
            public void accept(AccountSettings resp) {
                AppContext.notifyEvent(AppEventListener.REQUEST_SYNC, null);
            }
        };

        this.service = srv;
        // Falls back to empty settings when none are given. collectSettings writes into this
        // object.
        this.settings = settings != null ? settings : new AccountSettings();
        addCommand(DisplayController2.titleStyle);
        setCommandListener(this);

        // Content
        this.buildForm(settings, offlineMode);
    }

    /**
     * Logging out replaces the credentials with an empty UserCredentials, redraws the login
     * layout, then saves with the sync flag off and no follow-up receiver.
     */
    private void clearCredentials(AccountSettings settings) {
        settings.setCredentials(new UserCredentials());
        buildForm(settings, false);

        saveThen(settings, false, null);
    }

    /**
     * saveThen runs saveSettings in the task's init, passing sync as its complete argument. In
     * complete it checks the task's error: on failure it logs the server message, and on success
     * it calls onDone, which may be null when no follow-up is wanted.
     */
    private void saveThen(final AccountSettings settings, final boolean sync, final Receiver<AccountSettings> onDone) {
        TaskExecutor.executeDefault(new Task() {
            @Override
            public void init() throws Exception {
                service.saveSettings(settings, sync);
            }

            @Override
            public void complete() {
                if (error == null) {
                    if (onDone != null)
                        onDone.accept(settings);
                } else {
                    Logger2.warn(ResponseException.messageOf(error));
                }
            }
        });
    }

    /**
     * Copies both check boxes into the stored settings. A box that was never created reads as
     * unchecked through isChecked.
     */
    private AccountSettings collectSettings() {
        settings.setSyncEnabled(isChecked(firstCheckbox));
        settings.setAutoLogin(isChecked(secondCheckbox));
        return settings;
    }

    /**
     * Pairs the typed email with the stored account token as the new credentials. The object is
     * changed in place and also returned.
     */
    private AccountSettings fillCredentials(AccountSettings settings) {
        String username = emailField.getEditText();
        UserCredentials cred = new UserCredentials(username, settings.getAccountToken());
        settings.setCredentials(cred);
        return settings;
    }

    /**
     * An empty email only produces a warning. Otherwise the credentials are stored and the
     * password form opens; its submit saves without sync and then runs onSaveCompleted.
     */
    private void confirmAndSave(AccountService service, final AccountSettings settings) {
        String username = emailField.getEditText();
        if (TextUtils2.isNullOrEmpty(username)) {
            Logger2.warn(StringTable.enterEmail);
        } else {
            fillCredentials(settings);

            new SettingsFormScreen(service, settings) {
                @Override
                protected void onSubmit(AccountSettings settings) {
                    saveThen(settings, false, onSaveCompleted);
                }
            }.onShow();
        }
    }

    private ListItem createChangeEmailItem(final AccountSettings settings) {
        return new ButtonWidget(StringTable.changePassword) {
            @Override
            protected void onAction() {
                ChangeEmailScreen.open(service, settings);
            }
        };
    }

    private CheckBoxItem createCheckbox(String text, boolean checked) {
        CheckBoxItem cbox = new CheckBoxItem(text);
        cbox.setChecked(checked);
        return cbox;
    }

    private ListItem createLogoutItem(final AccountSettings settings) {
        return new ButtonWidget(StringTable.logout) {
            @Override
            protected void onAction() {
                clearCredentials(settings);
            }
        };
    }

    /**
     * Clears and rebuilds the whole screen, so it can be called again to switch layout, as
     * onSaveCompleted and clearCredentials do. emailField is replaced on every call, but the check
     * box fields are reassigned only in the offline-mode layout.
     */
    private void buildForm(final AccountSettings settings, boolean offlineMode) {
        // Clear items
        this.clearItems();

        // Icon
        String imgSrc = "user.svg";
        this.setIconImage(IconLoader.loadIconFor(IconLoader.defaults.tileCentered, BackgroundStyle.BLUE_FLAT, imgSrc));

        // Header
        emailField = AccountFormFactory.buildForm(this, settings, offlineMode);

        // Offline mode: Account management
        if (offlineMode) {
            emailField.setHighlighted(false);

            ListItem changeEmailItem = createChangeEmailItem(settings);
            // The change and logout buttons share one row, weighted 99 to 1.
            ItemGroup actionGroup = ItemGroup.ofEntries(
                    new WeightedItem(changeEmailItem, 99),
                    new WeightedItem(createLogoutItem(settings), 1));
            addItem(actionGroup);
        } else {
            // Login
            addItem(new ActionWidget(StringTable.continueLabel) {
                @Override
                protected void onAction() {
                    confirmAndSave(service, settings);
                }
            });

            // Registration
            addItem(new ButtonWidget(StringTable.createAccount) {
                @Override
                protected void onAction() {
                    // Copies the typed email and token into the settings first, then opens
                    // ChangePasswordScreen with them.
                    ChangePasswordScreen.open(service, fillCredentials(settings));
                }
            });
        }

        // Content
        if (offlineMode) {
            // Section separator
            addItem(new SeparatorWidget(StringTable.settings));

            // Auto sync
            firstCheckbox = createCheckbox(StringTable.syncTracks, settings.isSyncEnabled());
            addItem(firstCheckbox);
            // Saves the check box values with the sync flag set and, on success, requests an app
            // sync through syncCallback.
            saveItem = new ActionWidget(StringTable.syncNow) {
                @Override
                protected void onAction() {
                    saveThen(collectSettings(), true, syncCallback);
                }
            };

            // Debug options
            secondCheckbox = createCheckbox(StringTable.detailedLogging, settings.isAutoLogin());
            ListItem[] items = {secondCheckbox, saveItem};
            // The logging check box and Sync now go into a collapsible group attached to this
            // screen rather than being added directly.
            actionMenu = new CollapsibleGroup(StringTable.advanced, items);
            actionMenu.attachTo(this);

        }
    }

    private static boolean isChecked(CheckBoxItem checkBox) {
        return checkBox != null && checkBox.isChecked();
    }

    /**
     * Account management needs both hasCredentials and isOfflineMode to be true. If loading fails,
     * the error is only logged and no screen opens.
     */
    public static void open(AccountService srv) {
        try {
            AccountSettings settings = srv.loadSettings();
            boolean accountOverview = settings.hasCredentials() && settings.isOfflineMode();
            new AccountSettingsScreen(srv, settings, accountOverview).onShow();
        } catch (Exception ex) {
            Logger2.logThrowable(ex);
        }
    }

    @Override
    public void onItemAction(ActionLabel source, WidgetContract screen) {
        // Starts a save of the check box values with the sync flag set, then closes right away
        // without waiting for the result.
        saveThen(collectSettings(), true, null);
        this.close();
    }

}
