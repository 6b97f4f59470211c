package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {

	@Test
	public void tellsAnUpdateFromABugfixRelease() {
		Version installed = new Version("0.16.10");
		assertEquals(16, installed.masterVersion);
		assertEquals(10, installed.bugfixVersion);
		assertFalse(new Version("0.16.11").masterChanged(installed));
		assertTrue(new Version("0.16.11").bugfixChanged(installed));
		assertTrue(new Version("0.17.10").bugfixChanged(installed));
		assertFalse(new Version("0.16.10").bugfixChanged(installed));
		assertEquals(12, new Version("1.2").masterVersion);
		// no stored version counts as a first run
		assertEquals(0, new Version(null).masterVersion);
	}
}
