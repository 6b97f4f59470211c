/*
 * A location entry saved under its own type tag, so it reloads as this class. Its line has the
 * same layout as LocationEntry: tag, coordinates in format 3 and name, separated by ';'.
 */
package app.history;

import app.geo.Coordinate;
import app.location2.CoordFormatter;

public class LastLocationEntry extends LocationEntry
{
    public LastLocationEntry(String name, Coordinate coordinates)
    {
      super(name, coordinates);
    }
    
    public String toSaveString()
    {
      StringBuffer buffer = new StringBuffer();
      buffer.append("LastLocationEntry");
      buffer.append(';');
      buffer.append(CoordFormatter.formatCoords(3, coordinates));
      buffer.append(';');
      buffer.append(name);
      String result = buffer.toString();
      return result;
    }
    
    /**
     * Matches any LocationEntry with the same name, whatever its coordinates.
     */
    public boolean equals(Object other)
    {
      if ((other instanceof LocationEntry))
      {
        LocationEntry location = (LocationEntry)other;
        return name.equals(location.name);
      }
      return false;
    }
    
    public int hashCode()
    {
      return name != null ? name.hashCode() : 1;
    }
}
