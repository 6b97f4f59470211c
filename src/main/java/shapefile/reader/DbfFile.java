package shapefile.reader;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import app.archive.DataReader;
import app.archive.DataSource;
import app.log2.Log2;

public class DbfFile {

	// --------------------------------------------------------------
	// From the Shapefile Technical Description
	// --------------------------------------------------------------
	// Dbf file header:
	// Offset 	Length	Type	Description
	// ----------------------------------------
	// ► 0		1 		Byte 	Valid dBASE III PLUS table file (03h with no memo)
	// 1		3 		Date	Date of last update;in YY MM DD format
	// 4		4 		Long 	Number of records in the table
	// 8		2 		Integer Number of bytes in the header
	// 10		2 		Integer Number of bytes in the record
	// 12		20 		-		Reserved; fill with 0.
	// 32 		32 		 		Beginning of field descriptor array
	//							See Table 3
	// (n+1) 	1 		N/A 	0Dh as the field terminator.
	//
	// Table 3 
	// Offset 	Length 	Type 	Description
	// ---------------------------------------
	// ► 0 		11 		String 	Field Name in ASCII (zero-filled)
	// ► 11 	1 		Char 	Field Type in ASCii (C, N, L, M, or D)
	// 12 		4 		- 		Reserved
	// ► 16 	1 		Byte 	Field length in binary
	// 17 		1 		Byte 	Field decimal count in binary
	// 18 		14 		- 		Reserved
	// --------------------------------------------------------------

	// -----------------------------
	// ========================
	// DbfHeader
	// ========================
	// 
	// Class DbfHeader contains the header information of the DBF file,
	// information about the used fields are stored in the FieldDescriptor
	// array and the Hashtable fieldIndex contains the field IDs for a given
	// name.
	// -----------------------------

	static class DbfHeader {
		public short headerLength;
		
		public FieldDescriptor[] fields;
		public Hashtable fieldIndex = new Hashtable();
		
		// -----------------------------
		// Read the dbf file header from the
		// given DataReader
		// -----------------------------
		public void read(DataReader in) throws IOException {
			byte versionNumber = in.readBytes(1)[0];
			byte[] lastupdate = in.readBytes(3);
			int numberOfRecords = in.readInt(false);
			headerLength = in.readShort(false);
			in.readShort(false); // record length
			in.skipBytes(20);
			
			Vector fieldsV = new Vector();
			while (true) {
				FieldDescriptor aField = new FieldDescriptor();
				aField.read(in);
				if (aField.end)
					break;
				fieldsV.addElement(aField);
			}
			
			fields = new FieldDescriptor[fieldsV.size()];
			for ( int i = 0; i < fields.length; i++ ) {
				fields[i] = (FieldDescriptor) fieldsV.elementAt(i);
				// A duplicate field name keeps the index of the last field with that name.
				fieldIndex.put(fields[i].name, new Integer(i));
			}
	        
	        // skip any header bytes left after the field descriptor array
	        long hdrPos = in.getPosition();
	        // The DataReader position is assumed to start at 0 here, so headerLength minus the
	        // position gives the padding left before the first record; zero or negative means
	        // nothing to skip.
	        long skip = headerLength - hdrPos;
	        if(skip > 0) {
	            System.out.println("WARNING: Need to skip byted \""+skip+"\"");
	            in.skipBytes(skip);
	        }
		}
	}

	// -----------------------------
	// ========================
	// FieldDescriptor
	// ========================
	// 
	// Class FieldDescriptor contains the Field Name (max 10 chars),
	// Field Type: Char (C), Number (N), Float (F), Logical (L), Date (D)
	// The length and decimalCount of a field
	// -----------------------------

	static class FieldDescriptor {
		public String name;
		public char type;
		public int length;
		public byte decimalCount;
		
		public boolean end;		
		
		private byte[] buffer;
		private char[] charBuffer;
		
		// ----------------------------------------
		// Private helper methods for reading the datatypes
		// ----------------------------------------
		
		private String readDate(DataReader in) throws IOException {
			return readString2 ( in );
		}
	
		private Object readLogical(DataReader in) {
			int val = 0;
			try {
				in.getPosition();
				val = in.readByte();
				// The rest of the field is consumed so the next field starts on its own offset,
				// e.g. length 3 reads 1 value byte and skips 2.
				for(int i = 1; i < length; i++)
					in.readByte();
				// Only an uppercase 'T' gives TRUE; 't', 'Y', '?' and blanks all give FALSE.
				return val == 'T' ? Boolean.TRUE : Boolean.FALSE;
			}
			catch(Exception e) {
				System.out.println("WARNING: readLogic(\""+name+"\") val: \""+val+"\" - "+e.getMessage());
				return Boolean.FALSE;
			}
		}
		
		private Object readNumeric2(DataReader in) {
			String t = null;
			try {
				t = readString2( in );
				// A decimal count above 0 gives a Double, otherwise an Integer; an integer field
				// wider than Integer range, or a blank field, fails to parse and falls back to 0.
				if(decimalCount > 0)
					return Double.valueOf(t);
				else
					return Integer.valueOf(t);
			}
			catch(Exception e) {
				System.out.println("WARNING: readNumeric(\""+name+"\") val: \""+t+"\" - "+e.getMessage());
				// The fallback keeps the same boxed type as a successful parse, Double 0.0 or
				// Integer 0.
				if(decimalCount > 0)
					return 0.0;
				else
					return 0;
			}
		}

		private String readString2(DataReader in) throws IOException {
			// The buffers are sized once from length and reused for every record of this field, so
			// length must be set by read() before the first value is read.
			if(buffer == null) {
				buffer = new byte[length];
				charBuffer = new char[length];
			}

			// A short read means the record is truncated; the exception reaches the caller of
			// Record.read and is turned into a null record by DbfFile.readRecord.
			int read = in.readInto(buffer, 0, buffer.length);
			if(read != buffer.length) {
				throw new RuntimeException("readString("+name+") failed, read: "+read+" exp: "+buffer.length);
			}
			return bytesToString(buffer, charBuffer).trim();
		}
		
		private static String bytesToString(byte[] buffer, char[] outBuffer) {
			if(outBuffer == null)
				outBuffer = new char[buffer.length];
			// Each byte is widened as an unsigned value, so bytes above 0x7F become Latin-1
			// characters.
			for(int i=0; i < buffer.length; i++)
				outBuffer[i] = (char)(buffer[i] & 0xFF);
			return new String( outBuffer);
		}
				
		// ----------------------------------------
		// Reads one field descriptor; a leading 0x0D byte
		// marks the end of the descriptor array.
		// ----------------------------------------
		
		public void read(DataReader in) throws IOException {
			// the field name is read into an 11 byte buffer
			byte[] buffer = new byte[11];
			// Only one byte is read first because the terminator 0x0D is a single byte, while a
			// real descriptor is 32 bytes; reading 11 here would consume bytes of the first
			// record.
			if(in.readInto(buffer, 0, 1) != 1)
				throw new RuntimeException("Failed reading 1st byte of FieldDescriptorRecord!");
				
			if(buffer[0] == '\r') {
				end = true;
				return;
			}
				
			int read = in.readInto(buffer, 1, 10);
			if(read != 10)
				throw new RuntimeException("Failed reading remaining byte of FieldDescriptorRecord read: "+read
												+" expected: "+(10));

			// The name bytes are zero-filled, and the NUL chars are removed by trim(), which
			// strips everything up to U+0020.
			name = bytesToString(buffer, null).trim();
			type = (char)in.readByte();
			in.skipBytes(4); // reserved
			length = in.readUnsignedByte();
			decimalCount = in.readByte();
			in.skipBytes(14);
		}
		
		// ----------------------------------------
		// This method returns the Object depending on the
		// FieldType read from the given DataReader
		// ----------------------------------------
		
		Object readValue(DataReader in) throws IOException {
			switch (type) {
				case 'F' :
					return readNumeric2(in);
				case 'C' :
					return readString2(in);
				case 'N' :
					return readNumeric2(in);
				case 'D' :
					return readDate(in);
	                case 'L' :
	                    return readLogical(in);
				default :
					throw new RuntimeException("Unsupported FieldType \"" + type + "\"!");
			}
		}
		
		public String toString() {
			return "Name: \"" + 
				name + 
				"\" " + 
				type + 
				" " + 
				length + 
				"." + 
				decimalCount;
		}
		
	}
	
	private DbfHeader dbfHeader = new DbfHeader();
	
	private DataReader header;
	
	public DbfFile(DataSource source) throws IOException {
		header = new DataReader(source);
		dbfHeader.read(header);
	}
	

	// -----------------------------
	// ========================
	// Record
	// ========================

	// -----------------------------
	// Class Record contains the Object[] values of a single Dbf record;
	// endOfFile is set when the end of file marker was read
	// -----------------------------

    public static class Record {

        boolean endOfFile;
        
        private DbfHeader header;
        private Object values[];
        
        Record(DbfHeader header) {
            this.header = header;
        	values = new Object[header.fields.length];
        }
        
        private String joinFieldNames() {
            StringBuffer sb = new StringBuffer();
            for(int i = 0; i < header.fields.length; i++) {
                if(sb.length() != 0)
                    sb.append(",");
                sb.append(header.fields[i].name);
            }
            return sb.toString();
        }

        void read(DataReader in) throws IOException {
            byte b = in.readByte();
            // 0x1A is the end-of-file marker and 0x20 marks a live record; any other first byte,
            // including a deleted-record flag, ends reading with an exception.
            if(b == 0x1A) {
                endOfFile = true;
                return;
            } else if(b != 0x20) {
    			throw new RuntimeException("Start record byte not found 0x20, current: "+b);
            }

            for (int i = 0; i < header.fields.length; i++) {
                        values[i] = header.fields[i].readValue(in);
            }
        }
        
    	public String dump(String separator) {
    		StringBuffer result = new StringBuffer();
    		int cnt = fieldCount();
    		for(int i=0; i < cnt; i++) {
    			result.append(getFieldName(i));
    			result.append(": ");
    			result.append(getValueString(i));
    			result.append(separator);
    		}
    		return result.toString();
    	}

    	public int fieldCount() {
            return header.fields.length;
        }

    	public int getFieldIndex( String name) {
    		Integer index = (Integer) header.fieldIndex.get(name);
    		return index != null ? index.intValue() : -1;
    	}

    	public int requireFieldIndex( String name)
		throws Exception
		{
    		int index = getFieldIndex(name);
    		if(index < 0)
    			throw new Exception("Field not found \""+name+"\" "
    								+"available fields \""+joinFieldNames()+"\"");
    		return index;
    	}

        public String getFieldName(int index) {
            return header.fields[index].name;
        }
        
        // return the toString of the value
    	public String getValueString(int index) {
            // Throws if the index is out of range or the value was never read.
            return values[index].toString();
        }
        
        public String toString() {
            StringBuffer sb = new StringBuffer();
            for(int i = 0; i < values.length; i++) {
                if(sb.length() != 0)
                    sb.append(",");
                sb.append(values[i]);
            }
            return sb.toString();
        }
	}

	// -----------------------------
	// if read is called the next Record object is
	// returned, at the end of file or if an exception
	// occurs null is returned.
	// -----------------------------

	public Record readRecord() {
		try {
            Record ret = new Record(dbfHeader);
            ret.read(header);
            // Both the end marker and any read error give null, so callers cannot tell the end of
            // the table from a damaged record.
            return ret.endOfFile ? null : ret;
		} catch (Exception e) {
            Log2.printError("readNextRecord, pos:"+header.getPosition(),
                            e);
			return null;
		}
	}

}
