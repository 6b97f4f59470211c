package app.overlay.loader;

import java.util.HashMap;

import app.airspace.overlay.Overlay;
import app.geo.Coordinate;
import app.geo.Placemark;

public abstract class AbstractLoader implements FeatureSource {

	/**
	 * Custom converters keyed by external feature class; while null, convertFeature always falls
	 * back to the converter passed in.
	 */
	private HashMap<Class,ObjectConverter> converters;

	/** Delegate element creation to the factory, may be null. */
	private ElementFactory factory;

	/** Convert the given external feature to an Overlay. If
	 * a converter is registered for the type, use it, otherwise use the given one.
	*/
	protected Overlay convertFeature(Class inType, ObjectConverter converter, Object testFeature) {
		// A null map and a missing entry are treated alike, so callers must always pass a non-null
		// default converter.
		ObjectConverter customConverter = converters != null ? converters.get(inType) : null;
		if (customConverter != null) {
			return customConverter.convert(testFeature);
		}
		else {
			return converter.convert(testFeature);
		}
	}

	/** Create Placemark, using application's factory if available,
		otherwise create standard object.
	*/
	protected Placemark createPoint(Overlay owner, int id, boolean draw, double lat, double lon, double elevation) {
		if (factory != null) {
			return factory.createPoint(owner, id, draw, lat, lon, elevation);
		}
		else {
			// Without a factory the point has no owner, id or draw flag; those arguments are
			// dropped and elevation is narrowed to float.
			return new Placemark(new Coordinate(lat, lon, (float) elevation));
		}
	}

}
