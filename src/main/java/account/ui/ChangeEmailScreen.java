/*
 * Shows one input, created with the same 129 flags that SettingsFormScreen uses for a hidden
 * password, and a submit button. Submitting passes the typed text to AccountService.changeEmail as
 * its newPassword argument, together with the settings this screen was opened with. A Disposer
 * wrapping this screen is the completion callback.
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

import fendelor.authentication.dto.AccountSettings;

class ChangeEmailScreen extends LabeledItem implements ActionListener {
    private AccountService service;
    private AccountSettings settings;
    private TextInputItem emailField;

    private ChangeEmailScreen(AccountService srv, final AccountSettings settings) {
        super(StringTable.changePassword, Visualisation.EMPTY);

        String hint = StringTable.next;
        this.service = srv;
        this.settings = settings;
        this.addCommand(DisplayController2.titleStyle);
        this.setCommandListener(this);

        // Text input field
        this.emailField = new TextInputItem(StringTable.newPassword, "", 50, 129);
        this.addItem(emailField);

        // Button
        this.addItem(new ActionWidget(StringTable.changePassword) {
            @Override
            protected void onAction() {
                submit();
            }
        });
    }

    private void submit() {
        String emailAddr = emailField.getEditText();
        // The screen is not closed here. The service receives a Disposer built on this screen
        // instead.
        service.changeEmail(settings, emailAddr, new Disposer(this));
    }

    public static void open(AccountService service, AccountSettings settings) {
        new ChangeEmailScreen(service, settings).onShow();
    }

    @Override
    public void onItemAction(ActionLabel source, WidgetContract screen) {
        // Only LoginForm.okCommand submits. Any other command closes the screen without calling
        // the service.
        if (source == LoginForm.okCommand)
            submit();
        else
            this.close();
    }

}
