package app.color;

import app.util.TextUtils2;

public class Color {
	public int value; // packed argb, 4 bytes
	public String name;
	public boolean enabled;

	public Color (int argb, String name) {
		this(argb, name, true);
	}

	/**
	 * Bytes are emitted alpha, red, green, blue, so 0x80FF0000 gives "#" plus the hex of bytes 80
	 * FF 00 00.
	 */
	public static String formatColor (int i) {
		byte[] rgba= { (byte) ((i >> 24) & 0xFF), (byte) ((i >> 16) & 0xFF), (byte) ((i >> 8) & 0xFF),
				(byte) ((i >> 0) & 0xFF) };
		return "#" + TextUtils2.toHexString(rgba);
	}

	/**
	 * The first character is dropped unread, so the string must carry one prefix character such as
	 * '#'. An empty string throws.
	 */
	public static int parseColor (String s) {
		return TextUtils2.parseHex(s.substring(1));
	}

	public int getAlpha () {
		return (value >> 24) & 0xFF;
	}

	public int getBlue () {
		return (value >> 0) & 0xFF;
	}

	public String toHexString () {
		return formatColor(value);
	}

	public int getGreen () {
		return (value >> 8) & 0xFF;
	}

	public int getRed () {
		return (value >> 16) & 0xFF;
	}

	/**
	 * Entries are joined by ';' and each is the signed decimal value, a comma and the name, e.g.
	 * "-16777216,black".
	 */
	public void appendTo (StringBuffer buf) {
		if (buf.length() > 0) {
			buf.append(";");
		}
		buf.append(String.valueOf(value));
		buf.append(",");
		buf.append(name);
	}

	public Color (int argb, String name, boolean enabled) {
		this.value= argb;
		this.name= name;
		this.enabled= enabled;
	}

	/**
	 * Components are expected in 0..255, since larger values carry into the next byte. Example:
	 * r=1, g=2, b=3, a=0 gives 0x010203.
	 */
	public static int packColor (int r, int g, int b, int a) {
		return b + (g * 256) + (r * 256 * 256) + (a * 256 * 256 * 256);
	}

	/**
	 * Only the low 24 bits of rgb and the low 8 bits of alpha reach the result.
	 */
	public static int withAlpha (int rgb, int rgb2, int alpha) {
		return (rgb & 0xFFFFFF) + ((alpha & 0xFF) << 24);
	}
}
