package app.menu2;

import app.ui.CanvasGraphics;

/**
 * Pointer and key callbacks for a menu; coordinates are passed as x then y.
 */
public abstract interface InputListener
{
  public abstract void onPointerMoved(int paramInt1, int paramInt2);

  public abstract boolean onPointerPressed(int paramInt1, int paramInt2);

  public abstract boolean onKeyEvent(CanvasGraphics paramCanvasGraphics);

  public abstract int getDirection(int paramInt1, int paramInt2);

  public abstract boolean isInside(int paramInt1, int paramInt2, int paramInt3, int paramInt4);

  public abstract boolean onPointerReleased(int paramInt1, int paramInt2);
}
