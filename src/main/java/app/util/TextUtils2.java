package app.util;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Text helpers. An instance expands keys between delimiters through resolveKey, which
 * subclasses override.
 */
public class TextUtils2 {

	/** Replaces the '@' marks in text by the params in order; marks beyond the params stay. */
	public static String substitute(String text, String[] params) {
		StringBuffer b = new StringBuffer();
		int from = 0;
		// Each param takes the next '@' after the previous one; params are not scanned again.
		// Example: "@ of @" with {"1", "5"} gives "1 of 5".
		for (int i = 0, at; i < params.length && (at = text.indexOf('@', from)) >= 0; i++) {
			b.append(text, from, at).append(params[i]);
			from = at + 1;
		}
		return b.append(text.substring(from)).toString();
	}

	public static String substituteOne(String text, String param) {
		return substitute(text, new String[] { param });
	}

	/**
	 * Splits at sep into at most max pieces (max <= 0: no limit); the last piece keeps the rest,
	 * separators included. Empty text gives no pieces.
	 */
	public static String[] splitString(String s, int sep, int max) {
		ArrayList<String> parts = new ArrayList<String>();
		// Checked first, so "" gives no pieces while "," gives two empty ones.
		if (s.length() == 0) return new String[0];
		int from = 0;
		// Example: "a,b,c" at ',' with max 2 gives "a" and "b,c"; a trailing separator gives a
		// final empty piece.
		for (int at; (max <= 0 || parts.size() < max - 1) && (at = s.indexOf(sep, from)) >= 0; from = at + 1) {
			parts.add(s.substring(from, at));
		}
		parts.add(s.substring(from));
		return parts.toArray(new String[parts.size()]);
	}

	/** Splits at the first sep: two pieces, or one if sep is missing. */
	public static String[] splitOnce(String s, char sep) {
		return splitString(s, sep, 2);
	}

	/**
	 * Splits into buf (pieces beyond its length are counted but not stored) and returns the index
	 * of the last piece.
	 */
	public static int splitCharInto(String s, char sep, String[] buf) {
		int n = 0, from = 0;
		for (int at; (at = s.indexOf(sep, from)) >= 0; from = at + 1, n++) {
			if (n < buf.length) buf[n] = s.substring(from, at);
		}
		if (n < buf.length) buf[n] = s.substring(from);
		// Example: "a;b;c" with a buffer of 2 stores "a" and "b" and returns 2, so a result of
		// buf.length or more means pieces were lost.
		return n;
	}

	public static String ensureTrailingSlash(String path) {
		return path.endsWith("/") ? path : path + "/";
	}

	public static String stripTrailingSlash(String path) {
		return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
	}

	/** "file:///sdcard/x" gives "/sdcard/x"; other text is returned as it is. */
	public static String stripFileUrl(String url) {
		return url.startsWith("file://") ? url.substring(7) : url.startsWith("file:") ? url.substring(5) : url;
	}

	/** "(1,2)" gives "1,2". */
	public static String stripParentheses(String s) {
		if (s.startsWith("(")) s = s.substring(1);
		return s.endsWith(")") ? s.substring(0, s.length() - 1) : s;
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Joins with sep only when both are non-empty; otherwise gives the non-empty one, or "". */
	public static String joinNonEmpty(String a, String b, String sep) {
		if (isNullOrEmpty(a)) return b == null ? "" : b;
		return isNullOrEmpty(b) ? a : a + sep + b;
	}

	public static String joinWithUnderscore(Object... parts) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			b.append(i > 0 ? "_" : "").append(parts[i]);
		}
		return b.toString();
	}

	public static String[] concatArrays(String[] a, String[] b) {
		String[] r = new String[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/** Fills s up to len characters with the characters of pad, in front when left is set. */
	public static String padString(String s, int len, boolean left, String pad) {
		StringBuffer b = new StringBuffer();
		// pad repeats cyclically: padString("7", 4, true, "ab") gives "aba7". Text of len
		// characters or more is returned unchanged; an empty pad throws ArithmeticException when
		// padding is needed.
		for (int i = s.length(); i < len; i++) b.append(pad.charAt(b.length() % pad.length()));
		return left ? b + s : s + b;
	}

	public static String zeroPad(int value, int width) {
		return padString(String.valueOf(value), width, true, "0");
	}

	public static String padToSixChars(String s) {
		return padString(s, 6, true, "0");
	}

	/** The text between the first start and the next end after it, or null. */
	public static String substringBetween(String s, String start, String end) {
		int a = s.indexOf(start);
		// The end is searched only after the start marker, so substringBetween("a[b]c", "[", "]")
		// gives "b".
		int e = a < 0 ? -1 : s.indexOf(end, a + start.length());
		return e < 0 ? null : s.substring(a + start.length(), e);
	}

	/** The text before the first delim (with it if withDelim), or all of s if there is none. */
	public static String substringBefore(String s, String delim, boolean withDelim) {
		int at = s.indexOf(delim);
		return at < 0 ? s : s.substring(0, withDelim ? at + delim.length() : at);
	}

	/** The text after the first delim (with it if withDelim), or null if there is none. */
	public static String substringAfter(String s, String delim, boolean withDelim) {
		return after(s, s.indexOf(delim), delim, withDelim);
	}

	public static String substringAfterLast(String s, String delim, boolean withDelim) {
		return after(s, s.lastIndexOf(delim), delim, withDelim);
	}

	private static String after(String s, int at, String delim, boolean withDelim) {
		// With withDelim the piece starts at the delimiter itself.
		return at < 0 ? null : s.substring(withDelim ? at : at + delim.length());
	}

	public static String toHexString(byte[] data) {
		StringBuffer b = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			// Masking after the shift keeps negative bytes to two lowercase digits: (byte) 0xAB
			// gives "ab".
			b.append(Character.forDigit((data[i] >> 4) & 15, 16)).append(Character.forDigit(data[i] & 15, 16));
		}
		return b.toString();
	}

	public static byte[] hexToBytes(String hex) {
		// An odd length drops the last digit.
		byte[] r = new byte[hex.length() / 2];
		for (int i = 0; i < r.length; i++) {
			r[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return r;
	}

	/** Up to eight hex digits, so "ff000000" gives an int with the top bit set. */
	public static int parseHex(String s) {
		// Parsed as a long so eight digits above 7fffffff do not overflow; the cast keeps the low
		// 32 bits, so "ffffffff" gives -1.
		return (int) Long.parseLong(s.trim(), 16);
	}

	/** Hex colour with or without a leading '#'. */
	public static int parseHexColor(String s) {
		return parseHex(s.startsWith("#") ? s.substring(1) : s);
	}

	/** 0 for null or a text that is no number. */
	public static int parseIntSafe(String s) {
		try {
			// Catching Exception also covers the NullPointerException of a null s.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean startsWithBytes(byte[] a, byte[] b, int len) {
		return regionMatches(a, 0, b, 0, len);
	}

	public static boolean regionMatches(byte[] a, int aOff, byte[] b, int bOff, int len) {
		// An empty key (a map without licence data has null bytes) matches nothing.
		if (b == null || aOff + len > a.length || bOff + len > b.length) return false;
		for (int i = 0; i < len; i++) {
			if (a[aOff + i] != b[bOff + i]) return false;
		}
		return true;
	}

	/** Rounded to digits decimals with a '.', e.g. 12.345 at 2 gives "12.35". */
	public static String formatDecimal(double value, int digits) {
		// Locale.US keeps the '.' whatever the device locale.
		return String.format(Locale.US, "%." + digits + "f", value);
	}

	/** Seconds as "h:mm". */
	public static String formatHoursMinutes(double seconds) {
		// Truncates to whole minutes: 3725 seconds gives "1:02".
		int min = (int) (seconds / 60);
		return min / 60 + ":" + zeroPad(min % 60, 2);
	}

	/** Seconds as "h:mm:ss". */
	public static String formatMinutesSeconds(int seconds) {
		// 3725 seconds gives "1:02:05".
		return formatHoursMinutes(seconds) + ":" + zeroPad(seconds % 60, 2);
	}

	/** Accents are dropped ("é" to "e"), "ß" becomes "ss", other non-ASCII characters go. */
	public static String toAsciiSafe(String s) {
		// "ß" is replaced first, as NFD does not split it into ASCII letters. NFD splits "é" into
		// "e" and a combining accent, which the filter drops; tabs and line breaks go too.
		String d = Normalizer.normalize(s.replace("\u00df", "ss"), Normalizer.Form.NFD);
		return d.replaceAll("[^\\x20-\\x7e]", "");
	}

	/** Answers a key for expandBetween; null leaves the key in the text. */
	public String resolveKey(String key) {
		// This base version resolves nothing, so expandBetween returns the text unchanged.
		return null;
	}

	/** Replaces each open-key-close run by resolveKey(key); values are not scanned again. */
	public String expandBetween(String text, char open, char close) {
		StringBuffer b = new StringBuffer();
		int from = 0;
		// Example with resolveKey mapping "n" to "5": "a{n}b{x}" gives "a5b{x}"; an open character
		// without a close after it stays as text.
		for (int a, e; (a = text.indexOf(open, from)) >= 0 && (e = text.indexOf(close, a + 1)) >= 0; from = e + 1) {
			String value = resolveKey(text.substring(a + 1, e));
			b.append(text, from, a).append(value != null ? value : text.substring(a, e + 1));
		}
		return b.append(text.substring(from)).toString();
	}

	public String expandBraces(String text) {
		return expandBetween(text, '{', '}');
	}
}
