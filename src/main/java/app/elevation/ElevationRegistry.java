/*
 * Lazily creates one registry and caches one ElevationSource per class. Each source is built by
 * reflection through its no-argument constructor and configured either with the given name or with
 * the data path and storage root from the app settings. getDefault() asks for the ElevationModel
 * source and returns null on failure; reset() drops the registry, so later calls build new
 * sources.
 */
package app.elevation;

import app.platform.AppInitializer;
import java.util.Hashtable;

/**
 * Elevation Instance Factory
 *
 */
public class ElevationRegistry {

	private static ElevationRegistry instance;
	public static final Class tileClass = ElevationModel.class;

	private Hashtable<Class, ElevationSource> instances = new Hashtable<Class, ElevationSource>();

	public static ElevationSource getDefault() {
		try {
			return get(tileClass, null);
		} catch (Exception e) {
			e.getMessage();
		}
		return null;
	}

	public static ElevationSource get(final Class clazz, String name) {
		if (instance == null)
			instance = new ElevationRegistry();
		ElevationSource source = instance.instances.get(clazz);
		if (source == null) {
			try {
				source = (ElevationSource) clazz.newInstance();
				if (name != null) {
					source.configure(name, null);
				} else {
					source.configure(AppInitializer.getSettings().getDataPath(),
							AppInitializer.getSettings().getStorageRoot());
				}
				instance.instances.put(clazz, source);
			} catch (Exception e) {
				// If creation or configuration fails, nothing is cached and the call returns
				// null.
				e.printStackTrace();
				source = null;
			}
		}
		return source;
	}

	public static void reset() {
		instance = null;
	}
}
