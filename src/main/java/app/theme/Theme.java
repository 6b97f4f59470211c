package app.theme;

import javax.microedition.midlet.MIDlet;

import app.ui2.DisplayController2;

/**
 * Scale and colours of the map overlay widgets: the menu colour on white, scaled to the screen
 * density.
 */
public class Theme {
  public static final Theme DEFAULT = new Theme();

  public float getScale() {
    // One dp in pixels for this screen.
    return MIDlet.scaleDp(1.0F);
  }

  public int getForeground() {
    // Foreground and fill share the same checkValue.
    return DisplayController2.checkValue;
  }

  public int getBackground() {
    // White as RGB, with no alpha bits.
    return 0xffffff;
  }

  public int getFillColor() {
    return DisplayController2.checkValue;
  }

  public int getBorderColor() {
    return 0xffffff;
  }
}
