/*
 * Classifies a two-finger gesture as a move or a rotation and reports each update's rotation in
 * degrees. begin records the angle and distance between the fingers and clears both flags. update
 * compares against those start values only while neither flag is set, so it sets at most one, and
 * that flag stays set until begin or reset runs. Moving is tested first and blocks the rotation
 * test in the same update.
 */
package app.map4;

import javax.microedition.midlet.MIDlet;
import fendelor.apps.common.TrackLayer;

/**
 * Tracks a two-finger gesture and tells moving from rotating.
 */
public class GestureTracker
{
  private float lastAngle;
  private TrackLayer view;

  // State captured when the gesture begins
  private float startAngle;
  private float startDistance;

  public boolean rotating;
  public float rotationDelta; //degree
  public boolean moving;

  public GestureTracker(TrackLayer view)
  {
    this.view = view;
  }

  public void update(float x1, float y1, float x2, float y2)
  {
    float dx = x1 - x2;
    float dy = y1 - y2;

    view.getWidth();
    view.getHeight();
    float angle = (float)Math.atan2(dy, dx);

    float rotation = angle - lastAngle;
    // Wraps the step into ±π, so turning from 179° to -179° counts as +2°, not -358°.
    if (rotation > Math.PI) rotation -= 2 * Math.PI; else if (rotation < -Math.PI) rotation += 2 * Math.PI;
    // Smaller steps leave lastAngle unchanged, so slow turns accumulate until they pass the
    // threshold.
    if (Math.abs(rotation) > 0.0001)
    {
        lastAngle = angle;
    } else {
        rotation = 0;
    }

    if ((!moving && !rotating))
    {
      // Distance between the fingers compared to the start of the gesture
      double distanceDelta = Math.abs(Math.sqrt(dx * dx + dy * dy) - startDistance);
      double angleDelta = Math.abs(startAngle - lastAngle);
      if (angleDelta > Math.PI) angleDelta = 2 * Math.PI - angleDelta;
      angleDelta = Math.abs(Math.toDegrees(angleDelta));
      // A move needs the finger spread to change by more than scaleInt(20); a rotation needs more
      // than 5 degrees from the start angle.
      if (!rotating && distanceDelta > MIDlet.scaleInt(20))
      {
        moving = true;
      }
      if (!moving && angleDelta > 5)
      {
        rotating = true;
      }
    }
    this.rotationDelta= (float) Math.toDegrees(rotation);
  }

  public void begin(float x1, float y1, float x2, float y2)
  {
    float dx = x1 - x2;
    float dy = y1 - y2;

    rotating = false;
    moving = false;

    view.getWidth();
    view.getHeight();
    lastAngle = startAngle =  (float)Math.atan2(dy, dx);
    // Distance between the fingers
    startDistance = (float)Math.sqrt(dx * dx+ dy * dy);
  }

  /**
   * Reset multi-touch tracking state
   */
  public void reset(int x21, int y21)
  {
    rotating = false;
    moving = false;
  }

  public void onTap(int x, int y)
  {
  }

  public void onFling(int velocity, int x, int pointerX, int y2)
  {
  }
}
