/*
 * A geographic coordinate extended with a time in seconds, a cadence, an altitude2 value, a screen
 * position and optional PointFields annotations. Points are read from a binary stream, parsed from
 * the text form "(lat,lon[,alt[,time[,cadence]]])" followed by ';'-separated fields, or copied
 * from another coordinate; format writes the text form back. The PointFields flags identify
 * recorder commands such as new-segment and new-track markers (bit 2) and START/END points (bit
 * 1). The string constructor parses through one static five-slot buffer that every instance
 * shares.
 */
package app.track;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;

import app.geo.Coordinate;
import app.util.MathUtil;
import app.util.TextUtils2;

import shared.onyx.lang.StringTable;

public class TrackPoint extends app.geo.Coordinate {
	/**
	 * Shared by every call of the string constructor, which overwrites it on each parse.
	 */
	private static String[] splitBuffer = new String[5];

	/**
	 * Annotation fields of the point, or null.
	 * 
	 * Item 0 holds the text (a "doc=" prefix marks a document, a "#CMD" prefix a
	 * recorder command), item 1 the label and item 2 the category index.
	 */
	public PointFields fields = null;
	/**
	 * Read by TrackStatistics for its altitude lookups and for the value differences it turns into
	 * speeds.
	 */
	public int altitude2;
	public int cadence = 0;
	/** Timestamp in seconds */
	public long time = 0L;

	/**
	 * Screen position
	 */
	public int screenX = -1;
	public int screenY = -1;

	public TrackPoint() {
		super(0.0, 0.0, -1);
	}

	public TrackPoint(DataInputStream input) throws IOException {
		super(0.0, 0.0, -1);
		readFrom(input);
	}

	/**
	 * The time defaults to the current epoch second, but a TrackPoint source keeps its own time
	 * instead.
	 */
	public TrackPoint(Coordinate c, String label, String category) {
		this(c, label, category, System.currentTimeMillis() / 1000);
		if (c instanceof TrackPoint) {
			time = ((TrackPoint) c).time;
		}
	}

	/**
	 * A null label leaves fields null, and the category is stored only when parsing produced
	 * fields.
	 */
	public TrackPoint(Coordinate c, String label, String category,
			long timestamp) {
		super(0.0, 0.0, -1);
		copyFrom(c);
		this.time = timestamp;
		parseFields(label);
		if (fields != null) {
			fields.name = category;
		}
	}

	public static TrackPoint fromFields(String fields) {
		TrackPoint result = new TrackPoint();
		result.fields = PointFields.of(fields);
		return result;
	}

	/**
	 * Compares screen positions, not geographic ones, so both points need setScreenPosition first;
	 * unset coordinates stay at -1.
	 */
	public int distanceTo(TrackPoint other) {
		return MathUtil.squaredDistance(this.screenX, this.screenY, other.screenX,
				other.screenY);
	}

	public Date getDate() {
		return new Date(time * 1000);
	}

	public int getCadence() {
		return cadence;
	}

	public PointFields getFields() {
		return fields;
	}

	/**
	 * "doc=report.pdf", for example, yields "report.pdf"; any other first item yields null.
	 */
	public String getDoc() {
		String field = getField(0);
		if (field != null && field.startsWith("doc=")) {
			return field.substring(4);
		}
		return null;
	}

	public String getField(int index) {
		if (fields == null) {
			return null;
		}
		return fields.getItem(index);
	}

	/**
	 * A document point uses item 1 or the untitled text as its description; otherwise
	 * PointFields.getLabel applies, and a point without fields returns null.
	 */
	public String getDescription() {
		String first = getField(0);
		if (first != null && first.startsWith("doc=")) {
			String second = getField(1);
			return second != null ? second : StringTable.UNTITLED_DOCUMENT;
		}
		return fields != null ? fields.getLabel() : first;
	}

	public long getTimeMillis() {
		return time * 1000L;
	}

	/**
	 * True if this point is a command of the recording process rather than a track point.
	 */
	public boolean isCommand() {
		return hasFlag(2);
	}

	public boolean hasFields() {
		return fields != null;
	}

	public boolean hasFlag(int flag) {
		return fields != null && (flag & fields.flags) != 0;
	}

	/**
	 * Without fields this returns false, as isCommand does, so the two are not complements.
	 */
	public boolean isNotCommand() {
		return fields != null && (fields.flags & 2) == 0;
	}

	/**
	 * Also false without fields, so a point without annotations is neither START/END nor "not
	 * START/END".
	 */
	public boolean isNotStartEnd() {
		return fields != null && (fields.flags & 1) == 0;
	}

	/**
	 * Item 0 is read only after bit 2 confirms that a "#CMD" item exists.
	 */
	public boolean isNewSegment() {
		return hasFlag(2) ? getField(0).startsWith(
				"#CMDNewSegment") : false;
	}

	public boolean isNewTrack() {
		return hasFlag(2) ? getField(0).startsWith(
				"#CMDNewTrack") : false;
	}

	/**
	 * Coordinates are ints in units of 1/5,000,000 degree, so 250000000 reads as 50.0. The high
	 * bit of the second int means a short altitude and an int time follow, and the high bit of the
	 * first means a UTF fields string follows those. Both bits are cleared before scaling, and the
	 * altitude stays -1 when absent.
	 */
	private void readFrom(DataInputStream input) throws IOException {
		short alt = -1;
		int val1 = input.readInt();
		int val2 = input.readInt();
		if ((val2 & 0x80000000) != 0) {
			alt = input.readShort();
			time = input.readInt();
			val2 &= 0x7fffffff;
		}
		if ((val1 & 0x80000000) != 0) {
			fields = PointFields.readFrom(input);
			val1 &= 0x7fffffff;
		}
		setLatitude(val1 / 5000000.0);
		setLongitude(val2 / 5000000.0);
		setAltitude(alt);
	}

	/**
	 * Moves this north-west bound to take in c: the latitude only rises and the longitude only
	 * falls. True when it moved.
	 */
	public boolean extendMin(Coordinate c) {
		boolean moved = false;
		if (c.latitude > latitude) { latitude = c.latitude; moved = true; }
		if (c.longitude < longitude) { longitude = c.longitude; moved = true; }
		return moved;
	}

	/**
	 * Moves this south-east bound to take in c: the latitude only falls and the longitude only
	 * rises. True when it moved.
	 */
	public boolean extendMax(Coordinate c) {
		boolean moved = false;
		if (c.latitude < latitude) { latitude = c.latitude; moved = true; }
		if (c.longitude > longitude) { longitude = c.longitude; moved = true; }
		return moved;
	}

	/**
	 * Copies the coordinate and time; fields, cadence and screen position are left as they are.
	 */
	public void copyPoint(TrackPoint other) {
		copyFrom(other);
		time = other.time;
	}

	public void setFields(PointFields fields) {
		this.fields = fields;
	}

	/**
	 * A null string keeps the current fields instead of clearing them.
	 */
	public void parseFields(String fields) {
		if (fields != null) {
			this.fields = PointFields.create(TextUtils2.splitString(
					fields, ';', -1), 0);
		}
	}

	public void setScreenPosition(int x, int y) {
		screenX = x;
		screenY = y;
	}

	/**
	 * Truncates to whole seconds; 1500 ms becomes 1.
	 */
	public void setTimeMillis(long millis) {
		time = millis / 1000;
	}

	/**
	 * Mode 2 writes "(lat,lon)", mode 3 adds the altitude, and any other mode adds the time and,
	 * when positive, the cadence. Escaped fields follow after ';', so a labelled point in mode 2
	 * gives "(47.5,8.25);Hut".
	 */
	public String format(int mode) {
		StringBuffer buf = new StringBuffer();
		switch (mode) {
		case 2:
			buf.append("(" + getLatitude() + "," + getLongitude() + ")");
			break;
		case 3:
			buf.append("(" + getLatitude() + "," + getLongitude() + ","
					+ getAltitude() + ")");
			break;
		default:
			buf.append("("
					+ getLatitude()
					+ ","
					+ getLongitude()
					+ ","
					+ getAltitude()
					+ ","
					+ time
					+ (cadence > 0 ? ("," + Integer.toString(cadence)) : "")
					+ ")");
		}

		if (fields != null) {
			buf.append(";");
			buf.append(fields.toString());
		}
		return buf.toString();
	}

	public String toString() {
		return super.toString() + " x= " + screenX + " y= " + screenY
				+ (fields != null ? (" m=" + fields) : "");
	}

	/**
	 * The count is the split result plus one. Part 0 is the parenthesised coordinate tuple, and
	 * the parts after it become fields named by the category. "(47.5,8.25,410,120)" gives latitude
	 * 47.5, longitude 8.25, altitude 410, time 120 and cadence 0. A tuple with fewer than 2 or
	 * more than 5 values throws.
	 */
	public TrackPoint(String fields, String category) {
		super(true);		

		if (fields == null) {
			throw new IllegalArgumentException(StringTable.POINT_STRING_NULL);
		}

		String coord;
		int num = TextUtils2.splitCharInto(fields, ';', splitBuffer) + 1;

		if (splitBuffer.length < 1) {
			throw new IllegalArgumentException(TextUtils2.substitute(
					StringTable.INVALID_POINT_STRING, new String[] { fields }));
		}
		coord = TextUtils2.stripParentheses(splitBuffer[0]);
		if (num > 1) {
			this.fields = PointFields.createRange(splitBuffer, num, 1);
			if (this.fields != null) {
				this.fields.name = category;
			}
		}
		num = TextUtils2.splitCharInto(coord, ',', splitBuffer) + 1;
		if ((num >= 2) && (num <= 5)) {
			setLatitude(MathUtil.parseDouble(splitBuffer[0]));
			setLongitude(MathUtil.parseDouble(splitBuffer[1]));
			// Resets the altitude so a two-value tuple ends with -1 rather than an earlier value.
			setAltitude(-1f);
			if (num > 2)
				setAltitude(MathUtil.parseFloat(splitBuffer[2]));
			if (num > 3)
				time = Long.parseLong(splitBuffer[3]);
			if (num > 4) {
				cadence = Integer.parseInt(splitBuffer[4]);
			}
		} else {
			throw new IllegalArgumentException(TextUtils2.substitute(
					StringTable.INVALID_COORDINATES, new String[] { splitBuffer[0] }));
		}
	}
}
