package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ValueConverterTest {
	@Test
	public void convertsToIntegerAndDoubleOnly() throws Exception {
		Integer i = ValueConverter.convert("42", Integer.class);
		Double d = ValueConverter.convert("2.5", Double.class);
		assertEquals(Integer.valueOf(42), i);
		assertEquals(2.5, d, 0.0);
		try {
			ValueConverter.convert("1", Long.class);
			fail("no converter for Long");
		} catch (Exception expected) {
			// The message holds Class.toString() of the type asked for, so it reads "class
			// java.lang.Long".
			assertEquals("No converter found for type \"class java.lang.Long\"!", expected.getMessage());
		}
	}
}
