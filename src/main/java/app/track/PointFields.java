/*
 * Holds the semicolon-separated annotation items of a track point and the flags derived from them.
 * Items come from a string or a stream; each item is unescaped, with "\n" becoming a newline and
 * "\x" becoming ';'. Two flag bits are set: 1 when the only item is START or END, and 2 when item
 * 0 starts with "#CMD". toString escapes the items again and joins them with ';', which is the
 * form readFrom and create split. Item 2 holds a category index, which getIndex parses and
 * setIndex writes.
 */
package app.track;

import java.io.DataInputStream;
import java.io.IOException;

import app.poi.model.PoiCategoryRegistry;
import app.util.TextUtils2;

public class PointFields {
	/**
	 * TrackPoint's constructors store their category argument here when fields exist.
	 */
	public String name;

	/**
	 * Bit 1 marks a lone START or END item, and bit 2 marks a "#CMD" command; TrackPoint's flag
	 * checks read these bits.
	 */
	public int flags;
	public TrackWaypoint kind;
	/* Additional info stored along with track point.
	 * Entry 0: text entry
	 * Entry 1: description
	 * Entry 2: category index
	 */
	public String[] items;

	public PointFields(String[] items) {
		this(items, 0);
	}

	public PointFields(String[] items, int start) {
		this(items, items.length, start);
	}

	public PointFields(String[] items, int end, int start) {
		this.items = null;
		this.flags = 0;
		this.items = new String[end - start];
		for (int i = start; i < end; i++) {
			this.items[i - start] = unescape(items[i]);
		}
		// Example: a single item "START" sets bit 1, but "START;x" does not, because it has two
		// items.
		if ((this.items.length == 1)
				&& ((this.items[0].equals("START")) || (this.items[0]
						.equals("END")))) {
			this.flags |= 1;
		}
		if (this.items[0].startsWith("#CMD")) {
			this.flags |= 2;
		}
	}

	public PointFields(String item) {
		this(new String[] { item }, 0);
	}

	/**
	 * Builds "docs;label;id" in the item order getLabel and getIndex read, with null text written
	 * as empty strings; the parts are not escaped here.
	 */
	public static String combine(String docs, String label, PoiCategoryRegistry.Category cat) {
		return nonNull(docs) + ";" + nonNull(label) + ";" + cat.getId();
	}

	/**
	 * Reads one modified-UTF string; an empty string yields null rather than an object with no
	 * items.
	 */
	static PointFields readFrom(DataInputStream input) throws IOException {
		String fields = input.readUTF();
		if ((fields != null) && (fields.length() > 0)) {
			return create(TextUtils2.splitString(fields, ';', -1), 0);
		}
		return null;
	}

	static PointFields create(String[] items, int start) {
		return (items == null) || (items.length - start <= 0) ? null
				: new PointFields(items, start);
	}

	static PointFields createRange(String[] items, int end, int start) {
		return (items == null) || (end - start <= 0) ? null : new PointFields(
				items, end, start);
	}

	public static PointFields of(String fields) {
		return new PointFields(fields);
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * The loop stops before the last char, and a backslash consumes the char after it. "a\x" gives
	 * "a;" because the escape consumes the final 'x', so i ends past last and nothing more is
	 * appended. For "ab" the loop ends at i == last and appends 'b'. Other escapes such as "\t"
	 * are kept as written, and "" returns "".
	 */
	private static String unescape(String text) {
		StringBuffer buf = new StringBuffer();
		int last = text.length() - 1;
		int i = 0;
		for (; i < last; i++) {
			char c = text.charAt(i);
			if (c == '\\') {
				c = text.charAt(++i);
				switch (c) {
				case 'n':
					buf.append('\n');
					break;
				case 'x':
					buf.append(';');
					break;
				default:
					buf.append('\\');
					buf.append(c);
				}
			} else {
				buf.append(c);
			}
		}
		if (i == last) {
			buf.append(text.charAt(last));
		}
		return buf.toString();
	}

	/**
	 * Only ';' and newline are rewritten; backslashes are written unchanged.
	 */
	private static String escape(String text) {
		StringBuffer buf = new StringBuffer();
		int last = text.length();
		for (int i = 0; i < last; i++) {
			char c = text.charAt(i);
			switch (c) {
			case ';':
				buf.append("\\x");
				break;
			case '\n':
				buf.append("\\n");
				break;
			default:
				buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * An index outside the current items throws, so setIndex needs at least three items.
	 */
	private void setItem(int num, String value) {
		if ((num < 0) || (num >= this.items.length)) {
			throw new RuntimeException("Item Nr out of bounds " + num
					+ " length: " + this.items.length);
		}
		this.items[num] = value;
	}

	/**
	 * A missing, empty or non-numeric item 2 falls back to the registry's waypoint category id;
	 * "a;b;x", for example, yields that id.
	 */
	public int getIndex() {
		String itemValue = getItem(2);
		try {
			if ((itemValue != null) && (itemValue.length() > 0)) {
				return Integer.valueOf(itemValue).intValue();
			}
		} catch (Exception e) {
		}
		return PoiCategoryRegistry.getInstance().waypoint.getId();
	}

	/**
	 * Returns null past the end; a negative index is not checked here.
	 */
	public String getItem(int index) {
		if (index >= this.items.length) {
			return null;
		}
		return this.items[index];
	}

	public int getSize() {
		return this.items.length;
	}

	public String getExtra() {
		return getItem(3);
	}

	/**
	 * A single item serves as its own label; otherwise item 1 is the label.
	 */
	public String getLabel() {
		return getItem(this.items.length == 1 ? 0 : 1);
	}

	public void setIndex(int waypointCategory) {
		setItem(2, String.valueOf(waypointCategory));
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		int last = getSize();
		for (int i = 0; i < last; i++) {
			if (i != 0) {
				buf.append(";");
			}
			buf.append(escape(getItem(i)));
		}
		return buf.toString();
	}
}
