package app.overlay.loader;

import app.archive.FileOperation;
import app.geo.Projection;
import map.style.StyleSheet;
import map.style.StyleSource;

/** Internal. Stores known loader implementations and
provides access to specific type loaders via file extension. <p>

 Support for new formats is integrated by adding an
 Element in {@linkplain #LOADERS} with the
 according parser to return object in the given format.
*/
public class LoaderRegistry {

	/**
	 * Names that count as supported in isSupported, although no loader here is registered for
	 * them.
	 */
	public static final String[] SUFFIXES = {
		".pk",
		".pk2",
		".mbtiles",
		".apemap"
	};

	// -------------------------- toolkit methods ----------------

	// registers a handler for the given filename
	private static LoaderEntry[] LOADERS = {
		new LoaderEntry(".ovl") {
			@Override
			public FeatureSource create(StyleSource style, String fname, Projection proj) throws Exception {
				return new OverlayLoader(style, fname, proj);
			}
		},
		new LoaderEntry(".oeamtc.xml") {
			@Override
			public FeatureSource create(StyleSource style, String fname, Projection proj) {
				return new XmlLoader(style, fname, proj);
			}
		},
		new LoaderEntry(".shp") {
			@Override
			public FeatureSource create(StyleSource style, String fname, Projection proj) throws Exception {
				return new DbfOverlayLoader(style, fname, proj);
			}
		},
		new LoaderEntry(".openair") {
			@Override
			public FeatureSource create(StyleSource style, String fname, Projection proj) {
				return new OpenAirLoader(style, fname);
			}
		},
		new LoaderEntry(".arinc") {
			@Override
			public FeatureSource create(StyleSource style, String fname, Projection proj) {
				return new ArincLoader(style, fname);
			}
		}
	};

	/** Create the the actual parser instance. */
	public static FeatureSource createSource(String fname, Projection proj, boolean bin) throws Exception {
		StyleSource style = findStyle(fname, bin);
		if (style == null)
			style = new StyleSheet();

		LoaderEntry le = findLoader(fname);
		return (le != null) ? le.create(style, fname, proj) : null;
	}

	/** Get a handler for the given file name.
	*/
	private static LoaderEntry findLoader(String fname) {
		for (LoaderEntry e : LOADERS) {
			// Suffixes must be lower case, because only the file name is lowered before matching.
			if (e.matches(fname.toLowerCase())) {
				return e;
			}
		}
		return null;
	}

	/** Check if there is a parser supporting the given file type. */
	public static boolean isSupported(String fname) {
		fname = fname.toLowerCase();
		for (String s : SUFFIXES) {
			if (fname.endsWith(s)) {
				return true;
			}
		}
		// isSupported can be true while createSource returns null, for names matched only by
		// SUFFIXES.
		return findLoader(fname) != null;
	}

	// ------------------- static methods -----------------------------

	/** Find the style for a source file. Looks
	 * for a style named "&ltsrc&gt.style.mf" or "&ltsrc&gt.style.kml".
	 * If none exists, looks in the same folder as 'src' for
	 * default.style.mf or default.style.kml.
	 */
	private static StyleSource findStyle(String src, boolean bin) throws Exception {
		// Search order: <base>.style.mf, <base>.style.kml, then default.style.mf and
		// default.style.kml in the same folder.
		String base = FileOperation.stripExtension(src);
		StyleSource style = loadStyle(base + ".style.mf", bin);
		if (style == null) {
			// Handle KML style ?
			style = loadStyle(base + ".style.kml", bin);
		}
		if (style == null) {
			// None found, hence look for default style in the same file folder
			String dir = FileOperation.parentPath(src);
			style = loadStyle(FileOperation.joinPath(dir, "default.style.mf"), bin);
			if (style == null) {
				style = loadStyle(FileOperation.joinPath(dir, "default.style.kml"), bin);
			}
		}
		return style;
	}
	private static StyleSource loadStyle(String src, boolean binary) throws Exception {
		// Only .mf files are loaded; the .kml candidates always yield null.
		if (FileOperation.exists(src)  && src.toLowerCase().endsWith(".mf")) {
			return new StyleSheet(src, binary);
		}
		else {
			return null;
		}
	}


	/** Internal. Abstracts the loader instance, to be added in LOADERS. */
	abstract static class LoaderEntry {
		private String suffix;
		public LoaderEntry(String sfx) {
			suffix = sfx;
		}

		/** Called to check if this entry handles the given file name
		 * (file extension). */
		public boolean matches(String fname) {
			return fname.endsWith(suffix);
		}

		/** Called to create the actual parser instance, if
		 * {@link #matches(java.lang.String) } returned true. */
		public abstract FeatureSource create(StyleSource style, String fname, Projection proj) throws Exception;
	}


}
