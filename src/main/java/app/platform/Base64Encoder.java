/*
 * Implements decode by returning the bytes Base64-encoded as one line of text.
 */
package app.platform;

import android.util.Base64;

import app.util.ByteDecoder;

/**
 * @see Base64
 */
public class Base64Encoder implements ByteDecoder
{
	@Override
	public String decode(byte[] bytes)
	{
		return new String(Base64.encode(bytes, Base64.NO_WRAP));
	}

}
