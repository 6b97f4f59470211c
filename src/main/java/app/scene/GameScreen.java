/*
 * Declares what a layered game screen offers: a per-frame update, painting onto CanvasGraphics,
 * its size, hit tests against points and rectangles, key-state queries, a mode setter, a modal
 * flag and release. Implementers define what each test means.
 */
package app.scene;

import app.ui.CanvasGraphics;

import shared.onyx.microedition.lcdui.LayeredItem;

public interface GameScreen extends LayeredItem {
   void update();

   void paint(CanvasGraphics ui);

   Object getState();

   int getHeight();

   int getWidth();

   void resetView();

   void clearSelection();

   void startController();

   boolean isTouching(int viewX, int viewY);

   boolean isInside(int i, int x);

   boolean isOver(int posX, int posY);

   boolean contains(int x, int y);

   boolean overlaps(int x, int y, int w, int h);

   boolean containsRect(int x, int y, int w, int h);

   boolean intersects(int x, int y, int w, int h);

   void flush();

   void setMode(int mode);

   int getCount();

   boolean hasKey(int code);

   boolean isValid(int code);

   boolean isModal();

   void clearKeys();

   void release();
}
