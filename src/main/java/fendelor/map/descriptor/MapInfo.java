/*
 * Holds one layer's name, description, bounding box and optional opening location, parsed from a
 * property string and written back by appendTo in the same key=value form. The index only feeds
 * the alias. location prefers the opening point and falls back to the box centre.
 */
package fendelor.map.descriptor;

import app.geo.BoundingBox;
import app.geo.Coordinate;
import app.util.PropertyMap;
import app.util.PropertyMap2;

public class MapInfo
{
   private int index;
   private String name;
   private String description;
   private BoundingBox bbox;
   private Coordinate openLocation;

   public MapInfo(int index, String info)
   {
      this.index = index;
      PropertyMap2 props = new PropertyMap(info);
      name = props.getString("name");
      description = props.getString("description");

      String openLoc = props.getString("openlocation");
      if (openLoc != null && openLoc.length() > 0)
      {
         String[] ar = openLoc.split(",");
         // openlocation is stored longitude first, so ar[1] becomes the latitude argument; e.g.
         // "8.5,47.3" gives latitude 47.3, longitude 8.5.
         openLocation = new Coordinate(Double.valueOf(ar[1]), Double.valueOf(ar[0]), 0);
      }
      // bbox must be present with four comma-separated numbers, which are passed in stored order;
      // appendTo writes them as west, south, east, north.
      String[] coord = props.getString("bbox").split(",");
      bbox = new BoundingBox(Double.valueOf(coord[0]), Double.valueOf(coord[1]), Double.valueOf(coord[2]), Double.valueOf(coord[3]));
   }

   public BoundingBox bbox()
   {
      return bbox;
   }

   public String description()
   {
      return description;
   }

   public String alias()
   {
      return "alias" + index;
   }

   public String name()
   {
      return name;
   }

   public Coordinate location()
   {
      if (openLocation != null) return openLocation;
      return bbox().getCenter();
   }

   public StringBuffer appendTo(StringBuffer result)
   {
      // Every pair ends with ';' except bbox, which comes last; description and openlocation are
      // left out when unset.
      result.append("name=");
      result.append(name);
      result.append(";");
      if (description != null)
      {
         result.append("description=");
         result.append(description);
         result.append(";");
      }
      if (openLocation != null)
      {
         result.append("openlocation=");
         result.append(openLocation.getLongitude() + "," + openLocation.getLatitude());
         result.append(";");
      }
      result.append("bbox=");
      result.append(bbox.getWest());
      result.append(",");
      result.append(bbox.getSouth());
      result.append(",");
      result.append(bbox.getEast());
      result.append(",");
      result.append(bbox.getNorth());
      return result;
   }
}
