package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class MainMenuTest {

	/** Each start in one process lists the plugins' info menu items once. */
	@Test
	public void aNewStartListsThePluginItemsOnce() throws Exception {
		StartApp.start();
		int items = MainMenu.getExtensionManager().size2();
		StartApp.start();
		assertTrue(items > 0);
		assertEquals(items, MainMenu.getExtensionManager().size2());
	}
}
