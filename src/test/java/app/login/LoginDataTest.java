package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class LoginDataTest {

	/** As LoginForm keeps the login it was given and fills its fields with it next time. */
	@Test
	public void aSavedLoginIsLoadedBackAndCompleteOnlyWithBothParts() {
		StartApp.start();
		LoginData.save(new LoginData("hiker", "s3cret"));
		// Read back from the store, not from the object that was saved.
		LoginData read = LoginData.load();
		assertEquals("hiker", read.getUsername());
		assertEquals("s3cret", read.getPassword());
		assertTrue(read.isComplete());
		// Complete needs both parts: an empty password or a null username is not enough.
		assertFalse(new LoginData("hiker", "").isComplete());
		assertFalse(new LoginData(null, "s3cret").isComplete());
	}
}
