/*
 * Builds a track as points arrive through processPoint. Each point is filed into points or
 * pausedPoints, start/end marker pairs are opened per segment or sub-track, distance is summed
 * into track.stats, and the profile list lines grows from the points' getAltitude values. reset
 * clears the lists and counters before a new load, and finish reverses the collected data in
 * place. hashCode mixes the point count with the coordinates of either the start/end fields or the
 * first and last points.
 */
package app.track;

import app.profile.ActivityType;
import app.airspace.MapView;
import app.elevation.ElevationSource;
import app.geo.Coordinate;
import app.log2.Log2;
import app.poi.Poi;
import app.poi.PoiSet;
import app.poi.model.PoiCategoryRegistry;
import k.a.f0.grid.SegmentIndex;
import app.util.ObjectList;
import app.util.PropertyMap2;

import shared.onyx.lang.StringTable;

/**
 * Builds the point, marker and profile lists of a track while it is loaded or recorded.
 * Reset via {@link #reset(boolean)}.
 */
public class TrackRecorder {
  /**
   * Number of start/end pairs opened so far. It is 0 after reset and becomes 1 on the first
   * processed point.
   */
  public int stage;
  public int mode;
  public int segmentCount;
  public int selectedIndex;
  public int status = 0;
  public double scale = 100.0;
  /**
   * Sentinel corners set in the constructor. hashCode uses start and end only when start's
   * latitude is above -89.0.
   */
  public TrackPoint start = null;
  public TrackPoint end = null;
  private TrackPoint startPoint;
  private TrackPoint endPoint;
  public ObjectList<TrackPoint> points = new ObjectList<TrackPoint>();
  /**
   * Receives points that have fields and report isNotCommand().
   */
  public ObjectList<TrackPoint> pausedPoints = new ObjectList<TrackPoint>();
  public ObjectList<TrackPoint> lastPoints;
  /**
   * Profile points pairing track.stats.totalDistance with a getAltitude value.
   */
  public ObjectList<ProfilePoint> lines = new ObjectList<ProfilePoint>();
  /**
   * Always grown in start/end pairs, and the removeLast at a segment break is followed by an
   * append. swapPairs depends on this pairing.
   */
  public ObjectList<TrackPoint> markers = new ObjectList<TrackPoint>();
  /**
   * After reset this is 0 and rises to the largest accepted value, with track.lastPoint set to its
   * point.
   */
  public float minSpeed;

  private TrackPoint previousPoint;
  private Track track;
  /**
   * Counts dropped jump points. After more than 100 drops, previousPoint is moved forward and the
   * count restarts.
   */
  public int offset;
  /**
   * After reset this is 200000 and falls to the smallest accepted value, with track.firstPoint set
   * to its point.
   */
  public float maxSpeed;

  /**
   * Ring of the last four speedDiff values. Their mean plus 0.3 is the acceptance limit for the
   * profile.
   */
  private float[] speedSamples = new float[4];
  private int sampleCount;
  /**
   * Sums value changes until the total passes ±4, then a profile point is added and the sum
   * restarts.
   */
  private float distanceAccum;

  private int[] resultBuf = new int[2];
  /**
   * Set by reset when track.recentPoints has at most one entry. It gates profile growth and
   * whether reset clears lines.
   */
  private boolean firstRun = true;
  /**
   * True while points are being skipped as too fast or too far. The next accepted point then
   * measures its distance from points.last().
   */
  private boolean busy = false;

  /**
   * Sets up #track.
   *
   * @param track the owning track
   */
  TrackRecorder(Track track) {
    start = new TrackPoint(new Coordinate("-89:00:00", "179:00:00"), null, null);
    end = new TrackPoint(new Coordinate("89:00:00", "-179:00:00"), null, null);

    this.track = track;

  }

  /**
   * processPoint reads "activityType" from this on the first point of a load that does not start a
   * new track, so it must be set before then.
   */
  PropertyMap2 painter = null;

  /**
   * Re-adds the waypoint flags of the track to it.
   *
   * @param track the track
   */
  private void mirrorNavPoints(Track track) {
    // Collects the track's items, keeps the TrackWaypoints in the waypointFlag category, and
    // re-adds each one with its rich-info root as source. A failure is logged and the loop moves
    // on to the next waypoint.
    PoiSet target = new PoiSet();
    track.addFilteredItems(target, PointFilter.DISABLED, null);

    ObjectList<TrackWaypoint> favorites = new ObjectList<>();
    for (Poi yp : target.getPois()) {
      if (yp.getCategoryId() == PoiCategoryRegistry.getInstance().waypointFlag.getId() && yp instanceof TrackWaypoint) {
        favorites.append((TrackWaypoint) yp);
      }
    }
    Poi p;

    for (TrackWaypoint element : favorites) {
      p = element;
      try {
        p.setRichInfoSource((p.getRichInfo()).getRootNode());
        track.addWaypoint(p);
      } catch (Exception e) {
        Log2.printError("mirrorNavPoint " + p + " failed!", e);
      }

    }
  }

  /**
   * Needs at least one element because the first and last times are read before reversing. Each
   * point is mirrored once whatever its order: with times from 1000 to 5000, a point at 2000
   * becomes 4000, and with base distance 300, an altitude2 of 100 becomes 200.
   */
  private void reverseTimes(ObjectList<TrackPoint> objectList) {

    int numPoints = objectList.size();
    Object[] fp = objectList.rawArray();

    int quality;
    long trackStartTime;
    long trackEndTime;
    long pointTime;
    int size = (int) track.stats.getBaseDistance();

    trackStartTime = ((TrackPoint) fp[0]).time;
    trackEndTime = ((TrackPoint) fp[numPoints - 1]).time;

    // reverse the order of the list
    objectList.reverse();


    for (int i = 0; i < numPoints; i++) {
      TrackPoint p = ((TrackPoint) fp[i]);
      // mirror distance along the track
      quality = p.altitude2;
      p.altitude2 = size - quality;
      // mirror points in time
      pointTime = p.time;
      p.time = trackEndTime - pointTime + trackStartTime;
    }

  }

  /**
   * Exchanges the markers within each start/end pair, keeping fields and times at their index.
   *
   * @param list marker list
   */
  private void swapPairs(ObjectList<TrackPoint> list) {
    // The fields and times stay at their index while the point objects of each pair swap slots.
    int numPoints = list.size();

    Object[] fp = list.rawArray();

    // Each step swaps one start/end pair.
    for (int i = 0; i < numPoints - 1; i += 2) {
      // Example: [S1,E1,S2,E2] becomes [E1,S1,E2,S2], where the object now in slot 0 carries S1's
      // former fields and time. With an odd count, the last marker is left alone.
      TrackPoint f1 = (TrackPoint) fp[i];
      TrackPoint f2 = (TrackPoint) fp[i + 1];
      PointFields e1 = f1.fields;
      long time1 = f1.time;
      f1.fields = f2.fields;
      f1.time = f2.time;
      f2.fields = e1;
      f2.time = time1;
      // Writes straight into the raw backing array, not through list methods.
      fp[i] = f2;
      fp[i + 1] = f1;
    }
  }

  /**
   * Reverses the profile and mirrors each distance about the base distance. With a base distance
   * of 1000, a point at 250 moves to 750.
   */
  private void mirrorPoints(ObjectList<ProfilePoint> list) {
    int numPoints = list.size();

    ProfilePoint p;
    int size = (int) track.stats.getBaseDistance();
    Object[] fp = list.rawArray();

    list.reverse();

    // mirror points in x-direction
    for (int i = 0; i < numPoints; i++) {
      p = (ProfilePoint) fp[i];
      p.distance = size - p.distance;
    }
  }

  /**
   * Adds a point to the track lists and updates distance, profile and markers.
   *
   * @param point     the point to process
   * @param addToList if false, the point also becomes the returned point and the list may be simplified
   * @return the last point taken over, or null if the point was dropped
   */
  protected TrackPoint processPoint(TrackPoint point, boolean addToList) {

    String baseName = track.name;
    String extraName = track.getShortName();
    MapView projection = track.projection;

    // On the first call after reset, stage advances to 1. Unless the point starts a new track, the
    // first start/end pair is opened at it, and hiking, road-cycling or mountain-biking activity
    // overrides the start marker's category.
    if (stage == 0 && points.size() == 0) {
      stage = stage + 1;
      if (!point.isNewTrack()) {
        endPoint = new TrackPoint(point, StringTable.trackEnd + " " + extraName, baseName);
        startPoint = new TrackPoint(point, StringTable.trackStart + " " + extraName + ";Start;", baseName);
        ActivityType act = ActivityType.fromId(painter.getInt("activityType"));
        if (act == ActivityType.HIKING) {
          startPoint.getFields().setIndex(PoiCategoryRegistry.getInstance().hiking.getId());
        } else if (act == ActivityType.ROAD_CYCLING) {
          startPoint.getFields().setIndex(PoiCategoryRegistry.getInstance().cycling.getId());
        } else if (act == ActivityType.MOUNTAIN_BIKING) {
          startPoint.getFields().setIndex(PoiCategoryRegistry.getInstance().mountainBiking.getId());
        } else if (act == ActivityType.CLIMBING) {
          // keeps the default category
        }
        markers.append(startPoint);
        markers.append(endPoint);
      }
    }
    // Points with fields add no distance. They either go to pausedPoints or mark segment and
    // sub-track boundaries.
    if ((point.fields) != null) {
      // point has fields
      TrackTools.applyResult(point, projection, resultBuf);
      int pointCount = points.size();
      if (point.isNotCommand()) {
        pausedPoints.append(point);
      } else {
        // Splits only after a segment is under way and at least two points exist. Example: with
        // stage 1 and markers [Start, End], the result is [Start, End(1), Start(2), End(2)] and
        // stage 2.
        if (point.isNewSegment() && stage > 0 && pointCount > 1) {
          TrackPoint lastPoint = points.last();
          if (!lastPoint.isNewSegment()) {
            // replace the last end marker
            markers.removeLast();
            endPoint = new TrackPoint(lastPoint, "End(" + stage + ")", baseName);
            markers.append(endPoint);
            stage++;
            startPoint = new TrackPoint(point, "Start(" + stage + ")", baseName);
            endPoint = new TrackPoint(point, "End(" + stage + ")", baseName);
            markers.append(startPoint);
            markers.append(endPoint);
          }
        } else if (point.isNewTrack()) {
          TrackPoint lastPoint = points.last();
          // insert a start and end point
          String number = point.getDescription();
          // The previous end marker is moved onto the last point unless that point itself starts a
          // track. The new pair takes its number from this point's description.
          if (lastPoint != null && !lastPoint.isNewTrack()) {
            // move the last end marker to the last point
            markers.last().copyPoint(lastPoint);
          }
          startPoint = new TrackPoint(point, "Start(" + number + ")", baseName);
          endPoint = new TrackPoint(point, "End(" + number + ")", baseName);
          markers.append(startPoint);
          markers.append(endPoint);
        }
        points.append(point);
        if (previousPoint != null) {
          // Carries over the running distance, since a field point adds none.
          point.altitude2 = previousPoint.altitude2;
        }
        previousPoint = point;
      }
    } else if (previousPoint != null) {
      // Points that are not near the previous point are ignored, and the call returns the earlier
      // lastReturned.
      if (point.isNear(previousPoint)) {
        float currentSpeed = point.getAltitude();
        // A zero value is filled from the sensor source when one exists.
        if (currentSpeed == 0) {
          if (track.getSensorSource() != null) {
            currentSpeed = track.getSensorSource().getSize(point);
            point.setAltitude(currentSpeed);
          }
        }
        float oldSpeed = previousPoint.getAltitude();
        float currentDistance = (float) point.distanceTo((Coordinate) previousPoint);


        float diffDist = (currentSpeed - oldSpeed);
        float speedDiff = Math.abs(diffDist / currentDistance);

        long pointTime = point.time;
        long ptTime = previousPoint.time;
        long deltaTime = 0;
        if ((pointTime > 0) && ((ptTime > 0)) && (pointTime != ptTime)) {
          deltaTime = pointTime - ptTime;
        }
        // Distance per time unit. It is 0 when either time is missing or both times are equal.
        float speed = (deltaTime) != 0 ? currentDistance / deltaTime : 0;
        // A point whose value is still 0 and differs from the previous one by more than 100 is
        // dropped and returns null. On the 101st consecutive drop, previousPoint moves to it so
        // recording can resume.
        if ((currentSpeed == 0) && (diffDist > 100 || diffDist < -100)) {
          if (++offset > 100) {
            previousPoint = point;
            offset = 0;
          }
          return null;
        }
        previousPoint = point;
        // The point is skipped for distance when the track is unsegmented, the speed is at least
        // waypointLimit, and the point either has a time or lies 10000 or more away.
        if (!track.segmented
            && !(speed < track.waypointLimit) && (!(currentDistance < 10000) || point.time > 0)) {
          this.busy = true;
        } else {
          if (busy) {
            busy = false;
            // Bridges the skipped run by measuring from the last accepted point, not from
            // previousPoint.
            currentDistance = (float) point.distanceTo((Coordinate) points.last());
          }
          track.stats.addDistance(currentDistance);
          // Computed from the four earlier samples before the current one is stored. Example:
          // samples 0.1, 0.2, 0.1, 0.2 give a mean of 0.15 and a limit of 0.45.
          float limit = (speedSamples[0] + speedSamples[1] + speedSamples[2] + speedSamples[3]) / 4 + 0.3f;

          speedSamples[sampleCount % 4] = speedDiff;
          sampleCount++;
          // A rise of twice the horizontal distance or more is left out of the profile unless the
          // track is segmented.
          if (track.segmented || diffDist < currentDistance * 2.0f) {
            track.stats.setStartDistance(currentSpeed);
            if (lines.size() == 0) {
              lines.append(new ProfilePoint(track.stats.totalDistance, currentSpeed));
            }
            // Unsegmented tracks need more than four samples, a value above 1, a limit below 2,
            // and a speedDiff from 0 up to but not including the limit.
            if (track.segmented
                || ((sampleCount > 4) && (currentSpeed > 1.0f) && (limit < 2.0f)
                    && (speedDiff < limit) && (speedDiff >= 0))) {
              // extend the profile
              if (firstRun) {
                distanceAccum += diffDist;
                // Example: changes of 2, 1.5 and 1 sum to 4.5, which adds one profile point and
                // resets the sum.
                if (distanceAccum > 4.0f || distanceAccum < -4.0f) {
                  distanceAccum = 0.0f;
                  lines.append(new ProfilePoint(track.stats.totalDistance, currentSpeed));
                  track.stats.update(currentSpeed, point);
                }
              }
              if (maxSpeed < 0 || maxSpeed > currentSpeed) {
                maxSpeed = currentSpeed;
                track.firstPoint = point;
              }
              if (minSpeed < currentSpeed) {
                minSpeed = currentSpeed;
                track.lastPoint = point;
              }
            }
          }
          // altitude2 holds the cumulative distance truncated to an int.
          point.altitude2 = (int) track.stats.totalDistance;
          TrackTools.applyResult(point, projection, resultBuf);
          if (addToList) {
            points.append(point);
          } else {
            points.append(point);
            lastReturned = point;
            // Collinear removal runs only on simplified tracks loaded more than 300 times, and a
            // removal marks the track dirty.
            if (track.simplified && track.loadCount > 300
                && TrackTools.removeCollinearPoint(points)) {
              track.dirty = true;
            }
          }
          TrackPoint last = points.last();
          // The end marker follows the newest point. The start marker takes the first nonzero time
          // it sees.
          if (endPoint != null) {
            endPoint.copyPoint(last);
            if (startPoint.time == 0 && last.time != 0) {
              startPoint.time = last.time;
            }
          }
        }
      }
    } else {
      // first point
      TrackTools.applyResult(point, projection, resultBuf);
      // The first point after reset adds no distance. Its value seeds both extremes only on
      // segmented tracks.
      points.append(point);
      point.altitude2 = (int) track.stats.totalDistance;
      previousPoint = point;
      lastReturned = point;
      if (track.segmented) {
        maxSpeed = point.getAltitude();
        minSpeed = point.getAltitude();
        track.firstPoint = point;
        track.lastPoint = point;
      }
    }
    // After reset this starts as a blank TrackPoint, not null. Only dropped jump points return
    // null.
    return lastReturned;
  }

  private TrackPoint lastReturned;

  /**
   * Add drawn point List to elevation list
   *
   * @param elevation Elevation data
   */
  protected void addPointsTo(ElevationSource elevation) {
    // Each list that is not null is handed to setTiles in turn: points, pausedPoints, markers,
    // then lastPoints.
    if (points != null) {
      elevation.setTiles(points.cast());
    }
    if (pausedPoints != null) {
      elevation.setTiles(pausedPoints.cast());
    }
    if (markers != null) {
      elevation.setTiles(markers.cast());
    }
    if (lastPoints != null) {
      elevation.setTiles(lastPoints.cast());
    }
  }

  protected void applySpeed(int pointCount) {
    int numPoints = points.size();
    // Acts only when the list holds exactly pointCount points. Every point then takes the last
    // point's value.
    if (numPoints == pointCount) {
      float speed = points.last().getAltitude();
      for (int i = 0; i < numPoints; i++) {
        points.elementAt(i).setAltitude(speed);
      }
    }
  }

  public PropertyMap2 getPainter() {
    return painter;
  }

  /**
   * Empties the lists for a new load.
   *
   * @param uses30PPointsBuffer whether the paused points are emptied as well
   */
  protected void reset(boolean uses30PPointsBuffer) {
    // pausedPoints survive unless the flag is set, and lines survive unless firstRun is true.
    // maxSpeed starts high so the first accepted value replaces it.
    stage = 0;
    offset = 0;
    this.lastReturned = new TrackPoint();
    this.previousPoint = null;
    this.points = new ObjectList<TrackPoint>();
    this.cache = null;
    if (uses30PPointsBuffer) {
      this.pausedPoints = new ObjectList<TrackPoint>();
    }
    this.markers = new ObjectList<TrackPoint>();
    this.firstRun = (track.recentPoints.size() <= 1);
    this.maxSpeed = 200000.0f;
    this.minSpeed = 0.0f;

    this.distanceAccum = 0.0f;

    this.speedSamples = new float[4];
    this.sampleCount = 0;

    points.clear();
    if (firstRun) {
      lines.clear();
    }
  }

  /**
   * Reverses the track: points, waypoints, profile, last points and markers.
   */
  public void finish() {
    // Each list is reversed only with more than one entry, because reverseTimes reads the first
    // and last times.
    if ((points != null) && (points.size() > 1)) {
      reverseTimes(points);
    }
    mirrorNavPoints(track);
    if ((lines != null) && (lines.size() > 1)) {
      mirrorPoints(lines);
    }

    if (lastPoints != null && lastPoints.size() > 1) {
      reverseTimes(lastPoints);
    }

    if ((markers != null) && (markers.size() > 1)) {
      swapPairs(markers);
    }

  }

  public void setPainter(PropertyMap2 painter) {
    this.painter = painter;
  }

  public SegmentIndex cache;
  public SegmentIndex extraCache;

  @Override public int hashCode() {

    Coordinate start1 = null;
    Coordinate start2 = null;
    int count = points.size();
    if (this.start != null && this.end != null && this.start.getLatitude() > -89.0) {
      start1 = this.start;
      start2 = this.end;
    } else if (count > 0) {
      start1 = points.elementAt(0);
      start2 = points.elementAt(count - 1);
    }

    // The product of the four coordinates, cast to int, is XORed with the count. Example: a count
    // of 3 and coordinates 1, 2, 3, 4 give 3 ^ 24 = 27. With no usable pair, the hash is just the
    // count.
    return count ^ ((start1 == null || start2 == null) ? 0 : (int) (start1.getLatitude() * start1.getLongitude() * start2.getLatitude() * start2.getLongitude()));
  }

}
