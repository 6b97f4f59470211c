package app.map4;

import app.ui2.InputTarget;

/**
 * Input target of the map components, which also follow a dragging pointer.
 */
public interface PointerListener extends InputTarget {
  boolean handleDrag(int x, int y);
}
