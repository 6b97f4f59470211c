package app.poi.scheme;

public final class SchemeMetaColumns {
	/**
	 * Single-row table holding the scheme version, read with getInt.
	 */
	public static final String[] versionColumns = {
			"DbSchemeVersion"
	};
	
	public static final String[] versionColumnTypes = {
			"REAL"
	};
}
