/*
 * Defines a fixed set of three scale modes, each of which adds itself to a static registry when
 * constructed. fromValue looks a mode up by case-insensitive name and falls back to NONE_MODE.
 */
package app.map4;

import app.util.ObjectList;

/**
 * Scale mode descriptor
 */
public final class ScaleMode {

  /**
   * Must be declared before the constants: static initializers run in order and each constructor
   * adds to this list, so the list has to exist first.
   */
  private static ObjectList<ScaleMode> registry = new ObjectList<ScaleMode>();

  public final static ScaleMode TRUE_MODE = new ScaleMode("true", true, false, 512, true);
  public final static ScaleMode SCALE_MODE = new ScaleMode("scale", false, true, 512, true);
  public final static ScaleMode NONE_MODE = new ScaleMode("none", false, true, 256, false);

  private String value;
  private boolean keepAspect;
  private boolean stretch;
  private int maxSize;
  private boolean cacheable;

  private ScaleMode(final String value, final boolean keepAspect, final boolean stretch, int maxSize, boolean cacheable) {
    registry.add(this);
    this.value = value;
    this.keepAspect = keepAspect;
    this.stretch = stretch;
    this.maxSize = maxSize;
    this.cacheable = cacheable;
  }

  public static ScaleMode fromValue(String value) {
    for (ScaleMode m : registry) {
      if (m.matches(value))
        return m;
    }
    // E.g. "SCALE" returns SCALE_MODE, while null or an unknown name returns NONE_MODE.
    return NONE_MODE;
  }

  public boolean matches(String value) {
    return value != null && value.equalsIgnoreCase(this.value);
  }

  public int getMaxSize() {
    return maxSize;
  }

  public String getValue() {
    return value;
  }

  public boolean isKeepAspect() {
    return keepAspect;
  }

  public boolean isStretch() {
    return stretch;
  }

  public boolean isCacheable() {
    return cacheable;
  }

}
