/*
 * Static facade that forwards encode to the ByteDecoder installed by setImpl, which must be called
 * first.
 */
package app.util;

public final class Codec {

	private static ByteDecoder impl;

	public static String encode(byte[] bytes) {
		return impl.decode(bytes);
	}

	public static void setImpl(ByteDecoder aimpl) {
		Codec.impl = aimpl;
	}

}
