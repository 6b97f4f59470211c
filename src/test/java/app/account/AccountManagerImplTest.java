package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.core.PropertyManager;
import fendelor.apps.navBrowser.StartApp;
import fendelor.authentication.dto.AccountSettings;
import shared.onyx.web.UserCredentials;

@RunWith(MidletTestRunner.class)
public class AccountManagerImplTest {

	@Test
	public void aSavedAccountIsReadBackAndSigningOutClearsIt() throws Exception {
		StartApp.start();
		AccountSettings s = new AccountSettings();
		s.setCredentials(new UserCredentials("hiker@example.org", "pw;1"));
		// signed in before, so the save makes no login call
		s.setOfflineMode(true);
		s.setSyncEnabled(false);
		new AccountManagerImpl(PropertyManager.getInstance()).saveSettings(s, false);

		// A new instance, so the values come from the stored properties, not from memory.
		AccountManagerImpl next = new AccountManagerImpl(PropertyManager.getInstance());
		AccountSettings read = next.loadSettings();
		assertEquals("hiker@example.org", read.getCredentials().getUsername());
		assertEquals("pw;1", read.getCredentials().getPassword());
		assertTrue(read.isOfflineMode());
		assertFalse(read.isSyncEnabled());
		// One token for the one stored account.
		assertEquals(1, next.getTokens().size());

		// without credentials the account is stored signed out
		AccountSettings out = new AccountSettings();
		out.setOfflineMode(true);
		next.saveSettings(out, false);
		AccountManagerImpl after = new AccountManagerImpl(PropertyManager.getInstance());
		assertNull(after.loadSettings().getCredentials());
		// Offline mode was set, but without credentials it is not kept.
		assertFalse(after.loadSettings().isOfflineMode());
		// Signing out also removes the token.
		assertEquals(0, after.getTokens().size());
	}
}
