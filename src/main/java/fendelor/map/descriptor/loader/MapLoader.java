package fendelor.map.descriptor.loader;

/**
 * Reads a map file into its descriptors; findLoader picks the reader for a file.
 */
public abstract class MapLoader
{
	/**
	 * findLoader returns the first match, so this order decides which loader wins if two accept a
	 * name.
	 */
	private static final MapLoader[] LOADERS = { new Pk2Loader(), new MapInfoLoader()};

	public abstract boolean accepts( String url);

	public abstract LoadedMap load( String url) throws Exception;

	/** @return the first loader that accepts the file, or null */
	public static MapLoader findLoader( String url)
	{
		for( int i = 0; i < LOADERS.length; i++)
			if( LOADERS[ i].accepts( url))
				return LOADERS[ i];
		return null;
	}
}
