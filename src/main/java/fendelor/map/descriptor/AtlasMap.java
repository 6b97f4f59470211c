/*
 * Turns a MapInfo (read from a file, an MBTiles database or properties) into a multi-map with one
 * layer descriptor per zoom level, built by configure from the maximum zoom down to the minimum.
 * When the info's scale mode keeps aspect, one extra zoom above the maximum is built and held as
 * currentLayer instead of being listed; previousLayer steps back through the listed layers to it.
 * The info is kept for the file path, display name, online key URLs and saving, where a type
 * marker lets isAtlas recognise the saved map.
 */
package fendelor.map.descriptor;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import app.archive.FileOperation;
import k.a.p.mbtiles.MbTiles;
import app.db.SqliteDatabaseFactory;
import app.geo.Coordinate;
import app.util.PropertyMap2;
import app.util.Template;
import app.util.TextUtils2;

import app.map4.LayerInfo;
import app.map4.MapInfo;
import app.map4.ScaleMode;

/**
 * Map built from a MapInfo with one layer per zoom level, listed from highest zoom down.
 */
public class AtlasMap extends MultiMap
{
   // ////////////////////////////////////////////////////////////////////
   // Variables
   // ////////////////////////////////////////////////////////////////////

   private MapInfo fileInfo;
   /**
    * Built from the info's key template the first time an online key is appended, then reused.
    */
   private Template urlBuilder;
   /**
    * Extra layer one zoom above the listed range; assigned only when the scale mode keeps aspect,
    * otherwise it stays null.
    */
   private MapDescriptor currentLayer;

   // ////////////////////////////////////////////////////////////////////
   // Constructor
   // ////////////////////////////////////////////////////////////////////

   public AtlasMap(MapInfo mapInfo)
   {
      this.fileInfo = mapInfo;
      configure(mapInfo, this);
      // Assigned after configure runs, so this value replaces any default zoom set during
      // configure.
      defaultZoom = 14;
   }

   // ////////////////////////////////////////////////////////////////////
   // Helpers
   // ////////////////////////////////////////////////////////////////////

   private static String normalizePath(String path)
   {
      // Paths ending in .pk2, .pk or .mbtiles, in any letter case, are kept as they are; any other
      // path is reduced to its parent.
      if (path == null) return path;
      String lowercase = path.toLowerCase();
      if (lowercase.endsWith(".pk2") || lowercase.endsWith(".pk") || lowercase.endsWith(".mbtiles")) return path;
      return FileOperation.parentPath(path);
   }

   private int indexOfLayer(MapDescriptor layer)
   {
      int total = getMapCount();
      // Compares by identity, so only the exact descriptor object stored as an entry is found.
      for (int k = 0; k < total; k++)
         if (getDescriptor(k) == layer) return k;
      return -1;
   }

   // ////////////////////////////////////////////////////////////////////
   // Properties
   // ////////////////////////////////////////////////////////////////////

   public static MapInfo readInfo(final String path)
   {
      final MapInfo info = new MapInfo();
      new FileOperation(path, 1)
      {
         @Override
         protected void process(InputStream input, OutputStream output, Object extra)
         {
            info.readFrom(input, path);
         }
      }.execute();
      return info;
   }

   public static AtlasMap open(String dbPath)
   {
      MbTiles book = null;
      try
      {
         // The database is closed in finally even if reading its info fails; the map is built only
         // from the extracted properties.
         book = new MbTiles(SqliteDatabaseFactory.instance, dbPath);
         MapInfo info = new MapInfo();
         info.fromProperties(book.getInfo());
         return new AtlasMap(info);
      }
      finally
      {
         if (book != null) book.close();
      }
   }

   public static AtlasMap fromFile(String description)
   {
      MapInfo info = readInfo(description);
      return new AtlasMap(info);
   }

   private static void configure(MapInfo info, AtlasMap map)
   {
      int tileSize = info.getTileSize();
      // Every layer spans latitude ±85 and longitude just inside ±180.
      Coordinate upperLeft = new Coordinate(85, -179.999, 0);
      Coordinate upperRight = new Coordinate(85, 179.999, 0);

      Coordinate lowerRight = new Coordinate(-85, 179.999, 0);
      map.kind = 1;
      map.mapName = info.getName();
      map.nickName = info.getDisplayName();
      map.relatedName = info.getRelatedName();
      map.setDescription(info.getDescription());
      map.allow3d = true;
      map.pixelDepth = 8;
      map.boundingBox = info.getBoundingBox();
      map.setOverlay(info.isOverlay());

      int areaCount = info.getType();
      // A type of zero means an area count of 5 for every layer.
      if (areaCount == 0) areaCount = 5;
      String layerPath = normalizePath(info.getFile());

      ScaleMode region = info.getVirtualHd();
      boolean more = region.isKeepAspect();

      int currentScale = info.getMaxZoom();
      int thresholdScale = info.getMinZoomVirtual();
      // Keeping aspect adds one zoom above the maximum; that layer is built first and becomes
      // currentLayer instead of a list entry.
      if (more) currentScale++;

      // Example: max zoom 16, min zoom 10, keep aspect: zooms 17 down to 10 are built, 17 becomes
      // currentLayer, and 16 to 10 become seven list entries.
      for (int k = currentScale; k >= info.getMinZoom(); k--)
      {
         // Zooms at or above the virtual minimum zoom are marked virtual.
         boolean vector = k >= thresholdScale;
         String layerName = info.getDisplayName() + k;

         MapDescriptor layer = MapDescriptorFactory.createMap(layerPath, info.getUrl(), tileSize, tileSize, upperLeft, upperRight, lowerRight, k, info.isHd(), layerName, areaCount);
         layer.getInfo().isVirtual = vector;
         layer.getInfo().encryptionMode = info.getEncryptionMode();
         layer.computeScale();
         layer.setOwner(map);

         if (more)
         {
            map.currentLayer = layer;
            more = false;
         }
         else
         {
            LayerInfo p = new LayerInfo(map, "Zoom " + k, layer.nickName);
            p.setView(layer);
            map.addEntry(p);
         }
      }
      // Indices and stored properties are refreshed only after all entries exist.
      map.updateIndices();
      map.loadProperties();
   }

   public static boolean isAtlas(PropertyMap2 props)
   {
      return "MapAtlasOpen".equals(props.getString("MapAtlasType"));
   }

   // ////////////////////////////////////////////////////////////////////
   // Configuration
   // ////////////////////////////////////////////////////////////////////

   public MapDescriptor previousLayer(MapDescriptor start)
   {
      int index = indexOfLayer(start);
      if (index < 0) return null;
      // Entry 0 is the highest listed zoom, so stepping back from it returns currentLayer, which
      // may be null.
      if (index > 0) return getDescriptor(--index);
      return currentLayer;
   }

   public MapInfo info()
   {
      return fileInfo;
   }

   @Override
   public String getFilePath()
   {
      if (fileInfo != null) return fileInfo.getFile();
      return null;
   }

   @Override
   public String getDisplayName(boolean shortName)
   {
      if (fileInfo != null) return fileInfo.getFile();
      return null;
   }

   @Override
   public ScaleMode getDefaultRegion()
   {
      return fileInfo.getVirtualHd();
   }

   @Override
   public String appendOnlineKey(String url, int zoom, int x, int y)
   {
      String key = getOnlineKey();
      // Keys of two characters or fewer leave the URL unchanged. Without a template, the key is
      // added as a raw query string. A template starting with "http" builds the whole URL; any
      // other template's output is appended to url.
      if (key == null || key.length() <= 2) return url;
      String config = fileInfo.getKeyTemplate();
      if (TextUtils2.isNullOrEmpty(config)) return url + "?" + key;
      if (urlBuilder == null) urlBuilder = new Template(config);
      if (config.startsWith("http")) return urlBuilder.formatKeyed(x, y, zoom, key);
      return url + urlBuilder.formatKeyed(x, y, zoom, key);
   }

   @Override
   protected void linkDescriptors(Hashtable byId)
   {
   }

   @Override
   public PropertyMap2 saveToMap(PropertyMap2 pref, boolean includeLayers)
   {
      PropertyMap2 result = super.saveToMap(pref, includeLayers);
      if (fileInfo != null) fileInfo.writeProperties(result);
      // isAtlas checks this marker, so LayerFactory rebuilds these saved properties as an
      // AtlasMap.
      result.putString("MapAtlasType", "MapAtlasOpen");
      return result;
   }

   public Integer valueAt(int layerIndex)
   {
      // Returns the info's alpha value for the given layer index, or null when there is no info.
      if (fileInfo != null) return fileInfo.getAlphaAt(layerIndex);
      return null;
   }

}
