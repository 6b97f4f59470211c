/*
 * Builds the email part of the account forms and returns the input so the caller can read it later
 * with getEditText. The lookup button is added only when offline mode is off and device info
 * exists and reports itself available. That button fetches an address asynchronously through
 * TokenUtils and writes it into the same field.
 */
package account.ui;

import k.a.service.BaseServiceManager;
import k.a.service.TokenUtils;
import app.ui.LabeledItem;
import app.ui.ListItem;
import app.ui.TextInputItem;
import app.util.Logger2;
import app.util.ElementId;
import app.util.Receiver;
import app.util.TaskExecutor;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ButtonWidget;

import fendelor.authentication.dto.AccountSettings;

public final class AccountFormFactory {

    public static TextInputItem buildForm(LabeledItem form, final AccountSettings settings, boolean offlineMode) {
        // Text input field
        final TextInputItem emailField = new TextInputItem(null, settings.getAccountName(), 50, 1);
        form.addItem(emailField);
        // The field is highlighted only when offline mode is off.
        emailField.setHighlighted(!offlineMode);
        emailField.setHint(StringTable.email);

        // Lookup email button
        if (!offlineMode && BaseServiceManager.getInstance().getDeviceInfo() != null && BaseServiceManager.getInstance().getDeviceInfo().isAvailable())
            form.addItem(createLookupItem(settings, emailField));

        return emailField;
    }

    private static ListItem createLookupItem(final AccountSettings settings, final TextInputItem emailField) {
        return new ButtonWidget(StringTable.emailPhoneHint) {
            @Override
            protected void onAction() {
                lookupEmail(emailField);
            }
        };
    }


    /**
     * Passes the device info that buildForm checked for null and availability, and runs on the
     * default-thread executor. The receiver fires when the fetch finishes.
     */
    private static void lookupEmail(final TextInputItem emailField) {
        TokenUtils.fetchTokenAsync(BaseServiceManager.getInstance().getDeviceInfo(), TaskExecutor.getExecutor(ElementId.DEFAULT_THREAD), new Receiver<String>() {
            @Override
            public void accept(String email) {
                // A null result leaves the field's current text unchanged and only logs a warning.
                if (email != null) {
                    emailField.setText(email);
                } else {
                    Logger2.warn("Keine Emails gefunden!");
                }
            }
        });
    }
}
