/*
 * Reuses the AccountFormFactory email form, always with offline mode off, so the lookup button can
 * appear when device info is available. It adds a create-account button. Submitting replaces the
 * settings' credentials with a UserCredentials that holds the typed text first and an empty string
 * second. It then calls AccountService.changePassword with a Disposer for this screen.
 */
package account.ui;

import account.auth.AccountService;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.LabeledItem;
import app.ui.TextInputItem;
import app.ui.WidgetContract;
import app.ui2.DisplayController2;
import app.login.LoginForm;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActionWidget;
import shared.onyx.microedition.lcdui.Disposer;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.web.UserCredentials;

import fendelor.authentication.dto.AccountSettings;

class ChangePasswordScreen extends LabeledItem implements ActionListener {
    private AccountService service;
    private AccountSettings settings;
    private TextInputItem passwordField;

    private ChangePasswordScreen(AccountService service, AccountSettings settings) {
        super(StringTable.myAccount, Visualisation.EMPTY);

        String hint = StringTable.next;
        this.service = service;
        this.settings = settings;
        this.addCommand(DisplayController2.titleStyle);
        this.setCommandListener(this);

        // Text input field
        this.passwordField = AccountFormFactory.buildForm(this, settings, false);

        // Button
        this.addItem(new ActionWidget(StringTable.createAccount) {
            @Override
            protected void onAction() {
                submit();
            }
        });
    }

    private void submit() {
        String password = passwordField.getEditText();
        // The settings object is changed in place before the service is called.
        settings.setCredentials(new UserCredentials(password, ""));
        service.changePassword(settings, new Disposer(this));
    }

    public static void open(AccountService service, AccountSettings settings) {
        new ChangePasswordScreen(service, settings).onShow();
    }

    @Override
    public void onItemAction(ActionLabel source, WidgetContract screen) {
        // As in ChangeEmailScreen, only okCommand submits, and every other command closes.
        if (source == LoginForm.okCommand)
            submit();
        else
            this.close();
    }

}
