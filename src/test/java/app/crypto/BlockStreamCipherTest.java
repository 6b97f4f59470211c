package app.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class BlockStreamCipherTest {

	private static BlockStreamCipher cipher(boolean rekey, int counter) {
		byte[] key = new byte[20];
		for (int i = 0; i < key.length; i++) key[i] = (byte) (i * 37 + 5);
		BlockStreamCipher c = new BlockStreamCipher();
		c.rekeyEachBlock = rekey;
		c.init(key, counter);
		return c;
	}

	/** A tile is deciphered in the pieces its stream reads, across keystream blocks of 4096. */
	@Test
	public void deciphersInPiecesWhatWasEncipheredInOne() {
		// Both modes must round-trip.
		for (boolean rekey : new boolean[] { true, false }) {
			byte[] plain = new byte[10000];
			for (int i = 0; i < plain.length; i++) plain[i] = (byte) (i % 251);
			byte[] data = plain.clone();
			BlockStreamCipher c = cipher(rekey, 7);
			c.crypt(data, 0, data.length);
			assertFalse(Arrays.equals(plain, data));
			byte[] other = plain.clone();
			// Counter 8 gives other output, so the counter changes the keystream.
			cipher(rekey, 8).crypt(other, 0, other.length);
			assertFalse(Arrays.equals(other, data));

			// Rewinds to the start of the keystream. update then undoes what crypt did.
			c.reset();
			// 999 does not divide 4096, so pieces straddle block ends. The 10000 bytes reach into
			// a third block.
			for (int from = 0; from < data.length; from += 999)
				c.update(data, from, Math.min(999, data.length - from));
			assertArrayEquals(plain, data);
		}
	}
}
