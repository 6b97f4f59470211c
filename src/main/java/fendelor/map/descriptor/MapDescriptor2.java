package fendelor.map.descriptor;

import java.util.Vector;

import app.archive.FileOperation;
import app.core.KeyValue;
import app.core.LoadableObject;
import app.geo.BoundingBox;
import app.geo.Coordinate;
import app.location2.LocationSource;
import app.map4.MapView2;
import app.map4.TileMatcher;
import app.util.ContentKey;
import app.util.Logger2;
import app.util.ObjectList;
import app.util.PropertyMap2;
import e.c.c.RecordEnumerator;
import e.c.c.RecordStore;
import shared.onyx.microedition.lcdui.uninstall.UninstallPolicy;

/**
 * Base of the map descriptors: a single map layer (MapDescriptor) or a map made of layers
 * (MultiMap). Holds what both read from and write to their properties, and the descriptor lists
 * kept in the record stores (slot 1 the layers, slot 2 the maps).
 */
public abstract class MapDescriptor2 extends LoadableObject implements LocationSource
{
	/** Bits: 1 layer, 2 map, 4 online map, 8 found under "/net/", 0x10 grid projection. */
	public int type;
	public int version, mapVersion, flags, tileWidth, tileHeight;
	public String nickName, relatedName, provider, mapType, fileName;
	/** Nicknames of the related maps linked into this one. */
	public Vector<String> tags;
	public ContentKey archive;
	public byte[] data;
	public BoundingBox boundingBox;
	/** The location that last matched this map in a search. */
	public Coordinate bounds;
	/** How many maps use this descriptor as a layer. */
	public int counter;
	public int kind, pixelDepth, defaultZoom;
	private boolean overlay;

	/**
	 * Subclasses pass their own type bits here. loadFromMap replaces them only with a nonzero
	 * stored "Type".
	 */
	protected MapDescriptor2( int type)
	{
		this.type = type;
	}

	public abstract String getFilePath();

	public abstract MapDescriptor createLoader();

	public abstract Coordinate toPoint( int x, int y);

	public abstract boolean contains3( Coordinate point);

	public abstract int[] locate( Coordinate point);

	public abstract Object getSource();

	/** @return 0 when the map may be used, else an error code; the reason goes to text */
	public abstract int appendDescription( StringBuffer text);

	public boolean contains( Coordinate point)
	{
		return contains3( point);
	}

	@Override
	public String getKey()
	{
		return nickName;
	}

	public String getRelativePath()
	{
		return nickName;
	}

	/** The folder or package the map is read from. */
	public String getDisplayName( boolean full)
	{
		return FileOperation.parentPath( getFilePath());
	}

	/** @param unique false drops the "#version" suffix that versions above 1 carry */
	public String getDisplayNickname( boolean unique)
	{
		return formatNickname( nickName, unique);
	}

	protected static String formatNickname( String name, boolean unique)
	{
		// With unique false, the text from the last '#' on is dropped: "Topo#3" gives "Topo" and
		// "a#b#2" gives "a#b". A null name, or one without '#', is returned as is.
		int pos = name == null || unique ? -1 : name.lastIndexOf( '#');
		return pos < 0 ? name : name.substring( 0, pos);
	}

	public String getAlternateName( boolean full)
	{
		return nickName;
	}

	public String getSubtitle()
	{
		return nickName;
	}

	public boolean isLocked()
	{
		// Locked means the online-map bit (4) is set.
		return ( type & 4) != 0;
	}

	public boolean isOverlay()
	{
		return overlay;
	}

	public void setOverlay( boolean overlay)
	{
		this.overlay = overlay;
	}

	public boolean isExternal()
	{
		return false;
	}

	public boolean isCached()
	{
		return false;
	}

	public boolean isHidden()
	{
		return false;
	}

	public int getCount2()
	{
		return 0;
	}

	public MapView2.Kind getMapType()
	{
		return MapView2.Kind.MAP_TYPE_2D;
	}

	public void setFilePath( String path)
	{
		fileName = path;
	}

	/**
	 * The copy is shallow: tags, archive, data and boundingBox end up shared with other. bounds
	 * and counter are not copied.
	 */
	public void copyFrom( MapDescriptor2 other)
	{
		super.copyFrom( other);
		type = other.type;
		version = other.version;
		mapVersion = other.mapVersion;
		flags = other.flags;
		tileWidth = other.tileWidth;
		tileHeight = other.tileHeight;
		nickName = other.nickName;
		relatedName = other.relatedName;
		provider = other.provider;
		mapType = other.mapType;
		fileName = other.fileName;
		tags = other.tags;
		archive = other.archive;
		data = other.data;
		boundingBox = other.boundingBox;
		kind = other.kind;
		pixelDepth = other.pixelDepth;
		defaultZoom = other.defaultZoom;
		overlay = other.overlay;
	}

	@Override
	protected void loadFromMap( boolean createDefault, PropertyMap2 map, String fileName)
		throws Exception
	{
		super.loadFromMap( createDefault, map, fileName);
		// a descriptor read back from its record store keeps its kind (an online map stays one)
		if( map.getInt( "Type") != 0)
			type = map.getInt( "Type");
		// Only the nickname is read as required; the other strings may come back null.
		version = map.getInt( "Version");
		nickName = map.getRequiredString( "MapNickName");
		relatedName = map.getString( "MapRelatedName");
		provider = map.getString( "MapProvider");
		mapType = map.getString( "MapType");
		overlay = map.getBoolean( "Overlay");
		String box = map.getString( "BoundingBox");
		// A missing or empty BoundingBox keeps the box that was already there.
		if( box != null && box.length() > 0)
			boundingBox = new BoundingBox( box);
	}

	/** toBytes writes the whole descriptor. */
	@Override
	public PropertyMap2 saveToMap2( PropertyMap2 map, boolean full)
	{
		return saveToMap( map, full);
	}

	public PropertyMap2 saveToMap( PropertyMap2 map, boolean full)
	{
		// Writes the keys that loadFromMap reads, so a saved descriptor loads back. A null box is
		// written as null, and a Type of 0 is ignored on load.
		return KeyValue.addAll( super.saveToMap2( map, full),
			new KeyValue( "Type", type),
			new KeyValue( "Version", version),
			new KeyValue( "MapNickName", nickName),
			new KeyValue( "MapRelatedName", relatedName),
			new KeyValue( "MapProvider", provider),
			new KeyValue( "MapType", mapType),
			new KeyValue( "Overlay", overlay),
			new KeyValue( "BoundingBox", boundingBox != null ? boundingBox.toString() : null));
	}

	/**
	 * Keeps the order, all of first then all of second. Neither array may be null.
	 */
	public static MapDescriptor2[] concat( MapDescriptor2[] first, MapDescriptor2[] second)
	{
		MapDescriptor2[] all = new MapDescriptor2[ first.length + second.length];
		System.arraycopy( first, 0, all, 0, first.length);
		System.arraycopy( second, 0, all, first.length, second.length);
		return all;
	}

	/** @return the descriptors the matcher accepts, in their order */
	public static MapDescriptor2[] filter( MapDescriptor2[] maps, TileMatcher matcher)
	{
		Vector kept = new Vector( maps.length);
		for( int i = 0; i < maps.length; i++)
			if( matcher.matches( maps[ i]))
				kept.addElement( maps[ i]);
		return fromVector( kept);
	}

	public static MapDescriptor2[] fromVector( Vector maps)
	{
		MapDescriptor2[] result = new MapDescriptor2[ maps.size()];
		// copyInto throws ArrayStoreException if an element is not a MapDescriptor2.
		maps.copyInto( result);
		return result;
	}

	public static MapDescriptor2[] fromList( ObjectList maps)
	{
		// ObjectList is used as a Vector here.
		return fromVector( maps);
	}

	private static String storeName( int slot)
	{
		// Slot 1 gives "MapDescriptors1" and slot 2 gives "MapDescriptors2".
		return "MapDescriptors" + slot;
	}

	/** Replaces the descriptors kept in the slot (1 layers, 2 maps). */
	public static void save( int slot, MapDescriptor2[] maps)
	{
		// The old store is deleted first, so the slot ends up holding exactly these descriptors.
		// Any descriptor whose toBytes gives null is left out.
		RecordStore.deleteStore( storeName( slot));
		RecordStore store = RecordStore.openStore( storeName( slot), true, UninstallPolicy.DEFAULT);
		try
		{
			for( int i = 0; i < maps.length; i++)
			{
				byte[] bytes = maps[ i].toBytes( false);
				if( bytes != null)
					store.addRecord( bytes, 0, bytes.length);
			}
		}
		finally
		{
			// Closed even when a write throws.
			store.close();
		}
	}

	/** Reads the descriptors kept in the slot; records that cannot be read are left out. */
	public static MapDescriptor2[] loadAll( int slot)
	{
		Vector maps = new Vector();
		RecordStore store = RecordStore.openStore( storeName( slot), true, UninstallPolicy.DEFAULT);
		try
		{
			RecordEnumerator records = store.enumerateRecords( null, null, false);
			while( records.hasNextElement())
			{
				byte[] bytes = store.getRecord( records.nextRecordId());
				try
				{
					// Slot 1 records are read as MapDescriptor layers; any other slot goes through
					// LayerFactory.
					maps.addElement( slot == 1 ? new MapDescriptor( bytes, 0) : LayerFactory.create( bytes, 0));
				}
				catch( Exception e)
				{
					// A record that fails is logged and skipped, so one bad entry does not lose
					// the rest of the slot.
					Logger2.logErrorDetail( "loadAll(" + slot + ") " + e.getMessage(), e);
				}
			}
		}
		finally
		{
			store.close();
		}
		return fromVector( maps);
	}
}
