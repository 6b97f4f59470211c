/*
 * Declares the view a game loop attaches to: state queries, repaint and refresh, hiding, screen
 * size and bounds, dialogs and animation.
 */
package app.scene;

public interface GameView {
   void setAnimation(Object commander);

   void showDialog(Object id, GameScreen item);

   boolean isReady();

   boolean isPaused();

   boolean isShown();

   boolean isActive();

   void repaint();

   void refresh();

   void hide();

   int getScreenHeight();

   int getScreenWidth();

   void setBounds(int x, int y, int width, int height);

   void onStart();
}
