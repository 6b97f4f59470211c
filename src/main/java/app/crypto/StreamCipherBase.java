package app.crypto;

public class StreamCipherBase {
	/**
	 * init needs a key of at most 20 bytes, and positions past the key keep their old values.
	 */
	private byte[] keystream= new byte[20];
	private int position= 0;
	private int startOffset= 0;

	public byte[] expected= null;
	

	public boolean verify(byte[] expectedBytes) {
		return (expected != null && expectedBytes != null) ? expected.equals(expectedBytes) : false;
	}

	public void update (byte[] buf, int from, int to) {
		this.crypt(buf, from, to);
	}
	
	public void crypt(byte[] buf_param, int from, int length) {
		final byte[] buf= buf_param;
		// The end is clamped to buf.length, and the position wraps modulo 20.
		final int to= from + length > buf.length ? buf.length : from + length;
		for (int i= from; i < to; ++i) {
			buf[i]= (byte) (buf[i] ^ keystream[position]);
			position= (position + 1) % keystream.length;
		}
	}

	public void init(byte[] key, int offset) {
		for (int i= 0; i < key.length; i++) {
			keystream[i]= (byte) ((i + offset) ^ key[i]);
		}
		startOffset= offset;
		reset();
	}
	
	public void reset() {
		// Starts at offset+10 modulo 20, e.g. offset 15 gives 5.
		position= (startOffset+10) % keystream.length;
	}
}
