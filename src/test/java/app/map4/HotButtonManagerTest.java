package app.map4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.menu.AbstractMenuItem;
import app.menu.KeyValuePair;
import app.menu.Level;
import app.menu.MenuLookup;
import app.util.Filter;
import app.util.MenuItem2;
import app.util.Session;
import fendelor.apps.common.AppContext;

@RunWith(MidletTestRunner.class)
public class HotButtonManagerTest {

	/**
	 * A command for the item at LOW level, whose invoke does nothing.
	 */
	static Session command(MenuItem2 item) {
		return new AbstractMenuItem(item, Level.LOW) {
			public Object invoke(KeyValuePair request, Session session) {
				return null;
			}
		};
	}

	@Test
	public void aMapShortcutKeepsTheLevelItIsGivenAcrossAStart() throws Exception {
		MapTileTest.start();
		Filter buttons = AppContext.getApp().getTrackStorage();
		int count = buttons.getChildren().length;
		// the start registers the map shortcuts, found by their menu item as the map command form does
		Session shortcut = MenuLookup.findItemByHelp(buttons, MenuItem2.openMap1Item);
		assertNotNull(shortcut);
		assertSame(Level.LOW, shortcut.getConnection());
		// Stores MEDIUM for the shortcut; the new manager below must read it back rather than take
		// the command's LOW.
		buttons.register(shortcut, Level.MEDIUM);
		// a new bar (the next start) gives the same shortcut the stored level
		HotButtonManager next = new HotButtonManager(new app.ui2.MenuGroup());
		Session again = next.handle(command(MenuItem2.openMap1Item));
		assertEquals(Level.MEDIUM, again.getConnection());
		// a command handled under a key already held replaces the earlier one
		Session other = buttons.handle(command(MenuItem2.openMap1Item));
		// Same number of children: the command replaced the held shortcut rather than adding one,
		// and kept its MEDIUM level.
		assertEquals(count, buttons.getChildren().length);
		assertSame(other, MenuLookup.findItemByHelp(buttons, MenuItem2.openMap1Item));
		assertEquals(Level.MEDIUM, other.getConnection());
	}
}
