package app.overlay.loader;

import app.airspace.overlay.Overlay;
import app.util.ObjectList;

/*
 Collects Overlay objects from a {@link FeatureSource} instance.

*/
public class FeatureCollector {

	/** Collect all components from the source into the list. If list
	is null, create a new list. Returns the created list. */
	public static ObjectList<Overlay> collect(FeatureSource source, ObjectList<Overlay> list) throws Exception {
		if (list == null) {
			list = new ObjectList<Overlay>();
		}

		while (true) {
			Overlay o = source.next();
			if (o == null) {
				break;
			}
			list.append(o);
		}
		return list;
	}

	/** Collect from all sources, into the list. */
	public static ObjectList<Overlay> collectAll(FeatureSource[] sources, ObjectList<Overlay> list) throws Exception {
		if (list == null) {
			list = new ObjectList<Overlay>();
		}

		for (FeatureSource s : sources) {
			collect(s, list);
		}

		return list;
	}


}
