package app.nms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import app.geo.Coordinate;

public class NmsRecordTest {
	/** A position message is written as the text that is sent and read back by the receiver. */
	@Test
	public void aPositionMessageIsWrittenAndReadBack() throws Exception {
		NmsRecord sent = new NmsRecord(0, "Anna", "+41791234567", "Meet here\nat five", new Coordinate(47.123456, 8.25125, 0));
		String text = sent.serialize(false, false);
		assertEquals("t=0;loc=47:07:24,8:15:04;msg=Meet here at five;", text);

		NmsRecord got = NmsRecord.fromString(text, "+41797654321");
		assertEquals(47.1233, got.getLocation().getLatitude(), 1e-4);
		assertEquals(8.2511, got.getLocation().getLongitude(), 1e-4);
		assertEquals("Meet here at five", got.getMessage());
		assertEquals("+41797654321", got.getAddress());
		assertEquals("Anna", NmsRecord.fromString(sent.serialize(true, true), null).getName());
		try {
			NmsRecord.fromString("t=x;msg=a;", null);
			fail();
		} catch (Exception expected) {
		}
	}

	/** A received position message without text is written out (as when it is saved) with an empty text. */
	@Test
	public void aPositionMessageWithoutTextIsWritten() throws Exception {
		NmsRecord got = NmsRecord.fromString("t=0;loc=47:07:24,8:15:04;", "+41797654321");
		String text = got.serialize(false, false);
		assertTrue(text, text.startsWith("t=0;loc=47:07:") && text.endsWith(";msg=;"));
	}
}
