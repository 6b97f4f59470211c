package app.util;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.platform.Base64Encoder;

@RunWith(RobolectricTestRunner.class)
public class CodecTest {

	@Test
	public void encodesAnImageForADataUrlInOneLine() {
		// as AppInitializer installs it
		Codec.setImpl(new Base64Encoder());
		byte[] image = new byte[60];
		image[0] = (byte) 0x89;
		// 0x89 followed by zeros encodes as "iQAA".
		assertEquals("iQAA", Codec.encode(image).substring(0, 4));
		// 60 bytes give 60 / 3 × 4 = 80 characters, all on one line.
		assertEquals(80, Codec.encode(image).length());
		// Two bytes are padded with one "=".
		assertEquals("aGk=", Codec.encode("hi".getBytes(StandardCharsets.US_ASCII)));
	}
}
