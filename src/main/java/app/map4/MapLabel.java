/*
 * Wraps either a map descriptor or a plain name; getText prefers the descriptor's display name,
 * and hasText is true only for labels built from a name.
 */
package app.map4;

import fendelor.map.descriptor.MapDescriptor2;

public class MapLabel
{
  private String source;
  private MapDescriptor2 mapSource;

  public MapLabel(MapDescriptor2 mapSource)
  {
    this.mapSource=mapSource;
  }
  
  public String getText()
  {
    return mapSource!=null?mapSource.getDisplayName(false):source;
  }
  
  public MapDescriptor2 getSource()
  {
    return mapSource;
  }

  public boolean hasText()
  {
    return source!=null;
  }

  public MapLabel(String mapName)
  {
    source=mapName;
  }
}
