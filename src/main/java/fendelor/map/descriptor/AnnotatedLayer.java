/*
 * Wraps another multi-map together with a MapInfo: area size, point containment and location come
 * from the info's bounding box, while version handling, related maps and relatedness checks go to
 * the wrapped map. The relative path gets the info's alias as a suffix.
 */
package fendelor.map.descriptor;

import app.geo.Coordinate;
import app.util.Logger2;
import app.util.ObjectList;

public class AnnotatedLayer extends MultiMap
{
   private MultiMap inner;
   private MapInfo info;

   public AnnotatedLayer(MultiMap inner, MapInfo info)
   {
      this.inner = inner;
      this.info = info;
   }

   @Override
   public String getRelativePath()
   {
      // E.g. a base path "maps/x" with info index 3 gives "maps/x@alias3".
      return super.getRelativePath() + "@" + info.alias();
   }

   @Override
   public String getSizeKm()
   {
      try
      {
         // Any exception during the size lookup is logged and yields null instead of propagating.
         if (info != null && info.bbox() != null) { return info.bbox().describeSize(); }
         return super.getSizeKm();
      }
      catch (Exception e)
      {
         Logger2.logErrorDetail("getSizeKm", e);
         return null;
      }
   }

   @Override
   protected boolean isRelatedTo(MapDescriptor2 other)
   {
      if (inner != null) return inner.isRelatedTo(other);
      return super.isRelatedTo(other);
   }

   @Override
   public boolean contains3(Coordinate c)
   {
      // Without info or a bounding box, no point counts as contained.
      if (info == null || info.bbox() == null) return false;
      return info.bbox().containsPoint(c);
   }

   @Override
   public void setUseVersion(int version)
   {
      inner.setUseVersion(version);
   }

   @Override
   public ObjectList<MultiMap> getRelatedMaps()
   {
      return inner.getRelatedMaps();
   }

   @Override
   public int getMaxVersion()
   {
      return inner.getMaxVersion();
   }

   @Override
   protected String buildRelatedNames(boolean full)
   {
      return "";
   }

   public Coordinate location()
   {
      if (info != null) return info.location();
      return null;
   }
}
