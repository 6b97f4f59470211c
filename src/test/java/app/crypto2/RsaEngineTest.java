package app.crypto2;

import static org.junit.Assert.assertArrayEquals;

import java.math.BigInteger;

import org.junit.Test;

import app.crypto.params.RsaKeyParameters;

public class RsaEngineTest {
	/** The textbook key n = 61 * 53, e = 17, d = 2753: 65 enciphers to 2790, a two-byte block. */
	@Test
	public void enciphersToModulusLengthAndBack() {
		BigInteger n = BigInteger.valueOf(3233);
		RsaEngine rsa = new RsaEngine();
		rsa.init(true, new RsaKeyParameters(false, n, BigInteger.valueOf(17)));
		byte[] c = rsa.processBlock(new byte[] { 65 }, 0, 1);
		// 65^17 mod 3233 = 2790 = 0x0AE6, two bytes, as is the modulus 3233 = 0x0CA1.
		assertArrayEquals(new byte[] { 0x0A, (byte) 0xE6 }, c);
		rsa.init(false, new RsaKeyParameters(true, n, BigInteger.valueOf(2753)));
		// 2790^2753 mod 3233 = 65.
		assertArrayEquals(new byte[] { 65 }, rsa.processBlock(c, 0, c.length));
	}
}
