/*
 * Marker interface with no members; implementers gain no methods from it.
 */
package app.track;

public interface TrackMarker {
}
