/*
 * Base for objects that are saved as property maps. Loading goes from a file name through its
 * bytes and an input stream into a PropertyMap2, then into loadFromMap, which subclasses can
 * extend. Saving goes the other way through saveToMap2 and toBytes. The shared state here is
 * mapPath, which is read from and written under the "MapPath" key.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import app.archive.FileOperation;
import app.util.Logger2;
import app.util.MessageException;
import app.util.PropertyMap2;
import device.info.DeviceInfo;
import shared.onyx.lang.StringTable;

public abstract class LoadableObject {
	
	/**
	 * Keys are lowercased and null elements skipped, and a later object with the same key replaces
	 * an earlier one; a null array yields null.
	 */
	public static Hashtable indexByName(LoadableObject[] values) {
		if  ( values == null) return null;
		
		Hashtable byName = new Hashtable();
		for (int i = 0; i < values.length; i++) {
			LoadableObject current = values[i];
			if (current != null)
				byName.put(current.getKey().toLowerCase(), current);
		}
		return byName;
	}
	
	/**
	 * To string with 8 bit one byte ISO encoding
	 */
	public byte[] toBytes(boolean removeDefault){
		try {
			return saveToMap2(null, removeDefault).toBytes("ISO8859_1");
		} catch (Exception e) {
			// If ISO 8859-1 encoding fails, toBytes(null) is tried; null is returned when both
			// fail.
			try {
				return saveToMap2(null, removeDefault).toBytes(null);
			} catch (Exception e1) {
				Logger2.logErrorDetail("getBytesFailed! '"+e.getMessage()+"'", e);
				return null;
			}
		}
	}	
	
	public String getMapPath() {
		return mapPath;
	}
	
	protected String mapPath;
	
	public abstract String getKey();
	
	public void load(boolean createDefault, InputStream fs, String fileName)
	throws Exception {

		PropertyMap2 store = new PropertyMap2(20);
		store.load(fs);
		loadFromMap(createDefault, store, fileName);
	}

	public void loadFromString(boolean createDefault, String fileName)
	throws Exception {
		if  ( fileName == null)
			throw new MessageException(StringTable.errLoadFileNull);
		
		loadFromBytes(createDefault, FileOperation.readAllBytes(fileName), fileName);
	}

	protected void loadFromMap(boolean createDefault, PropertyMap2 store, String filename)
	throws Exception {
		try {
			String value = store.getString("MapPath");
			// A stored path is taken only when it is non-empty and no path is set yet, so an
			// existing mapPath is kept.
			if  ( value.length() > 0 && (mapPath == null || mapPath.length() == 0))
				setMapPath(value);
		} catch (RuntimeException e) {
			// A RuntimeException while reading the key is rethrown as a checked exception that
			// names the file.
			throw new Exception("LoadableObject(\"" + filename + "\") "
					+ e.getMessage());
		}
	}
	
	public void loadFromBytes(boolean createDefault, byte[] content, String filename) throws Exception {
			load(createDefault, new ByteArrayInputStream(content), filename);
	}

	public void setMapPath(String path) {
		DeviceInfo.instance.validatePath(path);
		mapPath = path;
	}


	public PropertyMap2 saveToMap2(PropertyMap2 store, boolean removeDefault) {
		return KeyValue.addTo(store, new KeyValue("MapPath", mapPath));		
	}

	public void copyFrom(LoadableObject other) {
		setMapPath(other.mapPath);
	}

}
