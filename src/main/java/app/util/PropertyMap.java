/*
 * Converts between a PropertyMap2 and text made of key=value entries split by ';' or another
 * separator. toQueryString writes every entry followed by ';', and parseInto clears the map and
 * refills it from such text; the load methods and the string constructors all go through
 * parseInto.
 */
package app.util;

import java.util.Enumeration;

/**
 * Map of string values with methods for serialization.
 */
public class PropertyMap extends PropertyMap2{

	public static String toQueryString(PropertyMap2 propertyMap) {

		Enumeration keys = propertyMap.keys();

		StringBuffer sb = new StringBuffer();

		while (keys.hasMoreElements()) {

			String key = (String)keys.nextElement();
			sb.append(key);
			sb.append("=");
			// Values are cast to String, so any other value type fails here.
			sb.append((String)propertyMap.get(key));
			sb.append(";");
		}
		return sb.toString();
	}

	public static void parseInto(PropertyMap2 propertyMap, String encoded) {
		parseInto(propertyMap, encoded, ';');
	}

	public static void parseInto(PropertyMap2 propertyMap, String encoded,
			char separator) {

		if (propertyMap == null || encoded == null) {
			return;
		}

		// Because of the clear, the map holds only entries from encoded afterwards; a null map or
		// null text returns early above and leaves old entries in place.
		propertyMap.clear();

		String[] rawKeyValues = TextUtils2.splitString(encoded, separator,-1);

		for (int i = 0; i < rawKeyValues.length; i++) {

			String[] nextKeyValue = TextUtils2.splitOnce(rawKeyValues[i],'=');

			if (nextKeyValue.length > 0) {

				// An entry that splitOnce returns as a single part is stored with an empty value,
				// so "flag" becomes flag mapped to "".
				if (nextKeyValue.length < 2) {
					propertyMap.put(nextKeyValue[0], "");
				} else {

					propertyMap
							.put(nextKeyValue[0], nextKeyValue[1]);
				}
			}
		}
	}
	
	

	public PropertyMap() {
		super();
	}

	public void putAll(PropertyMap properties) {

		for (Object key : properties.keySet()) {
			
			this.put(key, properties.get(key));
		}
	}
	
	public void load(String encoded){
	
		PropertyMap.parseInto(this, encoded);
	}
	
	public void load(String encoded,char separator){
	
		PropertyMap.parseInto(this, encoded,separator);
	}
	

	public PropertyMap(String encoded) {
		super();
		load(encoded);
	}

	public PropertyMap(String encoded,char separator) {
		super();
		load(encoded,separator);
	}
	
	

	@Override
	public String toString() {
		return toQueryString(this);
	}
}
