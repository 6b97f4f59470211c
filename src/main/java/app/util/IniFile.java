/*
 * Reads an INI-style text file into a table of named sections, each holding string key/value
 * pairs. The constructor passes the path to a FileOperation whose process callback feeds the
 * stream to parse. Callers then look up a section by name and read values as strings, doubles or
 * ints, with a default used when the key is absent.
 */
package app.util;

import app.archive.FileOperation;
import app.archive.LineReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Hashtable;
import lombok.SneakyThrows;

public class IniFile {

	// #######################################################################
	
	public Hashtable sections = new Hashtable();
	
	// #######################################################################
	
	public IniFile(String aPathName) {
		// Parsing runs inside the file operation; sections stays empty if process is not called.
		new FileOperation(aPathName) {
			@Override
			protected void process(InputStream anInputStream, OutputStream anOutputStream, Object aParam) {
				parse(anInputStream);
			}
		}.execute();
	}
	
	@SneakyThrows
	private void parse(InputStream anInputStream) {
		sections = new Hashtable();
		// Decoding as ISO-8859-1 maps every byte to one char, so UTF-8 text yields several chars
		// per non-ASCII letter.
		LineReader aReader = new LineReader(new InputStreamReader(anInputStream, "ISO-8859-1"));
		IniSection actSection = null;
		while(true) {
			String actLine = aReader.readLine();
			if (actLine == null) break;
			actLine = actLine.trim();
			// The header test runs on the trimmed line: "  [gps] " gives section "gps", but "[ gps
			// ]" keeps its inner spaces.
			if (actLine.startsWith("[") && actLine.endsWith("]")) {
				String sectionName = actLine.substring(1);
				sectionName = sectionName.substring(0, sectionName.length()-1);
				actSection = new IniSection(sectionName);
				// A repeated header replaces the earlier section, so only the last block with that
				// name survives.
				sections.put(actSection.name, actSection);
			} else if (actSection != null) {
				// Key lines before the first header are skipped because actSection is still null.
				int offset = actLine.indexOf('=');
				if (offset > 0) {
					// The split is at the first '=' with no further trim: "zoom = 5" gives key
					// "zoom " and value " 5", and "a=b=c" gives "a" and "b=c".
					String keyName   = actLine.substring(0, offset);
					String keyValue  = actLine.substring(offset+1);
					// A repeated key overwrites its earlier value.
					actSection.values.put(keyName, keyValue);
				}
			}
		}
	}
	
	public IniSection getSection(String aSectionName) {
		// Returns null for an unknown name; lookup is case-sensitive.
		return (IniSection) sections.get(aSectionName);
	}
	
	// #######################################################################
	// #######################################################################
	
	public static class IniSection {
	
		// ######################################################
		
		public String name;
		
		public Hashtable values;
		
		// ######################################################
		
		public IniSection(String aName) {
			name = aName;
			values = new Hashtable();
		}
		
		// ######################################################
		
		public String getString(String aName, String aDefault) {
			String aValue = (String) values.get(aName); 
			return (aValue != null) ? aValue : aDefault;
		}
		
		public double getDouble(String aName, double aDefault) {
			// A stored value that Double.valueOf cannot parse throws NumberFormatException.
			String aString = getString(aName, String.valueOf(aDefault));
			return Double.valueOf(aString).doubleValue();
		}

		public int getInt(String aName, int aDefault) {
			String aString = getString(aName, String.valueOf(aDefault));
			// Integer.valueOf does not trim, so a stored " 5" throws here while getDouble accepts
			// it.
			return Integer.valueOf(aString).intValue();
		}

		// ######################################################
		
	}
}
