package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextNormalizerTest {

	@Test
	public void findsTheSamePlaceUnderAnotherSpelling() {
		assertEquals(1.0, TextNormalizer.similarity("Gasthof Krone", "Gasthaus Krone"), 0);
		assertEquals(1.0, TextNormalizer.similarity("Bad Tölz (Globus)", "Bad-Tölz"), 0);
		// One of four letters differs: 3 / 4 = 0.75.
		assertEquals(0.75, TextNormalizer.similarity("Mano", "Maro"), 1e-9);
		assertEquals("pat tölts", TextNormalizer.normalize("Bad Tölz"));
		assertEquals("(alm)", TextNormalizer.normalize("(Hütte)"));
	}

	@Test
	public void scoresMissingAndCodedNames() {
		assertEquals(1.0, TextNormalizer.similarity(null, null), 0);
		assertEquals(0.0, TextNormalizer.similarity(null, "Alm"), 0);
		// Names in braces score 0, even against themselves.
		assertEquals(0.0, TextNormalizer.similarity("{o12}", "{o12}"), 0);
	}
}
