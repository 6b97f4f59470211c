/*
 * A Poi tied to a track in one of two ways. It either wraps one TrackPoint, whose fields supply
 * the label, category and JSON tags and also hold the cached waypoint, or it is built from a whole
 * Track through its Tour data. saveToStore writes the wrapped point back into the source's sample
 * store.
 */
package app.track;

import app.geo.Coordinate;
import app.poi.Poi;
import app.poi.model.PoiCategoryRegistry;
import app.tour.Tour;

public class TrackWaypoint extends Poi {

  private TrackPoint point;
  private TrackSource source;

  public TrackWaypoint(TrackSource source, TrackPoint point) {
    super(point.getFields().getLabel(), point.getFields().getIndex(), point);
    this.source = source;
    this.point = point;

    // Now update with tag values
    String extraTags = point.getFields().getExtra();
    // Tags are applied only when the extra text is present and not empty.
    if (extraTags != null && extraTags.length() > 0) {
      setTagsJson(extraTags);
    }
  }

  /**
   * Returns the waypoint kept in the point's fields, creating it on first use.
   *
   * @param source the track source
   * @param point  the track point
   * @return the waypoint, or null if the point has no fields
   */
  public static Poi getOrCreate(TrackSource source, TrackPoint point) {
    PointFields nfields = point.getFields();
    if (nfields != null) {
      // The waypoint is cached in the fields' kind slot, so repeated calls for the same point
      // return the same object.
      if (nfields.kind == null) {
        nfields.kind = new TrackWaypoint(source, point);
      }
      return nfields.kind;
    } else {
      return null;
    }
  }

  public static TrackWaypoint fromTrack(Track track) {
    String trackName = TrackTools.getDocumentText(track);
    // A track without document text yields no waypoint. Otherwise the name, location and category
    // come from a Tour read from the track's directory.
    if (trackName == null) {
      return null;
    }
    Tour sched = new Tour(track.getDirectory());
    int categoryId = PoiCategoryRegistry.getInstance().byIndex(sched.activityIndex).getId();
    TrackWaypoint answer = new TrackWaypoint(sched.name, categoryId, sched.schedule);
    answer.setUserData(sched);
    answer.source = track;
    answer.setDescription(trackName);
    answer.setLoaded(true);
    return answer;
  }

  private TrackWaypoint(String name, int categoryId, Coordinate location) {
    super(name, categoryId, location);
  }

  private boolean isMainTrack() {
    return getCategoryId() == PoiCategoryRegistry.getInstance().waypointOther.getId();
  }

  /**
   * Every instance reports itself as not loaded and not visible, whatever setLoaded was given.
   */
  @Override public boolean isNotLoaded() {
    return true;
  }

  @Override public boolean isVisible() {
    return false;
  }

  public void saveToStore() {
    source.getSampleStore().put(point);
  }

  public String getDisplayName() {
    // The category name is used unless it is null or the waypoint is in the waypointOther
    // category. In those cases the formatted location is returned.
    String name = getCategoryName();
    if (name != null && !isMainTrack())
      return name;
    return Coordinate.toStringFormatter.map(getLocation().getPoint());
  }

  public TrackSource getSource() {
    return source;
  }

}
