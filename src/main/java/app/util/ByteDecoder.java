package app.util;

/**
 * Turns bytes into text; the platform supplies the implementation (see Codec.setImpl).
 */
public interface ByteDecoder {
	/**
	 * The charset is left to the implementation.
	 */
	String decode(byte[] bytes);
}
