package fendelor.map.descriptor;

import app.geo.Coordinate;
import app.location2.OsmProjection;
import app.location2.ReferenceTriangle;
import app.map4.TileUrlBuilder2;

/**
 * Builds the layer of one zoom level of a tiled (OSM numbered) map.
 */
final class MapDescriptorFactory
{
	/**
	 * @param path folder or package of the tiles
	 * @param url tile URL template
	 * @param topLeft, topRight, bottomRight the corners of the covered area
	 * @param hd tiles hold twice the pixels per degree
	 * @param name the layer's nickname
	 * @param type the descriptor's type bits
	 */
	static MapDescriptor createMap( String path, String url, int tileWidth, int tileHeight,
		Coordinate topLeft, Coordinate topRight, Coordinate bottomRight, int zoom, boolean hd, String name, int type)
	{
		MapDescriptor map = new MapDescriptor();
		map.type = type;
		map.nickName = name;
		map.setMapPath( path);
		// The whole map is tileWidth·2^zoom pixels wide: 256-pixel tiles at zoom 3 give 2048. With
		// 256-pixel tiles the int overflows above zoom 22.
		map.width = tileWidth << zoom;
		map.height = tileHeight << zoom;
		// One reference triangle ties the pixel corners (0,0), (width,0) and (width,height) to
		// topLeft, topRight and bottomRight.
		map.sections = new ReferenceTriangle[] {
			new ReferenceTriangle( new int[] { 0, map.width, map.width}, new int[] { 0, 0, map.height},
				new Coordinate[] { topLeft, topRight, bottomRight})
		};
		MapDescriptor.MapInfo info = new MapDescriptor.MapInfo();
		info.name = name;
		info.path = "";
		info.tileWidth = tileWidth;
		info.tileHeight = tileHeight;
		// There are 2^zoom tiles per side, so zoom 3 gives an 8 by 8 grid.
		info.tiledColumns = 1 << zoom;
		info.tiledRows = 1 << zoom;
		info.projection = new OsmProjection( zoom, map.sections, hd);
		info.tileSource = new TileUrlBuilder2( map, url, zoom);
		map.info2 = info;
		return map;
	}
}
