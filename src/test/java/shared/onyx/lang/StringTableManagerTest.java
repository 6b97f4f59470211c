package shared.onyx.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import javax.microedition.midlet.MidletTestRunner;

@RunWith(MidletTestRunner.class)
public class StringTableManagerTest {

	@Test
	public void switchesTheLanguageAndFallsBackToEnglish() {
		assertEquals("Cancel", StringTable.cancel);
		assertTrue(StringTableManager.loadLanguage(StringTable.class, "it"));
		assertEquals("Interrompere", StringTable.cancel);
		assertEquals("IT", StringTable.localeCode);
		// German has no table: the texts stay as they are
		assertTrue(StringTableManager.loadLanguage(StringTable.class, "de"));
		assertEquals("Interrompere", StringTable.cancel);
		assertTrue(StringTableManager.loadLanguage(StringTable.class, "xx"));
		assertEquals("Cancel", StringTable.cancel);
		new StringTableManager.LoadStrings("es", StringTable.class, null);
		assertEquals("Cancelar", StringTable.cancel);
		assertEquals("Español", StringTable.german);
	}
}
