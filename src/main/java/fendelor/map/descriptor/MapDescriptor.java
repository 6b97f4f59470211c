/*
 * Describes one map layer read from a key/value property map: its pixel size, the reference
 * triangles that tie pixels to geographic coordinates, and a MapInfo with tiling, projection, key
 * and tile-source details. loadFromMap fills the header fields and, for a whole-file load, the
 * MapInfo; getInfo loads that MapInfo on first use from getFilePath and retries once after the map
 * list is read again. Coordinate and pixel conversions all go through the MapInfo projection, and
 * tile bytes are read through a stream that createTileSource picks by encryption mode. Static
 * collectDescriptors scans a folder and the registry folders for ".apemap" files and hands each to
 * a matching MapLoader. When an owning MultiMap has version 10 or higher, its fields replace the
 * key, name and encryption values read from the file.
 */
package fendelor.map.descriptor;

import java.util.Vector;

import app.airspace.MapView;
import app.archive.FileList;
import app.archive.FileOperation;
import app.archive.LimitedInputStream;
import app.archive.MaskedImageStream;
import app.archive.PageCache;
import app.core.KeyValue;
import app.core.MapFileRef;
import app.core.MapRegistry;
import app.crypto.CryptoUtil;
import app.crypto3.DecipheringInputStream;
import app.crypto3.CipherState;
import app.geo.BoundingBox;
import app.geo.Coordinate;
import app.license.LicenseInfo;
import app.license2.LicenseManager;
import app.license2.NodeCodec;
import app.location2.GridProjection;
import app.location2.OsmProjection;
import app.location2.Projection;
import app.location2.ReferencePoint;
import app.location2.ReferenceTriangle;
import app.util.ContentKey;
import app.util.Logger2;
import app.util.ObjectList;
import app.util.PropertyMap2;
import app.util.TextUtils2;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.DeviceKeyStore;
import app.map4.MapSourceFactory;
import app.map4.TileUrlBuilder2;
import fendelor.map.descriptor.loader.LoadedMap;
import fendelor.map.descriptor.loader.MapLoader;
import fendelor.map.descriptor.loader.Pk2Loader;

/**
 * A map layer that answers coordinate, tile and key queries for the map view, using the owner
 * MultiMap for online keys and demo state.
 */
public class MapDescriptor extends MapDescriptor2 implements MapView
{
	/**
	 * Full-file details of the layer, filled by loadFromMap only when the whole file is loaded;
	 * getInfo creates it on demand.
	 */
	public static class MapInfo
	{
		public String name, prefix, path;
		
		public int tiledColumns, tiledRows;
		public int tileWidth, tileHeight;
		public int tiledDelimiter;
		
		public int contentKeyId;
		/**
		 * Selects the tile stream in createTileSource: 0 and 5 give a MaskedImageStream, while 1,
		 * 3 and 4 give a DecipheringInputStream. Any other value gives null. Without an owner of
		 * version 10 or higher and below format version 5, this is set to 1 whenever contentKeyId
		 * is non-zero.
		 */
		public int encryptionMode;
		public byte[] license;	
		/**
		 * Passed to the cipher only in mode 4; appendDescription treats the values 0, 2 and 3
		 * apart from all others.
		 */
		public int remoteKeyNr;
		
		/**
		 * Parallel per-box tile ranges of equal length, read only for format version 9. When they
		 * are null, isInTile returns false, but isPointVisible treats every point inside width and
		 * height as visible.
		 */
		private int[] tileStartColumns, tileStartRows, tileEndColumns, tileEndRows;
		
		public boolean isVirtual;       // Ist das eine virtuelle (online) oder lokale Karte
		public BoundingBox projectionInfo;
		public double scale;
		
		public String getTileUrl( String diskCache, int column, int row)
		{
			return buildTileUrl( diskCache, column, row, true);
		}
		
		/**
		 * Drops a version suffix from the disk cache path when PageCache finds one, then asks
		 * tileSource for the URL. tileSource is set at the end of a whole-file load, so this needs
		 * a loaded MapInfo.
		 */
		public String buildTileUrl( String diskCache, int column, int row, boolean escape)
		{
			
			if( diskCache != null){
				String r= PageCache.removeVersionSuffix( diskCache);
				if( r != null){
					diskCache= r;
				}
			}
			return tileSource.tileUrl( diskCache, column, row, escape);
		}
		
		public String getTileId( int column, int row)
		{
			// Both bounds are inclusive: with tiledColumns 10, column 10 still yields a key and
			// column 11 yields null.
			if( column <= tiledColumns && row <= tiledRows){
				return tileSource.getCacheKey( column, row);
			} else {
				return null;
			}
		}
		
		/**
		 * Integer division, so with tileWidth 256 the pixel x 600 falls in column 2; a tileWidth
		 * of zero throws ArithmeticException.
		 */
		public int toColumn( int x)
		{
			return x / tileWidth;
		}
		public int toRow( int y)
		{
			return y / tileHeight;
		}

		/**
		 * Starts as a key over null bytes; loadFromMap replaces it from "ContentId" or from the
		 * owner archive.
		 */
		ContentKey contentKey = new ContentKey( (byte[]) null);
		public float scaleX = 1;
		public float scaleY = 1;

		/**
		 * Map content version from "MapVersion" or from the owner; it is separate from the format
		 * version that loadFromMap branches on.
		 */
		public int version = 0;
		
		public Projection projection= null;
		public MapSourceFactory tileSource= null;
	}
	
	/**
	 * Reference triangles from the file; coversPoint and getCenter treat points 0 and 2 of each as
	 * opposite box corners. Null or empty means every coordinate counts as covered.
	 */
	ReferenceTriangle[] sections;
	private String baseName;

	/** Pixel breite des Layers */
	public int width;

	/** Pixel Hohe des Layers */
	public int height;

	/**
	 * Null until the first addChild; copyFrom shares this list rather than copying it.
	 */
	public ObjectList<MapDescriptor> children;

	public MapInfo info2;

	public int index = -1;

	private MultiMap owner;

	/**
	 * The base gets 13 for paths that contain "/net/" and 1 otherwise. mapPath is assigned only
	 * after the load returns, so getFilePath later resolves "map.mf" in the parent folder.
	 */
	public MapDescriptor( String filename, boolean wholeFile, MultiMap owner)
			throws Exception
	{
		super( filename.indexOf( "/net/") == -1 ? 1 : 13);

		if( owner != null)
			this.owner= owner;

		loadFromString( wholeFile, filename);

		setMapPath(  FileOperation.parentPath( filename) + "/");
	}

	/**
	 * Lists the ".apemap" entries under path and, for each one that has a matching loader, adds
	 * its layers to result and its MultiMap to maps. A failing file adds two newlines and its
	 * message to error and is logged, so the scan goes on with the next file. Entries with no
	 * loader are skipped without notice.
	 */
	private static void loadDescriptors( String path, StringBuffer error,
		ObjectList<MapDescriptor> result, ObjectList<MultiMap> maps) throws Exception
	{
		FileList layers = new FileList( 2, new String[]{ path}, ".apemap");

		final int size = layers.size();
		for( int i = 0; i < size; i++)
		{
			final FileList.FileEntry entry = layers.entryAt( i);
			final MapLoader loader = MapLoader.findLoader( entry.getUrl());
			if( loader != null)
			{
				try
				{
					final LoadedMap loaded = loader.load( entry.getUrl());
					if( loaded.getLayers() != null)
					{
						result.addAll( loaded.getLayers());
					}
					if( maps != null && loaded.getMap() != null)
					{
						maps.add( loaded.getMap());
					}
				}
				catch( Exception e)
				{
					if( error != null)
					{
						error.append( "\n\n");
						error.append( e.getMessage());
					}
					Logger2.logErrorDetail( "Loading mapdescriptors failed! "+ e.getMessage() + "'", e);
				}
			}
		}
	}

	/**
	 * Scans path first, then for each registry entry its appPath and displayName, each with
	 * "maps/" appended. A folder is skipped when it equals path or when its URL form differs from
	 * that of path, so a local scan never pulls in web folders and the reverse. An exception for
	 * one registry entry is logged and the loop goes on.
	 */
	public static MapDescriptor2[] collectDescriptors( String path, StringBuffer errorText, ObjectList<MultiMap> maps)
		throws Exception
	{
		//
		// Alle MapDescriptoren der vorhanden Karten sammeln
		//
		ObjectList<MapDescriptor> result = new ObjectList<MapDescriptor>();
		loadDescriptors( path, errorText, result, maps);
		// Lade die Map verzeichnisse aus den MapFileRef Verzeichnissen
		boolean isWebRoot= hasUrlScheme( path);
		MapFileRef[] paths= MapRegistry.getEntries( true);

		for( int i= 0; i< paths.length; i++ ){
			try {
				if( paths[i].appPath != null ){
					String appPath= TextUtils2.ensureTrailingSlash( paths[i].appPath) + "maps/";
					if( ! appPath.equals( path) && isWebRoot == hasUrlScheme( appPath)){
						loadDescriptors( appPath, errorText, result, maps);
					}
				}
				if( paths[i].displayName != null ){
					String dispPath= TextUtils2.ensureTrailingSlash( paths[i].displayName) + "maps/";
					if( ! dispPath.equals( path) && isWebRoot == hasUrlScheme( dispPath)){
						loadDescriptors( dispPath, errorText, result, maps);
					}
				}

			}
			catch( Exception e )
			{
				Logger2.write ( "E = " + e.toString() );
			}
		}

		MapDescriptor2[] a= new MapDescriptor2[ result.size() ];
		result.toArray( a );

		return a;
	}

	/**
	 * With an owner, the tile key gets the owner's online key for the zoom, column and row;
	 * without one, the name comes back unchanged.
	 */
	private String translateName( String name, int zoom, int column, int row ) {
		MultiMap owner= getOwner();
		if( owner != null ){
			return owner.appendOnlineKey( name, zoom, column, row );
		}
		return name;
	}

	/** Erkennt eine URL oder nicht */
	private static boolean hasUrlScheme( String filename)
	{
		int scheme= filename.indexOf( ':', 5);
		return scheme > 0;
	}

	/** Erkennt die Wanderreitkarte */
	private static boolean isWanderreitkarte( String text)
	{
		return "Wanderreitkarte".equalsIgnoreCase( text);
	}

	/**
	 * Matches, ignoring case, against either the owner's provider or its map name.
	 */
	private boolean isWanderreitkarteDescriptor( MapDescriptor desc)
	{
		if( desc == null)
			return false;
		MapDescriptor2 owner = desc.owner;
		if( owner == null)
			return false;
		return isWanderreitkarte( owner.provider)
			   || isWanderreitkarte( desc.owner.mapName);
	}

	public static MapDescriptor2[] getAllDescriptors()
	{
		return MapDescriptor2.loadAll( 1);
	}

	/**
	 * Uses the same mode numbers as createTileSource; the remote key number is passed only for
	 * mode 4 and 0 otherwise. Other modes give null.
	 */
	public CipherState getSourceInfo()
	{
		MapInfo info = getInfo();
		switch( info.encryptionMode)
		{
			case 1:
				return new CipherState( 1, info.contentKey.bytes, info.contentKeyId, 0);
			case 3:
				return new CipherState( 3, info.contentKey.bytes, info.contentKeyId, 0);
			case 4:
				return new CipherState( 4, info.contentKey.bytes, info.contentKeyId, info.remoteKeyNr);
		}
		return null;
	}


	/**
	 * A GridProjection carries its scale. Any other projection measures the geographic distance
	 * between the projected points (0,0) and (0,width) and divides it by width; for example, a
	 * distance of 5000 over width 1000 gives 5.0 per pixel. The result is in distanceTo's units,
	 * and width must be non-zero.
	 */
	public void computeScale()
	{
		if( info2 == null)
			return;
		if( info2.projection instanceof GridProjection)
		{
			info2.scale= ((GridProjection)info2.projection).scale;
		}
		else
		{
			double distance= info2.projection.toCoordinate( 0, 0)
				.distanceTo( info2.projection.toCoordinate( 0, width));
			info2.scale = distance / width;
		}
	}

	public void setOwner( MultiMap owner)
	{
		this.owner = owner;
	}

	@Override
	public String getFilePath()
	{
		if( mapPath != null)
			return FileOperation.joinPath(  mapPath, "map.mf");
		else
			return "map.mf";
	}

	/**
	 * False for packed files (".pk", ".pk2/", ".mbtiles") and for layers whose type bit 0x20 is
	 * set.
	 */
	public boolean isUsable()
	{
		if( isPackedFile())
			return false;
		return !isFlagSet();
	}

	/**
	 * Children and sections are shared with desc, not duplicated; this method itself does not
	 * assign info2.
	 */
	public void copyFrom( MapDescriptor desc)
	{
		super.copyFrom( desc);
		owner = desc.owner;
		index = desc.index;
		children = desc.children;
		width = desc.width;
		height = desc.height;

		sections = desc.sections;
		baseName = desc.baseName;
	}

	@Override
	public String getDisplayName( boolean debug)
	{
		MapInfo info= getInfo();
		// Calls getInfo even when debug is false, which can load the file.
		String disp= debug ? mapPath + info.path : mapPath;
		String art= PageCache.removeVersionSuffix( disp);
		return art != null ? art : disp;
	}

	@Override
	public ContentKey getPalette()
	{
		return getInfo().contentKey;
	}

	/**
	 * Skips a child that the list already holds, so adding the same child twice keeps one entry.
	 */
	public void addChild( MapDescriptor child)
	{
		if( children == null)
		{
			children = new ObjectList<MapDescriptor>();
			children.append( child);
		}
		else if( !children.contains( child))
		{
			children.append( child);
		}
	}

	public void clearChildren()
	{
		children = null;
	}

	@Override
	public Coordinate toPoint( int x, int y)
	{
		// On a projection failure the error is logged and null is returned, so callers must check
		// for null.
		try
		{
			return getInfo().projection.toCoordinate( x, y);
		}
		catch( Exception e)
		{
			e.printStackTrace();
			Logger2.logErrorDetail( "toCoordinate() x=" + x + " y" + y 
				+ " " + getInfo().name, e);
			return null;
		}
	}

	/**
	 * Prueft ob eine Coordate innerhalb der Referenzpunkte
	 * liegt OR ob nicht genuegend RefPointen fuer die Pruefung
	 * vorhanden sind.
	 */
	public boolean coversPoint( Coordinate coord)
	{
		// Tests against the box given by points 0 and 2 of each section; the first box that holds
		// the point ends the search.
		if( sections == null || sections.length < 1)
		{
			return true;
		}
		for( int i = 0; i < sections.length; i++)
		{
			ReferencePoint[] refs = sections[ i].points;

			if( coord.isInsideBox( refs[ 0].coordinate, refs[ 2].coordinate))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 ** Konvertiert eine Coordinate zu einem Pixel-Punkt im MapFile.
	 **
	 ** @param coord Coordinate
	 ** @param xy 2 elementiges Integer array fuer das Ergebnis
	 **/
	@Override
	public int[] transform( Coordinate coord, int[] xy)
	{
		try
		{
			// On failure a new {0, 0} array is returned, not the caller's xy array.
			return getInfo().projection.toPixelInto( coord, xy);
		}
		catch( Exception e)
		{
			Logger2.logErrorDetail( "toXyPoint() ", e);

			return new int[] { 0, 0};
		}
	}

	/**
	 * isInTile.
	 */
	public boolean isInTile( MapInfo info, int row, int column)
	{
		if( info == null)
		{
			info = getInfo();
		}
		if( info.tileStartColumns != null)
		{
			boolean in = false;
			for( int i = 0; i < info.tileStartColumns.length; i++)
			{
				if( info.tileStartColumns[ i] <= row && info.tileStartRows[ i] <= column
					&& info.tileEndColumns[ i] >= row && info.tileEndRows[ i] >= column)
				{
					in = true;
					break;
				}
			}
			return in;
		}
		else
		{
			return false;
		}
	}

	/**
	 ** Vergleicht zwei MapDescriptoren.
	 **
	 ** @return true, wenn gleich, sonst false
	 **/
	@Override
	public boolean equals( Object obj)
	{
		// Width and height enter only through hashCode, so two layers match when nickNames are
		// equal and nickName^height^width gives the same value.
		MapDescriptor other = obj instanceof MapDescriptor ? (MapDescriptor) obj : null;
		return( other != null && other.nickName.equals( nickName)
			&& this.hashCode() == other.hashCode());
	}

	@Override
	public boolean isReady()
	{
		// Reports the owner's overview-blocked state; a layer without an owner is never ready.
		if( owner != null)
		{
			return owner.isOverviewBlocked();
		}
		else
		{
			return false;
		}
	}

	/**
	 ** Prueft auf ein mogliche Beruhrung mehrerer Punkte das MapPoint Polygon.
	 **/
	public boolean containsAnyPoint( ObjectList<Coordinate> points)
	{
		boolean result = false;
		int i;
		int count = points.size();

		// Bei vielen Punkten nur jeden 32. pruefen
		int offset = count > 32 ? 32 : 1;
		Object[] array = points.getArray();

		for( i = 0; i < count; i += offset)
		{
			Coordinate coord = (Coordinate) array[ i];
			result = contains3( coord);

			if( result)
			{
				break;
			}
		}
		if( !result)
		{
			result = contains3( points.elementAt( count - 1));
		}
		return result;
	}

	@Override
	public double getScale()
	{
		MapInfo info = getInfo();
		return info.scale;
	}

	/**
	 * Konvertiert den Punkt von GPS in Pixel im Mapfile.
	 * Der errechnete Punkt muss im Map liegen!!
	 *
	 * @return Pixel von der Karte oder null
	 */
	public int[] toBoundedXy( Coordinate coord)
	{
		try
		{
			int[] point = getInfo().projection.toPixel( coord);

			if( point != null && point[ 0] > 0 && point[ 1] > 0 
				&& width > point[ 0] && height > point[ 1])
			{
				return point;
			}
		}
		catch( Exception e)
		{
			e.printStackTrace();
			Logger2.errorLine( "toXyPoint() " + e);
		}
		return null;
	}

	@Override
	public boolean isVisible()
	{
		// True only for an OSM projection that reports high resolution.
		if( getInfo().projection instanceof OsmProjection)
		{
			return( (OsmProjection) getInfo().projection).isHighResolution();
		}
		return false;
	}

	public boolean isPointVisible( int x, int y)
	{
		// Points past width or height are hidden; inside them, the tile boxes decide when they
		// exist.
		if( x < width && y < height)
		{
			MapInfo info = getInfo();
			if( info.tileStartColumns != null)
			{
				return isInTile( info, info.toColumn( x), info.toRow( y));
			}
			else
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// Combines the nickName hash with height and width by XOR, in line with equals.
		return nickName.hashCode() ^ height ^ width;
	}

	@Override
	public boolean isEnabled()
	{
		// Reports the owner's demo-disabled state; false without an owner.
		if( owner != null)
		{
			return owner.isDemoDisabled();
		}
		else
		{
			return false;
		}
	}

	public MultiMap getOwner()
	{
		return owner;
	}

	@Override
	public boolean contains3( Coordinate position)
	{
		// Like coversPoint, no sections means covered; otherwise the first triangle whose
		// rayCrosses test passes returns true.
		if( sections == null || sections.length < 1)
		{
			return true;
		}

		for( int i = 0; i < sections.length; i++)
		{
			ReferencePoint[] refs = sections[ i].points;

			if( position.rayCrosses( refs[ 0].coordinate, refs[ 1].coordinate, refs[ 2].coordinate))
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * Liefert den Mittelpunkt der Karte in Pixeln.
	 */
	public int[] getCenterPixel()
	{
		MapInfo info = getInfo();
		if( info.tileStartColumns != null && info.tileStartColumns.length > 0)
		{
			int y = ( ( info.tileEndColumns[ 0] - info.tileStartColumns[ 0]) / 2)
				+ info.tileStartColumns[ 0];
			int x = ( ( info.tileEndRows[ 0] - info.tileStartRows[ 0]) / 2)
				+ info.tileStartRows[ 0];
			return new int[] { y * info.tileWidth, x * info.tileHeight};
		}
		return new int[] { width / 2, height / 2};
	}

	@Override
	public boolean isClipped()
	{
		// A non-empty content key that NodeCodec.altRoot does not hold marks the layer as clipped.
		if( !getPalette().isEmpty())
		{
			if( !NodeCodec.altRoot.contains( getPalette()))
			{
				return true;
			}
		}
		return false;
	}

	public LimitedInputStream createTileSource( CipherState cipherState)
	{
		MapInfo info = getInfo();
		switch( info.encryptionMode)
		{
			case 0:
				// Mode 0 and mode 5 both read masked images whose layout follows getFormatVersion.
				return new MaskedImageStream( getFormatVersion());

			case 1:
				return new DecipheringInputStream( 1, info.contentKey.bytes, info.contentKeyId, 0, cipherState);

			case 3:
				return new DecipheringInputStream( 3, info.contentKey.bytes, info.contentKeyId, 0, cipherState);

			case 4:
				return new DecipheringInputStream( 4, info.contentKey.bytes, info.contentKeyId, info.remoteKeyNr, cipherState);

			case 5:
				return new MaskedImageStream( getFormatVersion());
		}
		return null;
	}

	/*
	 * Konvertiert eine Coordinate in ein xy im Mapfile.
	 */
	@Override
	public int[] locate( Coordinate coord)
	{
		try {
			return getInfo().projection.toPixel( coord);
		}
		catch( Exception e)
		{
			Logger2.logErrorDetail( "toXyPoint() ", e);
			return new int[] { 0, 0};
		}
	}

	/**
	 * Loads the whole file the first time. If that throws, the map list is read again and the load
	 * is tried once more; a second failure is raised as a RuntimeException that holds the
	 * load-failed text, the cause and any collected list errors.
	 */
	public MapInfo getInfo()
	{
		if( info2 == null) {
			StringBuffer errorText= new StringBuffer();
			try {
				loadFromString( true, getFilePath());
			}
			catch( Exception e){
				// Kartenliste neu einlesen und einmal wiederholen
				try {
					MultiMap.listMapsSorted( 7, errorText);
					loadFromString( true, getFilePath());
				}
				catch( Exception ex){
					throw new RuntimeException( StringTable.mapLoadFailed 
						+ "\n" + ex.getMessage()
						+ " ( "+ errorText.toString()+ " )", ex);
				}				
			}
		}
		return info2;
	}

	@Override
	public boolean appendLabel( StringBuilder sb){

		if( isWanderreitkarteDescriptor( this) ){
			return false;
		} else if( ! getOwner().isDemoDisabled()){
			return true;
		} else {
			return false;
		}
	}

	/** Verhaeltnis der geografischen Laenge von 100 Pixeln
	 ** in beiden Projektionen. */
	public double getScaleRatio( MapDescriptor mapDescr)
	{
		Projection proj1= getInfo().projection;
		Projection proj2= mapDescr.getInfo().projection;

		double geoLength1= proj1.toCoordinate( 0, 0).distanceTo( proj1.toCoordinate( 100, 0));
		double geoLength2= proj2.toCoordinate( 0, 0).distanceTo( proj2.toCoordinate( 100, 0));

		return geoLength1/ geoLength2;
	}

	@Override
	public int getZoom()
	{
		// Only a TileUrlBuilder2 source has a zoom; any other source gives -1.
		if( isTileSource())
		{
			TileUrlBuilder2 source = (TileUrlBuilder2) getInfo().tileSource;
			return source.getZoom();
		}
		return -1;
	}

	/**
	 * Midpoint of points 0 and 2 of the first section, by plain mean of degrees; longitudes 8 and
	 * 10 give 9. Null without sections.
	 */
	public Coordinate getCenter()
	{
		if( sections == null || sections.length < 1)
		{
			return null;
		}
		else
		{
			ReferencePoint[] refs = sections[ 0].points;

			if( refs.length >0)
			{
				Coordinate topLeft = refs[ 0].coordinate;
				Coordinate bottomRight = refs[ 2].coordinate;

				double latitudeMin  = topLeft.getLatitude();
				double latitudeMax  = bottomRight.getLatitude();
				double longitudeMin = topLeft.getLongitude();
				double longitudeMax = bottomRight.getLongitude();

				double xCenter = longitudeMin + ( ( longitudeMax - longitudeMin) * 0.5);

				// The latitude midpoint is taken halfway between the two latitudes in degrees,
				// keeping the sign for the southern hemisphere.
				double yCenter = latitudeMin + ( ( latitudeMax - latitudeMin) * 0.5);

				return new Coordinate( yCenter, xCenter, 0);
			}
		}
		return null;
	}

	/** Liefert die URL bzw. den Dateinamen eines Tiles. */
	public String getTileFileName( int x, int y)
	{
		MapInfo info = getInfo();
		return info.getTileUrl( TextUtils2.ensureTrailingSlash( mapPath + info.path), x, y);
	}

	/**
	 * Returns text such as "12x8km". The cast applies before the division, so 12 750 gives 12;
	 * when either side is under 1000 the result is null, as it is for grid or missing projections
	 * and for any exception.
	 */
	public String getScaleText()
	{
		Projection proj = getInfo().projection;

		if( proj instanceof GridProjection || proj == null)  return null;

		try {
			Coordinate coord1 = proj.toCoordinate( 0, 0);
			Coordinate coord2 = proj.toCoordinate( 0, width);
			Coordinate coord3 = proj.toCoordinate( height, 0);

			int valX = (int) coord1.distanceTo( coord2)/1000;
			int valY = (int) coord1.distanceTo( coord3)/1000;

			if( valX == 0 || valY == 0) return null;

			StringBuilder text = new StringBuilder();
			text.append( valX);
			text.append( "x");
			text.append( valY);
			text.append( "km");
			return text.toString();
		}
		catch( Exception e){
			return null;
		}
	}

	/**
	 * Format versions 7 and higher read masked images as layout 1, older ones as layout 0.
	 */
	public int getFormatVersion()
	{
		return version >= 7 ? 1 : 0;
	}

	/**
	 * Returns the first child whose tile boxes hold the tile; calling getInfo on each child may
	 * load its file.
	 */
	public MapDescriptor findChildAt( int tileX, int tileY)
	{
		if( children != null)
		{
			final int size = children.size();
			for( int i = 0; i < size; i++)
			{
				MapDescriptor child = children.elementAt( i);
				if( isInTile( child.getInfo(), tileX, tileY))
				{
					return child;
				}
			}
		}
		return null;
	}

	/**
	 * Reads the header first: width, height and the reference triangles. It stops there unless
	 * wholeFile is set, and then fills info2. Runtime errors are raised again as checked
	 * exceptions, prefixed "MapDescriptor1" or "MapDescriptor2" for the two stages, with the error
	 * text or nickName as the name.
	 */
	@Override
	protected void loadFromMap( boolean wholeFile, PropertyMap2 map, String error)
		throws Exception
	{
		super.loadFromMap( wholeFile, map, error);
		String name = error != null ? error : "";
		if( "".equals( name) && nickName != null)
		{
			name = nickName;
		}
		try
		{
			width = map.getIntRequired( "MapWidth");
			height = map.getIntRequired( "MapHeight");

			// Format versions up to 2 store three corners, turned into one triangle that maps
			// pixels (0,0), (width,0) and (width,height) to top-left, top-right and bottom-right.
			if( version <= 2)
			{
				Coordinate topLeft = new Coordinate( map.getRequiredString( "RefPointTopLeftLat"), map.getRequiredString( "RefPointTopLeftLon"));
				Coordinate topRight = new Coordinate( map.getRequiredString( "RefPointTopRightLat"), map.getRequiredString( "RefPointTopRightLon"));
				Coordinate bottomRight = new Coordinate( map.getRequiredString( "RefPointBottomRightLat"), map.getRequiredString( "RefPointBottomRightLon"));
				sections = new ReferenceTriangle[] {
					new ReferenceTriangle( 
						new int[] { 0, width, width},
						new int[] { 0, 0, height},
						new Coordinate[] { topLeft, topRight, bottomRight})
				};
			}

			if( version >= 3)
			{
				Vector vector = new Vector();
				// Sections are read from "RefSection0" upward until the first missing index, so a
				// gap ends the list; an empty list is an error.
				for( int i = 0; true; i++)
				{
					String refText = (String) map.get( "RefSection" + i);
					if( refText == null)
						break;
					vector.addElement( new ReferenceTriangle( refText));
				}

				sections = new ReferenceTriangle[ vector.size()];

				for( int i = 0; i < sections.length; i++)
				{
					sections[ i] = (ReferenceTriangle) vector.elementAt( i);
				}
				if( sections.length <= 0)
				{
					throw new Exception( "No Reference Section found!");
				}
			}

			// A header-only load returns here and leaves info2 untouched.
			if( !wholeFile)
			{
				return;
			}
		}
		catch( RuntimeException e)
		{
			throw new Exception( "MapDescriptor1(\"" + name + "\") " + e.getMessage());
		}

		if( info2 == null)
		{
			info2 = new MapInfo();
		}

		try
		{
			info2.name = map.getRequiredString( "MapName");
			info2.prefix = map.getRequiredString( "MapPrefix");
			info2.path = map.getRequiredString( "MapPath");

			if( version >= 4)
			{
				info2.projection = Projection.create( map.getRequiredString( "Projection"), sections);
				if( info2.projection instanceof GridProjection)
				{
					// Grid projections mark the layer with type bit 0x10.
					type |= 0x10;
				}
			}
			else
			{
				info2.projection = Projection.create( null, sections);
			}

			info2.tiledColumns = map.getIntRequired( "TiledColumns");
			info2.tiledRows = map.getIntRequired( "TiledRows");
			info2.tileWidth = map.getIntRequired( "TiledWidth");
			info2.tileHeight = map.getIntRequired( "TiledHeight");
			info2.tiledDelimiter = map.getInt( "TiledDelimiter");
			info2.contentKeyId = map.getInt( "ContentKeyId");
			info2.version= map.getInt( "MapVersion");

			// For owners of version 10 or higher, the owner supplies the key, license, mode, key
			// id, name, remote key and bounding box. Its archive is used only when it holds more
			// than 10 bytes. Setting this.version to the owner's version also makes
			// getFormatVersion return 1 and skips the version 9 box block.
			if( owner != null && owner.version >= 10)
			{
				// Load key info from owner.
				if( owner.archive != null && owner.archive.bytes != null && owner.archive.bytes.length > 10)
				{
					info2.contentKey = owner.archive;
				}
				if( owner.data != null)
				{
					info2.license = owner.data;
				}
				info2.encryptionMode = owner.tileHeight;
				info2.contentKeyId = owner.tileWidth;
				info2.name = owner.mapName;
				info2.remoteKeyNr = owner.flags;
				info2.version = owner.mapVersion;
				info2.projectionInfo = owner.boundingBox;

				this.version = owner.version;
				if( isPackedFile())
				{
					// Packed layers get their nickName qualified by the owner.
					nickName = Pk2Loader.qualifyName( owner, nickName);
				}
			}
			else
			{
				if( version >= 5)
				{
					info2.encryptionMode = map.getInt( "EncryptionMode");
				}
				else
				{
					// Before format version 5 the mode is implied: any non-zero key id means mode
					// 1.
					if( info2.contentKeyId != 0)
					{
						info2.encryptionMode = 1;
					}
				}
				if( version >= 6)
				{
					String id = map.getString( "ContentId");
					if( id != null && id.trim().length() > 0)
					{
						info2.contentKey = new ContentKey( id);
					}
					id = map.getString( "LicenseId");
					if( id != null && id.trim().length() > 0)
					{
						info2.license = TextUtils2.hexToBytes( id);
					}
					info2.remoteKeyNr = map.getInt( "Remotekeynr");
				}
			}

			// Only format version 9 stores tile bounding boxes.
			if( version == 9)
			{
				int size = map.getInt( "TiledBBoxesCount");

				info2.tileStartColumns = new int[ size];
				info2.tileStartRows = new int[ size];
				info2.tileEndColumns = new int[ size];
				info2.tileEndRows = new int[ size];

				for( int i = 0; i < size; i++)
				{
					info2.tileStartColumns[ i] = map.getIntRequired( "TiledColumnsStart_" + i);
					info2.tileStartRows[ i] = map.getIntRequired( "TiledRowsStart_" + i);
					info2.tileEndColumns[ i] = map.getIntRequired( "TiledColumnsEnd_" + i);
					info2.tileEndRows[ i] = map.getIntRequired( "TiledRowsEnd_" + i);
				}
			}
			info2.isVirtual = map.getBoolean( "Virtual");

			// Needs width and the projection set above, and runs before the tile source is parsed.
			computeScale();

			info2.tileSource= MapSourceFactory.parse( this, map.getString( "TileInfo"));
		}
		catch( RuntimeException e)
		{
			throw new Exception( "MapDescriptor2(\"" + name + "\") " + e.getMessage());
		}
	}

	public String getTileKey( int column, int row)
	{
		// The id is null for tiles outside the column and row bounds, and it passes to
		// translateName as is.
		String id = getInfo().getTileId( column, row);
		return translateName( id, getZoom(), column, row );
	}

	public boolean isFlagSet()
	{
		return( type & 0x20) != 0;
	}

	@Override
	public PropertyMap2 saveToMap( PropertyMap2 map, boolean full)
	{
		// Raises format versions up to 2 to 3 before saving, so the triangles are written as
		// "RefSection" keys; the change stays on this object.
		if( version <= 2)
		{
			version = 3;
		}
		map = super.saveToMap( map, full);
		KeyValue.addAll( map, new KeyValue[] {
			new KeyValue( "MapWidth", width),
			new KeyValue( "MapHeight", height)
		});
		if( sections != null)
		{
			for( int i = 0; i < sections.length; i++)
			{
				KeyValue.addTo( map, new KeyValue( "RefSection" + i,
					sections[ i].toString()));
			}
		}
		// A full save calls getInfo, which can load the file.
		if( full)
		{
			MapInfo info = getInfo();
			KeyValue.addAll( map, new KeyValue[] {
				new KeyValue( "MapName", info.name),
				new KeyValue( "MapPrefix", info.prefix),
				new KeyValue( "TiledColumns", info.tiledColumns),
				new KeyValue( "TiledRows", info.tiledRows),
				new KeyValue( "TiledWidth", info.tileWidth),
				new KeyValue( "TiledHeight", info.tileHeight)
			});
		}

		return map;
	}

	public boolean isTileSource()
	{
		return getInfo().tileSource instanceof TileUrlBuilder2;
	}

	public boolean isPackedFile()
	{
		// An empty map path falls back to mapPath. A path that holds "properties" does not count
		// as ".pk" or ".pk2/", but the ".mbtiles" check still applies after lower-casing and
		// trimming, so "Alps.MBTiles " is packed.
		String p = getInfo().path;
		if( p == null || p.length() == 0)
		{
			p = mapPath;
		}
		boolean isProperties = false;
		if( p != null)
		{
			if( p.indexOf( "properties") != -1)
			{
				isProperties = true;
			}
			if( !isProperties && p.indexOf( ".pk") != -1)
			{
				return true;
			}
			if( !isProperties && p.indexOf( ".pk2/") != -1)
			{
				return true;
			}
			p = p.toLowerCase().trim();
			return p.endsWith( ".mbtiles");
		}
		return false;
	}

	@Override
	public int appendDescription( StringBuffer text)
	{
		boolean licenseFound = false;
		MapInfo info = getInfo();
		if( info.encryptionMode == 3)
		{
			try
			{
				LicenseInfo keyData = LicenseManager.getInstance().findLicense( info.contentKey.bytes);
				if( keyData == null)
				{
					return 2;
				}
			}
			catch( Exception e)
			{
				return 2;
			}
			licenseFound = false;
		}
		else if( info.encryptionMode == 4)
		{
			int keyNr = info.remoteKeyNr;
			if( keyNr == 1 || keyNr < 0 || keyNr > 3)
			{
				licenseFound = true;
				Logger2.errorLine( "EncryptionMode: ENCRYPTION_MODE_PROF with remotekeynr not \"0,2,3\" ist not implemented yet! " + info.remoteKeyNr);
			}
			else
			{
				licenseFound = false;
			}
		}
		if( !licenseFound)
		{
			return 0;
		}
		if( info.contentKeyId == 0)
		{
			return 0;
		}
		CryptoUtil.HashResult result;
		try
		{
			DeviceKeyStore store = DeviceKeyStore.getInstance();
			int keyNr = info.remoteKeyNr;

			result = store.computeHash( null, keyNr);
		}
		catch( Exception e)
		{
			Logger2.errorLine( "Could not create ContentKey!");
			if( text != null)
			{
				text.append( StringTable.contentKeyFailed);
			}
			return 1;
		}
		if( result.checksum != info.contentKeyId)
		{
			Logger2.errorLine( "ContentkeyId (device): " + result.checksum);
			Logger2.errorLine( "mContentKeyId(device): " + info.contentKeyId);
			if( text != null)
			{
				text.append( StringTable.contentKeyMismatch);
			}
			return 1;
		}
		return 0;
	}

	/**
	 * Reads only the header from bytes, with an empty name for error messages.
	 */
	public MapDescriptor( byte[] bytes, int bug) throws Exception
	{
		super( 1);

		loadFromBytes( false, bytes, "");
	}

	/**
	 * Starts with base type 1 and no loaded data; callers fill it, for example through copyFrom.
	 */
	MapDescriptor()
	{
		super( 1);
	}

	@Override
	public MapDescriptor createLoader()
	{
		return this;
	}

	@Override
	public Object getSource()
	{
		return this;
	}
}
