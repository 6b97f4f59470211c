package fendelor.map.descriptor.loader;

import app.archive.FileOperation;
import fendelor.map.descriptor.AtlasMap;
import fendelor.map.descriptor.MultiMap;

/**
 * Reads map packages (.pk, .pk2): the map info file "properties.mf" inside the package describes
 * the map.
 */
public class Pk2Loader extends MapLoader
{
	static boolean isPackage( String url)
	{
		String name = url.toLowerCase();
		return name.endsWith( ".pk") || name.endsWith( ".pk2");
	}

	@Override
	public boolean accepts( String url)
	{
		return isPackage( url);
	}

	@Override
	public LoadedMap load( String url) throws Exception
	{
		return new LoadedMap( AtlasMap.fromFile( FileOperation.joinPath( url, "properties.mf")), null);
	}

	/** Layers of different packages may share a name: the package's map name sets them apart. */
	public static String qualifyName( MultiMap owner, String name)
	{
		return owner.getMapName() + "/" + name;
	}
}
