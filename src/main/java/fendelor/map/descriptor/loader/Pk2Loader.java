package fendelor.map.descriptor.loader;

import app.archive.FileOperation;
import app.map4.LayerInfo;
import app.util.ObjectList;
import fendelor.map.descriptor.AtlasMap;
import fendelor.map.descriptor.MapDescriptor;
import fendelor.map.descriptor.MultiMap;

/**
 * Reads map packages (.pk, .pk2). A package holds either a map info file "properties.mf", or an
 * "atlas.mf" whose layers lie in "&lt;mapName&gt;/map.mf", as in a downloaded map folder.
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
		// A properties.mf in the package wins over atlas.mf.
		String info = FileOperation.joinPath( url, "properties.mf");
		if( FileOperation.exists( info))
			return new LoadedMap( AtlasMap.fromFile( info), null);
		MultiMap map = new MultiMap( FileOperation.joinPath( url, "atlas.mf"));
		LayerInfo[] entries = map.getEntries();
		ObjectList<MapDescriptor> layers = new ObjectList<MapDescriptor>();
		for( int i = 0; i < entries.length; i++)
			layers.add( new MapDescriptor( FileOperation.joinPath( url, entries[ i].name + "/map.mf"), false, map));
		return new LoadedMap( map, layers);
	}

	/** Layers of different packages may share a name: the package's map name sets them apart. */
	public static String qualifyName( MultiMap owner, String name)
	{
		// Map name "Alps" and layer "z10" give "Alps/z10".
		return owner.getMapName() + "/" + name;
	}
}
