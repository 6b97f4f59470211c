package app.crypto3;

import java.io.IOException;

import app.archive.LimitedInputStream;
import app.crypto.StreamCipherBase;
import lombok.SneakyThrows;

/**
 * Tile stream that deciphers what it reads with the key its CipherState gets; without a licence
 * for the content it has no key and reading fails.
 */
public class DecipheringInputStream extends LimitedInputStream {
	private final CipherState state;
	private StreamCipherBase cipher;

	public DecipheringInputStream(int mode, byte[] key, int keyId, int remoteKeyNr, CipherState state) {
		// The given state is reused only when all four values match; otherwise a new one keys its
		// own cipher.
		this.state = state != null && state.matches(mode, key, keyId, remoteKeyNr) ? state : new CipherState(mode, key, keyId, remoteKeyNr);
	}

	private StreamCipherBase cipher() throws IOException {
		// Fetched on the first read, not in the constructor, so making the stream needs no
		// licence.
		if (cipher == null) {
			try {
				cipher = state.open();
			} catch (Exception e) {
				throw new IOException("No key for the content: " + e);
			}
			if (cipher == null) {
				throw new IOException("No licence for the content");
			}
		}
		return cipher;
	}

	@Override
	public int read() throws IOException {
		StreamCipherBase c = cipher();
		int b = super.read();
		if (b < 0) {
			return b;
		}
		// One byte is deciphered in place so the key stream advances with the read position.
		byte[] one = { (byte) b };
		c.crypt(one, 0, 1);
		return one[0] & 0xff;
	}

	@Override
	@SneakyThrows
	public int read(byte[] b, int off, int len) {
		StreamCipherBase c = cipher();
		int n = super.read(b, off, len);
		// Only the bytes actually read are deciphered; at end of stream (-1) or for 0 nothing is.
		if (n > 0) {
			c.crypt(b, off, n);
		}
		return n;
	}
}
