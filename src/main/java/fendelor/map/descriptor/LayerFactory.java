/*
 * Parses raw property bytes and returns an AtlasMap when the atlas type marker is present,
 * otherwise a plain MultiMap built from the same bytes and size.
 */
package fendelor.map.descriptor;

import java.io.ByteArrayInputStream;

import app.util.PropertyMap2;

import app.map4.MapInfo;

public final class LayerFactory
{

   // ////////////////////////////////////////////////////
   // Methods
   // ////////////////////////////////////////////////////

   public static MultiMap create(byte[] data, int sizeKb) throws Exception
   {
      PropertyMap2 pref = new PropertyMap2();
      pref.load(new ByteArrayInputStream(data));
      // The bytes are parsed here only to test the marker; the plain map receives the original
      // array.
      if (!AtlasMap.isAtlas(pref)) return new MultiMap(data, sizeKb);

      MapInfo info = new MapInfo();
      info.fromProperties(pref);
      return new AtlasMap(info);
   }
}
