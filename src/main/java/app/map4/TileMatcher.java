package app.map4;

import fendelor.map.descriptor.MapDescriptor2;

/**
 * Filter applied to map descriptors.
 */
public interface TileMatcher {

  boolean matches(MapDescriptor2 md);
}
