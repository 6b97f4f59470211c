package fendelor.map.descriptor.loader;

import app.util.ObjectList;
import fendelor.map.descriptor.MapDescriptor;
import fendelor.map.descriptor.MultiMap;

/**
 * What a loader read from one map file: the map and the layers it brings, either may be null.
 */
public class LoadedMap
{
	private final MultiMap map;
	private final ObjectList<MapDescriptor> layers;

	/**
	 * Either part may be null. MapInfoLoader, and a package holding properties.mf, give null
	 * layers.
	 */
	public LoadedMap( MultiMap map, ObjectList<MapDescriptor> layers)
	{
		this.map = map;
		this.layers = layers;
	}

	public MultiMap getMap()
	{
		return map;
	}

	public ObjectList<MapDescriptor> getLayers()
	{
		return layers;
	}
}
