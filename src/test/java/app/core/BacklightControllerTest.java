package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.ui.PlatformHost;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class BacklightControllerTest {

	/** The wake locks that PlatformHost holds. */
	private static String lit() throws Exception {
		// Concatenates the names of the held locks. "" means none is held, and both held would
		// give "brightdim", so each check also proves the other lock is released.
		String held = "";
		for (String lock : new String[] { "bright", "dim" }) {
			java.lang.reflect.Field f = PlatformHost.class.getDeclaredField(lock + "Lock");
			f.setAccessible(true);
			held += ((PowerManager.WakeLock) f.get(PlatformHost.instance)).isHeld() ? lock : "";
		}
		return held;
	}

	@Test
	public void theAndroidBacklightHoldsTheScreenAtTheChosenLevel() throws Exception {
		StartApp.start();
		BacklightController light = BacklightController.create(PlatformHost.instance);
		assertTrue(light instanceof b);
		// as DisplayController2 applies the "display light" setting
		light.setLevel(100);
		light.enableBacklight();
		assertEquals("bright", lit());
		// Lowering to 50 has to move the hold from the bright lock to the dim one.
		light.setLevel(50);
		light.enableBacklight();
		assertEquals("dim", lit());
		light.disableBacklight();
		assertEquals("", lit());
	}
}
