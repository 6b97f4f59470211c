package shared.onyx.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletTestRunner.class)
public class StringTableManagerTest {

	@Test
	public void switchesTheLanguageAndFallsBackToEnglish() {
		// StringTable's fields are static and shared. This needs English before any load, and each
		// later step depends on the one before.
		assertEquals("Cancel", StringTable.cancel);
		assertTrue(StringTableManager.loadLanguage(StringTable.class, "it"));
		assertEquals("Interrompere", StringTable.cancel);
		assertEquals("IT", StringTable.localeCode);
		// German has no table: the texts stay as they are
		assertTrue(StringTableManager.loadLanguage(StringTable.class, "de"));
		assertEquals("Interrompere", StringTable.cancel);
		// Creating LoadStrings loads the table by itself.
		new StringTableManager.LoadStrings("es", StringTable.class, null);
		assertEquals("Cancelar", StringTable.cancel);
		assertEquals("Español", StringTable.german);
		// a language without a table gets the English texts
		assertTrue(StringTableManager.loadLanguage(StringTable.class, "xx"));
		assertEquals("Cancel", StringTable.cancel);
		// a name that no table gives a text to stays without text
		assertEquals("", StringTable.G0);
	}
}
