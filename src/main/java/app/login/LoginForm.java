/*
 * Shows a dialog with username and password fields prefilled from the stored LoginData, or with
 * empty strings when none is saved. The ok command saves the entered values and hands them to
 * onResult; any other command, or a failed save, hands null instead, so subclasses supply onResult
 * to receive the outcome.
 */
package app.login;

import app.ui.ActionDialog;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.TextInputItem;
import app.ui.WidgetContract;
import app.ui2.DisplayController2;
import app.util.Logger2;
import shared.onyx.lang.StringTable;

public class LoginForm extends ActionDialog implements ActionListener {
	public static ActionLabel okCommand = new ActionLabel(StringTable.save, 4, 2);

	private WidgetContract previousDisplay;
	private TextInputItem userField;
	private TextInputItem passwordField;

	public LoginForm() {
		super("Anmeldung");

		LoginData loginData = LoginData.load();
		if (loginData == null)
			loginData = new LoginData("", "");

		addCommand(DisplayController2.titleStyle);
		addCommand(okCommand);
		setCommandListener(this);

		userField = new TextInputItem("Benutzername", loginData.getUsername(), 50, 1);
		addItem(userField);
		passwordField = new TextInputItem("Passwort", loginData.getPassword(), 50, 129);
		addItem(passwordField);
	}

	public void activate() {
		previousDisplay = DisplayController2.getScreen().getActiveScreen();
		DisplayController2.getScreen().setCurrent(this);
	}

	public void onItemAction(ActionLabel c, WidgetContract d) {
		if (c == okCommand) {
			try {
				LoginData loginData = new LoginData(userField.getEditText(), passwordField.getEditText());
				LoginData.save(loginData);
				onResult(loginData);
			} catch(Exception ex) {
				Logger2.error("#Storing LoginData failed!", ex);
				onResult(null);
			}
		} else {
			onResult(null);
		}

	}

	/**
	 * Receives the saved data or null; this base version raises a NullPointerException through
	 * throw null.
	 */
	protected void onResult(LoginData loginData) {
		// must be overridden
		throw null;
	}
}
