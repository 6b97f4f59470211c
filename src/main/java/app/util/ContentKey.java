package app.util;

/**
 * Id bytes of licensed content (a map's ContentId, a node of the licence tree); written as hex.
 */
public class ContentKey {
	public byte[] bytes;

	public ContentKey(byte[] bytes) {
		this.bytes = bytes;
	}

	/**
	 * Odd-length hex drops its last digit; a non-hex pair throws NumberFormatException.
	 */
	public ContentKey(String hex) {
		this(TextUtils2.hexToBytes(hex));
	}

	public boolean isEmpty() {
		return bytes == null || bytes.length == 0;
	}

	@Override
	public String toString() {
		return bytes == null ? "" : TextUtils2.toHexString(bytes);
	}
}
