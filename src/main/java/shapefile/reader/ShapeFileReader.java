package shapefile.reader;

import java.io.IOException;

import app.archive.DataReader;
import app.archive.DataSource;
import app.geo.Projection;
import app.log2.Log2;

public class ShapeFileReader {

	// --------------------------------------------------------------
	// ShapeFiles mix Big-Endian and Little-Endian values; the boolean
	// argument of the DataReader read calls selects Big-Endian (true)
	// or Little-Endian (false).
	// --------------------------------------------------------------

	// --------------------------------------------------------------
	// From the Shapefile Technical Description
	// --------------------------------------------------------------
	// File header:
	// Position 	Field 			Value 		Type 		Order 
	// ----------------------------------------------------------
	// Byte 0 		File Code 		 9994 		Integer 	Big 
	// Byte 4 		Unused 			0			Integer 	Big 
	// Byte 8		Unused 			0			Integer 	Big 
	// Byte 12 		Unused 			0 			Integer 	Big 
	// Byte 16 		Unused 			0 			Integer 	Big 
	// Byte 20 		Unused 			0 			Integer 	Big 
	// Byte 24 		File Length 	File Length 	Integer 	Big 
	// Byte 28 		Version 		1000 		Integer 	Little 
	// Byte 32 		Shape Type 		Shape Type 	Integer 	Little 
	// Byte 36 		Bounding Box 	Xmin 		Double 		Little 
	// Byte 44 		Bounding Box 	Ymin 		Double 		Little 
	// Byte 52 		Bounding Box 	Xmax 		Double 		Little 
	// Byte 60 		Bounding Box 	Ymax 		Double 		Little 
	// Byte 68 		Bounding Box 	Zmin 		Double 		Little 
	// Byte 76 		Bounding Box 	Zmax 		Double 		Little 
	// Byte 84 		Bounding Box 	Mmin 		Double 		Little 
	// Byte 92 		Bounding Box 	Mmax 		Double 		Little 
	// ----------------------------------------------------------
	// --------------------------------------------------------------
	// Record header
	// Position 	Field 				Value 									Type 		Order
	// ---------------------------------------------------------------------------------------
	// Byte 0 		Record Number 		Record Number 							Integer 	Big 
	// Byte 4 		Content Length 		Content Length 							Integer 	Big
	// ---------------------------------------------------------------------------------------
	// --------------------------------------------------------------
	// Point
	// Position 		Field 	Value 		Type 		Number 	Order 
	// -----------------------------------------------------------------
	// Byte 0 			Shape Type 1 		Integer 	1 		Little 
	// Byte 4 			X 			X 		Double 		1 		Little 
	// Byte 12 			Y 			Y 		Double 		1 		Little 
	// -----------------------------------------------------------------
	// --------------------------------------------------------------
	// Polygon, PolyLine
	// Position 		Field 				Value 			Type 		Number 			Order 
	// ------------------------------------------------------------------------------------
	// Byte 0 			Shape Type 			5,3 			Integer 	1 				Little 
	// Byte 4 			Box 				Box 			Double 		4 				Little 
	// Byte 36 			NumParts 			NumParts 		Integer 	1 				Little 
	// Byte 40 			NumPoints 			NumPoints 		Integer 	1 				Little 
	// Byte 44 			Parts 				Parts 			Integer 	NumParts 		Little 
	// Byte X 			Points 				Points 			Point 		NumPoints 		Little 
	// X = 44 + (4 * NumParts) 
	// -----------------------------
	/*
	  3  PolyLine
	  5  Polygon
	*/
	

	// -----------------------------
	private static void checkCounts(int numParts, int numPoints, int contentLength)
	throws IOException
	{
		// Each part start takes 4 bytes and each point 16, so the counts must fit the content
		// length; e.g. 2 parts and 10 points need 168 bytes. The sums use long so large counts
		// cannot overflow past the check.
		if(numParts < 0 || numPoints < 0
				|| 4L * numParts + 16L * numPoints > contentLength)
			throw new IOException("Invalid record counts, parts: "+numParts
									+" points: "+numPoints+" content length: "+contentLength);
	}

	private static ShapeRecord createRecord(RecordHeader header) {
		switch (header.shapeType) {
			case 0 :
				return new NullRecord(header);
			case 1 :
				return new PointRecord(header);
			case 3 :
				return new PolyLine(header);
			case 5 :
				return new Polygon(header);
			case 8 :
				return new MultiPoint(header);
			default :
				// Unknown shape types give null, and readRecord then fails on record.read, logs
				// the error and returns null, so reading stops at the first such record.
				return null;
		}

	}

	public ShapeFileHeader header = new ShapeFileHeader();
	private DataReader reader;
	private DbfFile attributes;
	private Projection transform;

	// -----------------------------
	public ShapeFileReader(DataSource shapeSource,
							DataSource dbfSource)
	throws IOException
	{
		reader = new DataReader(shapeSource);
		header.read(reader);
		if(dbfSource != null)
			attributes = new DbfFile(dbfSource);
	}
	
	static class ShapeFileHeader {
		
		public void read ( DataReader reader )
		throws IOException
		{
			reader.readInt(true); // fileCode
			reader.skipBytes(5 * 4); // unused
			reader.readInt(true); // fileLength
			reader.readInt(false); // version
			reader.readInt(false); // shapeType
			reader.readDouble(false); // boxXmin
			reader.readDouble(false); // boxYmin
			reader.readDouble(false); // boxXmax
			reader.readDouble(false); // boxYmax
			// Skips the Z and M ranges so the reader ends at byte 100, where the first record
			// header begins.
			reader.skipBytes(4 * 8); // Z and M range
		}
	}

	// -----------------------------
	static class RecordHeader {
		public int recordNumber;

		public int contentLength;

		public int shapeType; // Null, Point, Polyline, etc.

		public void read(DataReader reader) throws IOException {

			recordNumber = reader.readInt(true);
			// The file stores the length in 16-bit words; doubling gives bytes, e.g. a stored 28
			// means 56 bytes. The length counts the shape type, which is read here too.
			contentLength = reader.readInt(true) * 2;
			shapeType = reader.readInt(false);
		}

		public String toString() {
			return "Nr."
				+ recordNumber
				+ ", "
				+ contentLength
				+ ", t: "
				+ shapeType;
		}
	}
	
	// -----------------------------
	public static class Point {
		public double x;
		public double y;
		
		void read(DataReader in, Projection transform) throws IOException {
			x = in.readDouble(false);
			y = in.readDouble(false);
			// With a projection set, every point is converted as it is read, so stored coordinates
			// are never kept.
			if(transform != null) {
				double[] d = transform.project(x, y);
				x = d[0];
				y = d[1];
			}
		}
		
		public String toString() {
			return "("+x+", "+y+")";
		}
	}
	
	// -----------------------------
	public static class NullRecord extends ShapeRecord {

		public NullRecord(RecordHeader header) {
			super(header);
		}

		public void read(DataReader reader, Projection trans) { }
	}
	
	// -----------------------------
	public static class PointRecord extends ShapeRecord {
		public Point point = new Point();
		
		public PointRecord(RecordHeader header) {
			super(header);
		}
		
		public void read(DataReader reader, Projection trans) throws IOException {
			point.read(reader, trans);
		}
	}
	
	// -----------------------------
	public static class MultiPoint extends ShapeRecord {
		public Point[] points;
		
		private final int contentLength;

		public MultiPoint(RecordHeader header) {
			super(header);
			contentLength = header.contentLength;
		}

		public void read(DataReader reader, Projection trans) throws IOException {
			reader.skipBytes(4 * 8); // box

			int numPoints = reader.readInt(false);
			checkCounts(0, numPoints, contentLength);
			points = new Point[numPoints];
			for (int i = 0; i < points.length; i++) {
				points[i] = new Point();
				points[i].read(reader, trans);
			}
		}
		
		public String toString() {
			StringBuffer b = new StringBuffer();;
			b.append("MultiPoint,");
			for (int i = 0; i < points.length; i++)
				b.append(points[i].toString());
			return b.toString();
		}
	}
	
	// -----------------------------
	/**
	 * A PolyLine shape consists of one or more parts.<br> Each part is a
	 * set of two or more Points, defining segments in the line.<br> A
	 * PolyLine shape consists of the following data:<br>
	 * ShapeType ShapeType<br>
	 * Box Box<br>
	 * int NumParts // The number of parts in the shape<br>
	 * int NumPoints // Total number of points<br>
	 * int Parts[NumParts] // The index to the first point of each part<br>
	 * Point Points[NumPoints] // List of points for all parts in order<br> <br>
	 * 
	 */
	public static class PolyLine extends ShapeRecord {
		public int[] partStarts;
		public Point[] points;
		
		private final int contentLength;

		public PolyLine(RecordHeader header) {
			super(header);
			contentLength = header.contentLength;
		}

		public void read(DataReader reader, Projection trans) throws IOException {
			reader.skipBytes(4 * 8); // box for the record,
			// a bounding
			// rectangle

			int numParts = reader.readInt(false);
			int numPoints = reader.readInt(false);
			checkCounts(numParts, numPoints, contentLength);

			partStarts = new int[numParts];
			for (int i = 0; i < partStarts.length; i++)
				partStarts[i] = reader.readInt(false);

			points = new Point[numPoints];
			for (int i = 0; i < points.length; i++) {
				points[i] = new Point();
				points[i].read(reader, trans);
			}
		}
		
		public String toString() {
			int i, j, k;
			StringBuffer b = new StringBuffer();
			b.append("("+getFirstValue()+")PolyLineRecord,");
			// A part ends where the next one begins, and the last part ends at the end of the
			// points array; e.g. starts {0, 4} over 7 points give parts of 4 and 3 points.
			for (i = 0; i < partStarts.length; i++) {
				if (i < partStarts.length - 1)
					j = partStarts[i + 1];
				else
					j = points.length;
				
				b.append("#"+partStarts[i]);
				b.append(",");
				b.append(String.valueOf(j - partStarts[i]));
				
				for (k = partStarts[i]; k < j; k++)
					b.append(points[k].toString());
			}
			return b.toString();
		}
	}

	// -----------------------------
	/**
	 * A Polygon consists of one or more parts.<br> A part is a closed ring.
	 * A Polygon record contains of the following fields:<br>
	 * ShapeType ShapeType; // = 5<br>
	 * Box Box; // Bounding box for the Polygon<br>
	 * int NumParts; // Number of rings in the Polygon<br>
	 * int NumPoints; // Total number of points for all rings<br>
	 * int Parts[NumParts]; // Array of indices into the Points array that
	 * identifies the starting point of each ring<br>
	 * Point Points[NumPoints]; // Array of points for all rings
	 * 
	 */
	public static class Polygon extends ShapeRecord {
		public int[] partStarts;

		public Point[] points;
		private final int contentLength;

		public Polygon(RecordHeader header) {
			super(header);
			contentLength = header.contentLength;
		}
		
		public void read(DataReader reader, Projection trans) throws IOException {
			reader.skipBytes(4 * 8); // box for the record

			int numParts = reader.readInt(false);
			int numPoints = reader.readInt(false);
			checkCounts(numParts, numPoints, contentLength);

			partStarts = new int[numParts];
			for (int i = 0; i < partStarts.length; i++)
				partStarts[i] = reader.readInt(false);

			points = new Point[numPoints];
			for (int i = 0; i < points.length; i++) {
				points[i] = new Point();
				points[i].read(reader, trans);
			}
		}
		
		public String toString() {
			int i, j, k;
			StringBuffer b = new StringBuffer();
			b.append("("+getFirstValue()+")PolygonRecord,");
			// Same part bounds as PolyLine: each ring runs to the next start, the last to the end
			// of the points.
			for (i = 0; i < partStarts.length; i++) {
				if (i < partStarts.length - 1)
					j = partStarts[i + 1];
				else
					j = points.length;

				b.append("#"+partStarts[i]);
				b.append(",");
				b.append(String.valueOf(j - partStarts[i]));
				
				for (k = partStarts[i]; k < j; k++)
					b.append(points[k].toString());
			}
			return b.toString();
		}
	}

	// -----------------------------
	public static abstract class ShapeRecord {
		public DbfFile.Record attributes;
		protected ShapeRecord(RecordHeader header) {
		}
		public abstract void read ( DataReader reader1, 
									Projection trans ) throws IOException;
		public String formatAttributes ( String sep ) {
			if(attributes != null)
				return attributes.dump(sep);
			else
				return null;
		}
		/**
		 * Assumes the table has at least one field; "-1" is returned only when no attributes are
		 * attached.
		 */
		public String getFirstValue() {
			if(attributes != null)
				return attributes.getValueString(0);
			return "-1";
		}
        public String getAttribute(String name)
        throws Exception
        {
        	if(attributes != null) {
	            int index = attributes.requireFieldIndex(name);
	            return attributes.getValueString(index);
        	}
        	return null;
        }
	}

	// -----------------------------
	public ShapeRecord readRecord() {
		try {
			// Ends cleanly only when the stream is exhausted between records; a truncated record
			// instead ends through the logged exception below.
			if(reader.isAtEnd())
				return null;
				
			RecordHeader recordHeader = new RecordHeader();
			recordHeader.read(reader);

			ShapeRecord record = createRecord(recordHeader);
			record.read(reader, transform);
			// The dbf record is read right after each shape, so shape and attribute rows stay
			// paired by order; a record that fails to read leaves attributes null and the pairing
			// continues.
			if(attributes != null) {
				try {
					record.attributes = attributes.readRecord();
				}
				catch(Exception e) {
					System.out.println("WARNING: "+e.getMessage());
					e.printStackTrace();
				}
			}
			return record;
		} catch (Exception e) {
			Log2.printError("readNextRecord", e);
			return null;
		}
	}

	/**
	 * Affects only records read after the call; points already read keep their coordinates.
	 */
	public void setTransform(Projection transform) {
		this.transform = transform;
	}
}
