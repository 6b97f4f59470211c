package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import account.auth.AccountService;
import app.core.PropertyManager;
import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.StartApp;
import fendelor.authentication.dto.AccountSettings;
import k.a.service.BaseServiceManager;
import shared.onyx.web.ResponseException;
import shared.onyx.web.UserCredentials;

@RunWith(MidletTestRunner.class)
public class AccountStandInTest {

	private static AccountSettings account(String user, String password) {
		AccountSettings s = new AccountSettings();
		s.setCredentials(new UserCredentials(user, password));
		return s;
	}

	private static AccountSettings stored() throws Exception {
		return new AccountManagerImpl(PropertyManager.getInstance()).loadSettings();
	}

	@Test
	public void aLoginAgainstTheStandInStoresTheAccountAndAWrongPasswordIsRefused() throws Exception {
		StartApp.start();
		AccountService accounts = AppContext.getApp().getLocationProvider();
		// the licence code reads the same account
		assertSame(accounts, BaseServiceManager.getInstance().getDeviceInfo());
		String email = "walker" + System.nanoTime() + "@example.org";
		final boolean[] created = new boolean[1];
		// An empty password creates the account; the server then mails a password.
		accounts.changePassword(account(email, ""), () -> created[0] = true);
		// Polls for up to 100 × 50 ms = 5 s, running the main looper so the callback can fire.
		for (int i = 0; i < 100 && !created[0]; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// Null if the account was not created within the polling time.
		String password = StartApp.server.mailedPassword(email);

		try {
			// A wrong password makes saveSettings throw, and nothing is stored.
			accounts.saveSettings(account(email, password + "x"), false);
			fail();
		} catch (ResponseException refused) {
		}
		assertNull(stored().getCredentials());

		accounts.saveSettings(account(email, password), false);
		assertEquals(email, stored().getCredentials().getUsername());
		// A successful login stores offline mode as on, though the settings passed in did not set
		// it.
		assertTrue(stored().isOfflineMode());

		// the logout stores no credentials
		AccountSettings out = new AccountSettings();
		// Empty credentials fail isValid and so count as a logout.
		out.setCredentials(new UserCredentials());
		accounts.saveSettings(out, false);
		assertNull(stored().getCredentials());
		assertEquals(0, ((AccountManagerImpl) accounts).getTokens().size());
	}
}
