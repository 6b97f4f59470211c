package fendelor.map.descriptor.loader;

import fendelor.map.descriptor.AtlasMap;

/**
 * Reads the maps that a map info (app.map4.MapInfo) describes: a map info file (.info, .apemap),
 * or an .mbtiles file whose metadata holds the map info.
 */
public class MapInfoLoader extends MapLoader
{
	@Override
	public boolean accepts( String url)
	{
		// The extension test ignores case, so "ALPS.MBTILES" is accepted too.
		String name = url.toLowerCase();
		return name.endsWith( ".info") || name.endsWith( ".apemap") || name.endsWith( ".mbtiles");
	}

	@Override
	public LoadedMap load( String url) throws Exception
	{
		// .mbtiles files go through AtlasMap.open and other names through fromFile. No layers come
		// back.
		return new LoadedMap( url.toLowerCase().endsWith( ".mbtiles") ? AtlasMap.open( url) : AtlasMap.fromFile( url), null);
	}
}
