package account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Dialog;
import android.widget.TextView;

import app.account.AccountManagerImpl;
import app.core.PropertyManager;
import app.license.ui.LicenseListScreen;
import app.map4.MapMenuTest;
import app.map4.MapView;
import app.property.PropertyScreen;
import app.property.PropertyWidgets;
import app.ui.ActionDialog;
import app.ui.ListScreen;
import app.ui.TextButton;
import app.ui.TextInputItem;
import app.ui2.DisplayController2;
import app.util.MenuItem2;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartApp;
import fendelor.authentication.dto.AccountSettings;
import shared.onyx.lang.StringTable;
import onyx.microedition.lcdui.ButtonRow;
import shared.onyx.microedition.lcdui.ActionWidget;
import shared.onyx.microedition.lcdui.WeightedItem;

@RunWith(MidletTestRunner.class)
public class AccountScreenTest {

	/**
	 * Fails with a ClassCastException if the newest dialog is not an ActionDialog.
	 */
	static ActionDialog shown() {
		return (ActionDialog) ShadowDialog.getLatestDialog();
	}

	static void type(ActionDialog form, String text) {
		// Only the first text field of the form is filled.
		for (int i = 0; i < form.itemCount(); i++)
			if (form.getItem2(i) instanceof TextInputItem) {
				((TextInputItem) form.getItem2(i)).setText(text);
				return;
			}
		throw new AssertionError("no field");
	}

	/** A tap on the form's button with the text; the account calls run in the background. */
	public static void tap(ActionDialog form, String text) throws Exception {
		java.util.List<Object> items = new java.util.ArrayList<>();
		// Buttons inside a ButtonRow are flattened so they are found beside the form's plain
		// items.
		for (int i = 0; i < form.itemCount(); i++)
			if (form.getItem2(i) instanceof ButtonRow)
				for (WeightedItem w : ((ButtonRow) form.getItem2(i)).items)
					items.add(w.item);
			else
				items.add(form.getItem2(i));
		for (Object item : items)
			if (item instanceof ActionWidget && text.equals(((TextView) ((TextButton) item).getContentView()).getText().toString())) {
				((ActionWidget) item).onCommand(ListScreen.SELECT_COMMAND, null);
				// The pause lets the background call post its result before the main looper runs
				// it.
				Thread.sleep(300);
				ShadowLooper.idleMainLooper();
				return;
			}
		throw new AssertionError("no button " + text);
	}

	static AccountSettings stored() throws Exception {
		return new AccountManagerImpl(PropertyManager.getInstance()).loadSettings();
	}

	/** The warning that the app shows in a dialog. */
	static String message() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Gives "" for any other dialog, so callers can wait on a length above 0.
		return d instanceof android.app.AlertDialog ? org.robolectric.Shadows.shadowOf((android.app.AlertDialog) d).getMessage().toString() : "";
	}

	@Test
	public void anAccountIsCreatedSignedInToChangedAndSignedOutFromTheSettings() throws Exception {
		NavBrowser nav = StartApp.start();
		MapMenuTest.tapMenuRow((MapView) nav.getMapControl(), MenuItem2.propItem);
		MapMenuTest.waitFor(() -> DisplayController2.getScreen().getActiveScreen() instanceof PropertyScreen);
		PropertyScreen settings = (PropertyScreen) DisplayController2.getScreen().getActiveScreen();
		// The action is found by its class's simple name.
		for (int i = 0; i < settings.size(); i++)
			if (settings.getItem(i).data.getClass().getSimpleName().equals("ShowSettingsAction"))
				PropertyWidgets.runAction(settings.getItem(i), null);
		ActionDialog account = shown();
		assertTrue(account instanceof AccountSettingsScreen);

		// Continuing with an empty field must give the email warning.
		tap(account, StringTable.continueLabel);
		assertEquals(StringTable.enterEmail, message());

		// nanoTime makes the address new on every run, so the account does not exist on the server
		// yet.
		String email = "walker" + System.nanoTime() + "@example.org";
		type(account, email);
		tap(account, StringTable.createAccount);
		// The first tap opens a confirmation dialog; this tap confirms it.
		tap(shown(), StringTable.createAccount);
		// Creation runs in the background, so wait until the server has mailed the password.
		MapMenuTest.waitFor(() -> StartApp.server.mailedPassword(email) != null);
		String mailed = StartApp.server.mailedPassword(email);

		tap(account, StringTable.continueLabel);
		ActionDialog password = shown();
		assertTrue(password instanceof SettingsFormScreen);
		tap(password, StringTable.login);
		assertEquals(StringTable.enterPassword, message());
		// forgotten: the server mails another one
		tap(password, StringTable.passwordForgot);
		// Wait until the mailed password differs from the first one.
		MapMenuTest.waitFor(() -> !mailed.equals(StartApp.server.mailedPassword(email)));
		type(password, mailed);
		// Kept so the wait below can tell a new dialog from this one.
		Dialog warned = ShadowDialog.getLatestDialog();
		tap(password, StringTable.login);
		// the old password is refused
		MapMenuTest.waitFor(() -> ShadowDialog.getLatestDialog() != warned && message().length() > 0);
		// A refused login stores no credentials.
		assertNull(stored().getCredentials());

		tap(account, StringTable.continueLabel);
		// The password mailed most recently.
		type(shown(), StartApp.server.mailedPassword(email));
		tap(shown(), StringTable.login);
		MapMenuTest.waitFor(() -> stored().getCredentials() != null);
		assertEquals(email, stored().getCredentials().getUsername());
		// then the account's licences are asked for: the server grants it none, so no list opens
		MapMenuTest.waitFor(() -> StartApp.server.asked.stream().anyMatch(p -> p.startsWith("geoapp2/api/license/")));
		// After the licence request, the answer needs time to reach the main thread before
		// checking that no list opened.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertFalse(DisplayController2.getScreen().getActiveScreen() instanceof LicenseListScreen);

		// the account's own page: sync now, a new password, then sign out
		for (int i = 0; i < account.itemCount(); i++)
			if (account.getItem2(i) instanceof shared.onyx.microedition.lcdui.CheckBoxItem)
				((shared.onyx.microedition.lcdui.CheckBoxItem) account.getItem2(i)).setChecked(true);
		// The label of the advanced section's toggle starts with this sign and a space.
		tap(account, "\u25bc " + StringTable.advanced);
		tap(account, StringTable.syncNow);
		MapMenuTest.waitFor(() -> stored().isSyncEnabled());
		tap(account, StringTable.changePassword);
		type(shown(), "walk;on");
		tap(shown(), StringTable.changePassword);
		// The server records a changed password the same way as a mailed one.
		MapMenuTest.waitFor(() -> "walk;on".equals(StartApp.server.mailedPassword(email)));
		tap(account, StringTable.logout);
		MapMenuTest.waitFor(() -> stored().getCredentials() == null);
		// Signing out leaves the account's password on the server.
		assertNotEquals(null, StartApp.server.mailedPassword(email));
	}
}
