/*
 * Parses a comma-separated source spec into a tile URL builder. A spec whose first field is "OSM"
 * must have at least three fields and yields TileUrlBuilder2 from the second field and the third
 * as an integer. Any other spec yields TileUrlBuilder. Subclasses supply tile URLs and cache keys.
 */
package app.map4;

import app.util.TextUtils2;
import fendelor.map.descriptor.MapDescriptor;

public abstract class MapSourceFactory {

	/**
	 * Returns true only when the first field equals type. A match with fewer than count fields
	 * throws rather than returning false.
	 */
	private static boolean checkParamCount(String type, String[] params, int count) throws Exception {
		if (params.length < 1) {
			return false;
		}
		if (type.equals(params[0])) {
			if (params.length < count) {
				throw new Exception("checkType: " + type + " Not enought parameters passed! expected: " + count + " actual: " + params.length);
			}
			return true;
		}
		return false;
	}

	public static MapSourceFactory parse(MapDescriptor descritor, String nm) throws Exception {
		String[] params = TextUtils2.splitString(nm, ',', 99);

		if (checkParamCount("OSM", params, 3)) {
			return new TileUrlBuilder2(descritor, params[1], Integer.valueOf(params[2]));
		} else {
			return new TileUrlBuilder(descritor);
		}
	}

	public abstract String tileUrl(String layer, int x, int y, boolean forMapCache);

	public abstract String getCacheKey(int x, int y);

}
