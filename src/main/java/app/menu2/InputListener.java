/*
 * Pointer and key handling contract that Menu extends; MenuController answers every one of these
 * calls with a fixed value or does nothing.
 */
package app.menu2;

import app.ui.CanvasGraphics;

public abstract interface InputListener
{
  public abstract void onPointerMoved(int x, int y);

  public abstract boolean onPointerPressed(int x, int y);

  public abstract boolean onKeyEvent(CanvasGraphics g);

  public abstract int getDirection(int action, int keyCode);

  public abstract boolean isInside(int x, int y, int width, int height);

  public abstract boolean onPointerReleased(int x, int y);
}
