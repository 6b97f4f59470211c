/*
 * Wraps a Hashtable of properties with typed getters, parsing from "key=value" text and writing
 * back out. Construction, setEntry(), loadFrom() and every writer go through put() and keys(), so
 * a subclass that overrides those two controls storage and output order. Getters treat a missing
 * key as empty text and fall back to defaults, while the Required variants throw a
 * RuntimeException instead.
 */
package app.util;

import app.archive.LineReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;

import shared.onyx.lang.StringTable;

/**
 * MyHashtable (using Hashtables internally)
 * Wrapper für Hashtable, der ein Property-Array ersetzen soll
 */
public class PropertyMap2 {
	private Hashtable table;


	/**
	 * Default constructor
	 */
	public PropertyMap2() {
		table = new Hashtable();
	}

	/**
	 * Parses a map of values from a property string.
	 *
	 * @param settings the property string to parse.
	 */
	public PropertyMap2(String settings) {
		this();
		// Segments are split on ';'; blank ones are skipped, and any other segment lacking '='
		// makes setEntry() throw.
		String[] values = TextUtils2.splitString(settings, ';', 999);
		for (int i = 0; i < values.length; i++) {
			if (values[i].trim().length() > 0)
				setEntry(values[i]);
		}
	}

	public PropertyMap2(int initialCapacity) {
		table = new Hashtable(initialCapacity);
	}

	/** Parses a decimal number or a hex number prefixed with "#" or "0x". */
	private static int parseNumber(String value) {
		// Examples: "#ff" gives 255, "0x10" gives 16 and "12" gives 12; a hex value above
		// 0x7fffffff, such as "#ffffffff", throws NumberFormatException.
		if (value.startsWith("#"))
			return Integer.parseInt((value.substring(1)), 16);
		if (value.startsWith("0x"))
			return Integer.parseInt((value.substring(2)), 16);
		return Integer.parseInt(value);
	}

	/** Dumps all entries as plain text to a stream. */
	public void dump(PrintStream out) throws IOException {
		Enumeration keys = keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			out.println(key + "=" + get(key));
			// PrintStream does not throw on a write failure, so its error flag is checked after
			// every line.
			if (out.checkError())
				throw new IOException("Hash writing error!");
		}
	}

	/** Returns all entries encoded as text in the given encoding. */
	public byte[] toBytes(String encoding) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// A null encoding falls back to the platform default charset.
		OutputStreamWriter out = (encoding != null) ? new OutputStreamWriter(os, encoding) : new OutputStreamWriter(os);
		store(out);
		out.flush();
		return os.toByteArray();
	}

	/**
	 * Parses a property string in the form "key=value".
	 *
	 * @param keyAndValue AAAA=BVAL
	 */
	public void setEntry(String keyAndValue) {
		String[] keyVal = TextUtils2.splitOnce(keyAndValue, '=');
		if (keyVal.length != 2)
			throw new IllegalArgumentException("MyHashtable.setValueString(\"" + keyAndValue + "\") missing \"=\"?");

		// Only the key is trimmed; whitespace around the value is kept.
		put(keyVal[0].trim(), keyVal[1]);
	}

	public int size() {
		return table.size();
	}

	public void clear() {
		table.clear();
	}

	public boolean hasValue(String key) {
		// True only for a stored value, unlike getString(), which returns "" for a missing key.
		return get(key) != null;
	}

	public boolean containsKey(Object key) {
		return table.containsKey(key);
	}

	public Object get(Object key) {
		return table.get(key);
	}

	public boolean getBoolean(String key) {
		return getBooleanOr(key, false);
	}

	public boolean getBooleanOr(String key, boolean missingValue) {
		String val = getString(key);
		if (TextUtils2.isNullOrEmpty(val))
			return missingValue;
		else
			val = val.toLowerCase();

		// Case-insensitive: "TRUE" gives true, while "yes" or "1" give false.
		return val.equals("true");
	}

	/** Throws if the value is missing. */
	public int getIntChecked(String key) throws Exception {
		String val = getRequiredString(key);
		// A missing key throws from getRequiredString() before any parsing.
		return TextUtils2.parseHexColor(val);
	}

	public double getDouble(String key, double defaultValue) {
		String val = getString(key);
		if (val == null || val.length() == 0)
			return defaultValue;
		else {
			try {
				// Missing, empty or unparsable text all yield defaultValue.
				return Double.parseDouble(val);
			} catch (Exception e) {
				return defaultValue;
			}
		}
	}

	public int getInt(String key) {
		return getIntOr(key, 0);
	}

	public int getIntOr(String key, int defaultValue) {
		final String val = getString(key);
		if (val == null || val.length() == 0)
			return defaultValue;
		else {
			try {
				// Accepts decimal, "#" hex or "0x" hex; for example "0x1F" gives 31 and "abc"
				// gives defaultValue.
				return parseNumber(val);
			} catch (Exception e) {
				return defaultValue;
			}
		}
	}

	public int getIntRequired(String key) {
		final String val = getRequiredString(key);
		try {
			return parseNumber(val);
		} catch (Exception e) {
			// A parse failure surfaces as a RuntimeException naming the key.
			throw new RuntimeException(StringTable.VALUE + " \"" + key + "\" " + StringTable.NOT_A_NUMBER + "!");
		}
	}

	public long getLong(String key) {
		final String val = getString(key);
		if (val == null)
			return 0;
		if (val.length() == 0)
			return 0;
		else {
			try {
				// Decimal only, unlike getIntOr(): "0x10" yields 0.
				return Long.parseLong(val);
			} catch (Exception e) {
				return 0;
			}
		}
	}

	/** Gets a map of values from a property string. */
	public PropertyMap getText(String key) {
		// The raw value is cast to String, so a non-String value throws ClassCastException.
		String val = (String) get(key);
		if (val == null)
			return null;
		return new PropertyMap(val);
	}

	public String getString(String key) {
		Object val = get(key);
		if (val == null)
			return "";
		else
			return val.toString();
	}

	public String getRequiredString(String key) {
		Object val = get(key);
		if (val == null)
			throw new RuntimeException(StringTable.VALUE + " \"" + key + "\" " + StringTable.NOT_SET + "!");
		else
			return val.toString();
	}

	public String toAttributeString() {
		StringBuffer th = new StringBuffer();
		Enumeration keys = keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			if (th.length() > 0)
				th.append(" ");
			// Example: entries a=1 and b=x give a="1" b="x".
			th.append(key + "=\"" + get(key) + "\"");
		}
		return th.toString();
	}

	public Set keySet() {
		return table.keySet();
	}

	public Enumeration keys() {
		return table.keys();
	}

	public PropertyMap2 load(InputStream stream) {
		load(stream, null);
		return this;
	}

	public void load(InputStream stream, ObjectList<String> existList) {
		try {
			// ISO-8859-1 is a charset every Java platform must support; the checked exception is
			// still rethrown unchecked.
			loadFrom(new InputStreamReader(stream, "ISO-8859-1"), existList);
		} catch (UnsupportedEncodingException ex) {
			throw sneakyThrow(ex);
		}
	}

	@Override
	public String toString() {
		StringBuffer th = new StringBuffer();
		Enumeration keys = keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			// Each entry becomes CRLF, key=value, then ';', so the output begins with a line
			// break.
			th.append("\r\n" + key + "=" + get(key) + ";");
		}
		return th.toString();
	}

	public void loadFrom(InputStreamReader reader, ObjectList<String> existList) {
		LineReader l = new LineReader(reader);
		while (true) {
			String[] keyVal = l.readEntry();
			if (keyVal == null)
				break;
			// existList receives every key read, in order, including repeated ones.
			if (existList != null)
				existList.addItem(keyVal[0]);
			put(keyVal[0], keyVal[1]);
		}
	}

	public Object put(Object key, Object val) {
		// Hashtable rejects a null key or value with NullPointerException.
		return (table.put(key, val));
	}

	public void putString(String key, String val) {
		put(key, val);
	}

	public Object remove(Object k) {
		return table.remove(k);
	}

	public void store(OutputStreamWriter out) throws IOException {
		Enumeration keys = keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			String line = key + "=" + get(key);
			out.write(line, 0, line.length());
			// One key=value line per entry, each ended by CRLF, in keys() order.
			out.write("\r\n", 0, 2);
		}
	}

	/** Rethrows a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the checked exception escapes unchecked; the
		// RuntimeException return type lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
