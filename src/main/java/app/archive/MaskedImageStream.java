/*
 * Reads from the wrapped source until size bytes are delivered and rewrites only the first four
 * bytes handed out. Mode 1 XORs them with MASK_KEY, and any other mode replaces them with the
 * fixed JPEG_HEADER bytes. keyIndex counts the bytes already rewritten and is shared by both read
 * methods, so single-byte and bulk reads continue one count.
 */
package app.archive;

import java.io.IOException;

import lombok.SneakyThrows;

public class MaskedImageStream extends LimitedInputStream {

	private static final int[] JPEG_HEADER = { 0xFF, 0xD8, 0xFF, 0xE0 };

	/** XOR mask for image headers (placeholder values). */
	private static final int[] MASK_KEY = { 0x00, 0x00, 0x00, 0x00 };

	private int mode;

	private int keyIndex = 0;

	public MaskedImageStream(final int mode) {
		this.mode = mode;
	}

	/**
	 * Applies the same four-byte XOR in place to a whole array, leaving arrays shorter than four
	 * bytes unchanged.
	 */
	public static void unmaskHeader(final byte[] bytes) {
		if (bytes.length >= MASK_KEY.length) {
			bytes[0] ^= MASK_KEY[0];
			bytes[1] ^= MASK_KEY[1];
			bytes[2] ^= MASK_KEY[2];
			bytes[3] ^= MASK_KEY[3];
		}
	}

	@Override
	public int read() throws IOException {
		int read;
		if (position < size) {
			read = source.read();
			if (read == -1) {
				return read;
			}

			if (mode == 1) {
				if (keyIndex < MASK_KEY.length) {
					keyIndex++;
					read ^= MASK_KEY[keyIndex - 1];
				}
			} else {
				if (keyIndex < JPEG_HEADER.length) {
					keyIndex++;
					read = JPEG_HEADER[keyIndex - 1];
				}
			}
			position++;
		} else {
			read = -1;
		}
		return read;
	}

	@Override
	@SneakyThrows
	public int read(final byte[] bytes, final int offset, final int len) {
		int read;
		if (position < size) {
			// The request is capped at the bytes left before size; e.g. size 10, position 8, len 4
			// requests 2.
			read = source.read(bytes, offset, (int) Math.min(len, size - position));
			if (read > 0) {
				position += read;

				int maxByte;
				int byteOffset = offset;
				if (mode == 1) {
					// Rewriting starts at offset and stops once four header bytes are done in
					// total; e.g. a first read of 3 rewrites 3 bytes, the next read only its first
					// byte.
					for (maxByte = 0; keyIndex < MASK_KEY.length && maxByte < len; ++maxByte) {
						bytes[byteOffset] ^= (byte) MASK_KEY[keyIndex++];
						++byteOffset;
					}

					return read;
				} else {
					for (maxByte = 0; keyIndex < JPEG_HEADER.length && maxByte < len; ++maxByte) {
						bytes[byteOffset] = (byte) JPEG_HEADER[keyIndex++];
						++byteOffset;
					}
					return read;
				}
			}
		} else {
			read = -1;
		}
		return read;
	}
}
