package app.ui2;

import app.ui.CanvasGraphics;

/**
 * Contract for objects that receive pointer and key input.
 */
public interface InputTarget {
   void pointerPressed(int x, int y);

   boolean handleKey(CanvasGraphics graphics);

   /**
    * The return value reports whether the release was handled.
    */
   boolean pointerReleased(int x, int y);

   boolean isHit(int x, int y);

   boolean isEnabled();

   void setEnabled(boolean enabled);

   /**
    * Widgets draw in the display's own colours, which the theme's colours are, so by default there
    * is nothing to apply.
    */
   default void setColor(int color) {
   }
}
