/*
 * Provides the base for screen layers that sit on a shared LayerScreen canvas taken from the
 * DisplayController2 singleton. The canvas also serves as the layer's controller until
 * attachHandler or setController replaces it, and most control calls (start, hide, refresh,
 * dialogs) go to that controller. release puts the layer on the canvas and makes the singleton's
 * canvas current before starting the controller, while update takes the layer off and starts the
 * controller. Painting fills the background only once attachHandler has stored a handler and
 * visible is set; the geometry and input queries answer false by default.
 */
package app.ui2;

import app.draw.AppState;
import app.scene.GameScreen;
import app.scene.GameView;
import app.ui.CanvasGraphics;

import javax.microedition.midlet.MIDlet;

public abstract class CanvasLayer implements GameScreen {
   /**
    * Set only by attachHandler, and only when the new AppState reports itself active; getState
    * returns it, so paint draws nothing while it is null.
    */
   private GameView handler;
   public boolean visible;
   private int mode;
   public int background = 16777215;
   protected LayerScreen canvas;
   protected GameView controller;


   /**
    * Both references start as the singleton's canvas, which acts as the GameView too; setCanvas
    * and setController later change them independently of each other.
    */
   protected CanvasLayer() {
      this.controller = this.canvas = DisplayController2.getInstance().canvas;
   }

   @Override
   public void paint(CanvasGraphics g2d) {
      if(this.getState() != null) {
         this.paintBackground(g2d);
      }
   }

   public LayerScreen getCanvas() {
      return this.canvas;
   }

   public final int getLayerMetric(int width) {
      return MIDlet.scaleInt(width);
   }

   public boolean isBusy() {
      return this.controller.isPaused();
   }

   public boolean isShowing() {
      return this.controller.isShown();
   }

   /**
    * True only when the canvas is the active screen and also holds this layer; either condition
    * alone is not enough.
    */
   public boolean isActive() {
      return this.canvas.isActiveScreen() && this.canvas.hasLayer(this);
   }

   protected void attachHandler() {
      AppState appState = new AppState(this);
      if(appState.isActive()) {
         this.handler = appState;
         this.setController(appState);
      }

   }

   public void postEvent(Object meta) {
      // Skipped when no controller is set, so posting then has no effect.
      if(this.controller != null) {
         this.controller.showDialog(meta, this);
      }
   }

   @Override
   public void startController() {
      // onStart runs only while the controller is not paused; a paused controller is left as it
      // is.
      if(!this.controller.isPaused()) {
         this.controller.onStart();
      }

   }

   public float getOffsetX() {
      return this.canvas.pointerHandler.getWidth();
   }

   public float getOffsetY() {
      return this.canvas.pointerHandler.getHeight();
   }

   public void attach() {
      this.canvas.removeLayer(this);
   }

   public void detach() {
      this.canvas.addLayer(this);
   }

   public void setCanvas(LayerScreen screen) {
      this.canvas = screen;
   }

   public void activate() {
      // As in startController, a paused controller is not hidden.
      if(!this.controller.isPaused()) {
         this.controller.hide();
      }

   }

   public void setController(GameView view) {
      this.controller = view;
   }

   public void stopController() {
      if(this.controller != null) {
         this.controller.refresh();
      }

   }

   @Override
   public Object getState() {
      return this.handler;
   }

   @Override
   public int getHeight() {
      return this.canvas.screenHeight;
   }

   @Override
   public int getWidth() {
      return this.canvas.screenWidth;
   }

   @Override
   public void setMode(int value) {
      this.mode = value;
   }

   @Override
   public void update() {
      // Take this layer off the canvas if it is currently on it
      if(this.canvas.hasLayer(this)) {
         this.canvas.removeLayer(this);
         this.startController();
      }

   }

   @Override
   public void release() {
      // Put this layer on the canvas and make the canvas the current screen
      this.detach();
      // This makes the singleton's canvas current, not this.canvas, which can differ after
      // setCanvas.
      DisplayController2.getScreen().setCurrent(DisplayController2.getInstance().canvas);
      this.startController();
   }

   /**
    * Returns the value last passed to setMode, which is zero before any call.
    */
   @Override
   public int getCount() {
      return this.mode;
   }

   @Override
   public int getLayerZPosition() {
      // Fixed z-position for every layer of this type unless a subclass overrides it.
      return 2;
   }

   /**
    * This and the other hit, key and selection methods below answer false or do nothing; a
    * subclass overrides those it needs.
    */
   @Override
   public boolean hasKey(int code) {
      return false;
   }

   @Override
   public boolean isModal() {
      return false;
   }

   @Override
   public void clearKeys() {}

   @Override
   public void flush() {}

   @Override
   public boolean containsRect(int x1, int y1, int x2, int y2) {
      return false;
   }

   @Override
   public boolean isInside(int x1, int y1) {
      return false;
   }

   @Override
   public boolean overlaps(int x1, int y1, int x2, int y2) {
      return false;
   }

   @Override
   public void resetView() {}

   @Override
   public boolean contains(int x1, int y1) {
      return false;
   }

   @Override
   public boolean isTouching(int x1, int y1) {
      return false;
   }

   @Override
   public boolean intersects(int x1, int y1, int x2, int y2) {
      return false;
   }

   @Override
   public boolean isValid(int x1) {
      return false;
   }

   @Override
   public void clearSelection() {}

   @Override
   public boolean isOver(int x1, int y1) {
      return false;
   }

   @Override
   public String toString() {
      return "CanvasLayer";
   }

   /**
    * Does nothing unless visible is set; then fills the whole screenWidth by screenHeight area of
    * the canvas with the background colour.
    */
   public void paintBackground(CanvasGraphics g2d) {
      if(this.visible) {
         g2d.setColor(this.background);
         g2d.fillRect(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight());
      }

   }
}
