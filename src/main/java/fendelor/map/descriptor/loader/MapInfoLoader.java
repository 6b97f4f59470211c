package fendelor.map.descriptor.loader;

import fendelor.map.descriptor.AtlasMap;

/**
 * Reads the maps that a map info (app.map4.MapInfo) describes: a map info file, or an .mbtiles
 * file whose metadata holds the map info.
 */
public class MapInfoLoader extends MapLoader
{
	@Override
	public boolean accepts( String url)
	{
		return !url.endsWith( "/") && !Pk2Loader.isPackage( url);
	}

	@Override
	public LoadedMap load( String url) throws Exception
	{
		return new LoadedMap( url.toLowerCase().endsWith( ".mbtiles") ? AtlasMap.open( url) : AtlasMap.fromFile( url), null);
	}
}
