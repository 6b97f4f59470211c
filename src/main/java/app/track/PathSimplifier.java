/*
 * Thins a distance/altitude profile with an iterative split-and-keep pass. simplify keeps a stack
 * of index ranges and uses perpendicularDistance to find the interior point farthest from each
 * range's chord. That point is kept and its range is split further only while it lies beyond the
 * tolerance. All distances are squared, so the tolerance is squared once rather than taking roots.
 */
package app.track;

import java.util.Stack;

import app.util.ObjectList;

public class PathSimplifier {

  /**
   * Squared distance from pt to the segment. u is pt's projection onto the segment, and values
   * outside 0..1 clamp to the nearer endpoint. Example: start (0,0), end (10,0), pt (5,3) gives u
   * = 50/100 = 0.5, so p0 = (5,3) and p1 = (5,0) are compared.
   */
  private static float perpendicularDistance(ProfilePoint pt, ProfilePoint lineStart, ProfilePoint lineEnd) {

    // Equal endpoints are treated as a single point, and the distance to it is returned before u
    // is computed.
    if (lineStart.equals(lineEnd)) {
      return lineEnd.distanceSquared(pt);
    }
    float u;
    float x0 = pt.distance;
    float y0 = pt.altitude;
    float x_start = lineStart.distance;
    float y_start = lineStart.altitude;
    float x_end = lineEnd.distance;
    float y_end = lineEnd.altitude;

    float dx = x_end - x_start;
    float dy = y_end - y_start;
    u = ((x0 - x_start) * dx + (y0 - y_start) * dy) / (dx * dx + dy * dy);

    if (u <= 0)
      return pt.distanceSquared(lineStart);
    else if (u >= 1)
      return pt.distanceSquared(lineEnd);

    ProfilePoint p0 = new ProfilePoint(pt.distance - lineStart.distance, pt.altitude - lineStart.altitude);
    ProfilePoint p1 = new ProfilePoint((lineEnd.distance - lineStart.distance) * u, (lineEnd.altitude - lineStart.altitude) * u);
    return p0.distanceSquared(p1);
  }

  /* Douglas-Peucker simplification of the profile curve with the given tolerance */
  public static ObjectList<ProfilePoint> simplify(float tolerance, ObjectList<ProfilePoint> points) {

    int numPoints = points.size();

    ObjectList<ProfilePoint> builtPointList = new ObjectList<ProfilePoint>(numPoints);

    float sqTolerance = tolerance * tolerance;

    // An empty input returns the caller's own list, not a new one.
    if (numPoints < 1) {
      return points;
    }
    Stack<int[]> stack = new Stack<>();
    // A nonzero marker means "keep". Both ends are marked first, so they always survive, and a
    // list of two points skips the loop and is returned whole.
    float[] markers = new float[numPoints];
    markers[0] = 1.0f;
    markers[markers.length - 1] = 1;
    if (numPoints > 2) {
      stack.push(new int[] { 0, numPoints - 1 });
      int maxIndex;
      float maxDistance;
      while (stack.size() > 0) {
        maxDistance = 0;
        maxIndex = 0;
        int[] ai = stack.pop();
        for (int i = ai[0] + 1; i < ai[1]; i++) {
          float distance = perpendicularDistance(points.elementAt(i), points.elementAt(ai[0]), points.elementAt(ai[1]));
          if (distance > maxDistance) {
            maxDistance = distance;
            maxIndex = i;
          }
        }
        // The stored value is above sqTolerance, which is at least zero, so it is nonzero and
        // marks the point as kept.
        if (maxDistance > sqTolerance) {
          markers[maxIndex] = maxDistance;
          stack.push(new int[] { ai[0], maxIndex });
          stack.push(new int[] { maxIndex, ai[1] });
        }
      }
    }
    // Kept points are copied in their original order.
    int textCounter = points.size();
    for (int i = 0; i < textCounter; i++) {
      if (markers[i] != 0.0f) {
        builtPointList.append(points.elementAt(i));
      }
    }
    return builtPointList;
  }
}
