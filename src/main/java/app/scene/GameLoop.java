package app.scene;

import app.ui.CanvasGraphics;

/**
 * Runnable loop that can be attached to a {@link GameView}.
 */
public interface GameLoop extends Runnable {
   /**
    * Loop that runs as a Runnable and is bound to a view through attach.
    */
   boolean isAlive();

   boolean isRunning();

   boolean isStopped();

   int getFrameRate();

   void attach(GameView view);

   void setPaused(boolean b);

   void stop();

   void pause();

   Runnable createTask(CanvasGraphics ui);

   Runnable createPainter(CanvasGraphics ui);
}
