/*
 * Password form whose creator finishes it by overriding onSubmit. buildForm redraws the whole form
 * whenever the show-password box changes and carries the typed text over, so toggling keeps the
 * input. The login button rejects an empty password. Otherwise it closes the form, stores the
 * account name and password as credentials in the given settings, and hands them to onSubmit. The
 * forgot-password button passes the same settings to cacheSettings.
 */
package account.ui;

import account.auth.AccountService;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.LabeledItem;
import app.ui.TextInputItem;
import app.ui.WidgetContract;
import app.ui2.DisplayController2;
import app.core.IconLoader;
import app.util.BackgroundStyle;
import app.util.Logger2;
import app.util.TextUtils2;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActionWidget;
import shared.onyx.microedition.lcdui.ButtonWidget;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.web.UserCredentials;

import fendelor.authentication.dto.AccountSettings;

public abstract class SettingsFormScreen extends LabeledItem implements ActionListener {
    private TextInputItem textField;

    public SettingsFormScreen(AccountService srv, AccountSettings settings) {
        super(StringTable.myAccount, Visualisation.EMPTY);

        String hint = StringTable.save;
        ActionLabel mask = new ActionLabel("+", 8, 99);
        this.addCommand(DisplayController2.titleStyle);
        this.setCommandListener(this);

        // Content
        this.buildForm(srv, settings, false);
    }

    /**
     * Called after this form has closed, with settings whose credentials were just replaced.
     * AccountSettingsScreen uses it to start the save.
     */
    protected abstract void onSubmit(AccountSettings settings);

    private AccountSettings applyCredentials(AccountSettings settings) {
        // The account name becomes the user name and the field text the password, replacing any
        // credentials set earlier.
        settings.setCredentials(new UserCredentials(settings.getAccountName(), textField.getEditText()));
        return settings;
    }

    /**
     * textField is null only during the constructor's build, so the first form starts with an
     * empty password, while later rebuilds copy the old text into the new field. The field's last
     * argument is 1 when the password is shown and 129 when it is hidden.
     */
    private void buildForm(final AccountService srv, final AccountSettings settings, final boolean showPassword) {

        // Store password text
        String text = textField != null ? textField.getEditText() : "";

        // Clear items
        this.clearItems();

        // Icon
        String imgSrc = "user.svg";
        this.setIconImage(IconLoader.loadIconFor(IconLoader.defaults.tileCentered, BackgroundStyle.BLUE_FLAT, imgSrc));

        // Password field
        textField = new TextInputItem(StringTable.password, text, 50, showPassword ? 1 : 129);
        this.addItem(textField);

        // Check box
        CheckBoxItem cbx = new CheckBoxItem(StringTable.showPassword, showPassword) {
            @Override
            protected void onCheckChanged(boolean newValue) {
                // showPassword is the state this form was built with, so only a real change
                // triggers a rebuild, and the new check box starts in the new state.
                if(showPassword != newValue) {
                    buildForm(srv, settings, newValue);
                }
            }
        };
        this.addItem(cbx);

        // Button: Login
        this.addItem(new ActionWidget(StringTable.login) {
            @Override
            protected void onAction() {
                // Require a non-empty password
                if (TextUtils2.isNullOrEmpty(textField.getEditText())) {
                    Logger2.warn(StringTable.enterPassword);
                } else {
                    // Closing first means onSubmit runs after this form is already gone.
                    SettingsFormScreen.this.close();
                    applyCredentials(settings);
                    onSubmit(settings);
                }
            }
        });


        // Button: Forgot password
        this.addItem(new ButtonWidget(StringTable.passwordForgot) {
            @Override
            protected void onAction() {
                // The service's cacheSettings asks the server to send a new password to the account name.
                srv.cacheSettings(settings);
            }
        });
    }

    @Override
    public void onItemAction(ActionLabel source, WidgetContract screen) {
        // Any title command closes the form without calling onSubmit.
        this.close();
    }
}
