package app.map4;

/**
 * A layer linked to a map view to draw its track; the 2D view has none.
 */
public interface LinkedLayer {
}
