/*
 * Tracks which screen a PlatformHost shows and switches it, keeping currentScreen in step with
 * each change made through it. setCurrent picks one of three paths: a WidgetContract is shown
 * directly, a CanvasLayer is released onto its canvas when DisplayController2.counter is zero or
 * below, and anything else falls back to the shared canvas of DisplayController2. Ticker text goes
 * to the recorded screen and backlight calls go to the host.
 */
package app.ui2;

import app.ui.CanvasView;
import app.ui.MessageDialog;
import app.ui.PlatformHost;
import app.ui.ProgressToast;
import app.ui.WidgetContract;
import shared.onyx.microedition.lcdui.SwitchListener;

public class DisplayController {
   public PlatformHost displayable;
   private SwitchListener lcdScreen;
   WidgetContract currentScreen;

   DisplayController(PlatformHost d) {
      this.displayable = d;
      this.currentScreen = d.getCurrentScreen();
      // Backlight control is available only when the host also implements SwitchListener;
      // otherwise lcdScreen stays null and setBacklight does nothing.
      if(this.displayable instanceof SwitchListener) {
         this.lcdScreen = (SwitchListener)this.displayable;
      }

   }

   public WidgetContract getActiveScreen() {
      return this.displayable.getCurrentScreen();
   }

   /**
    * Takes the host's current screen as the recorded one again, as the constructor does.
    */
   public void reset() {
      this.currentScreen = this.displayable.getCurrentScreen();
   }

   public PlatformHost getDisplayable() {
      return this.displayable;
   }

   public void showScreen(MessageDialog alert, WidgetContract nextDisplayable) {
      this.displayable.showScreen(alert, nextDisplayable);
      this.currentScreen = nextDisplayable;
   }

   public void setTickerText(String text) {
      // Screens that are a CanvasView, or no recorded screen at all, get no ticker; a null text
      // removes the current ticker.
      if(this.currentScreen != null && !(this.currentScreen instanceof CanvasView)) {
         if(text != null) {
            this.currentScreen.setTicker(new ProgressToast(text));
         } else {
            this.currentScreen.setTicker((ProgressToast)null);
         }

      }
   }

   public void setCurrent(Object object) {
      if(object instanceof WidgetContract) {
         WidgetContract c2d = (WidgetContract)object;
         this.displayable.setCurrentScreen(c2d);
         this.currentScreen = c2d;
      } else if(object instanceof CanvasLayer && DisplayController2.counter <= 0) {
         CanvasLayer sprite = (CanvasLayer)object;
         // The shared canvas is refreshed before release adds the layer and starts its controller;
         // the host then shows the layer's own canvas.
         DisplayController2.instance.canvas.refresh();
         sprite.release();
         this.displayable.setCurrentScreen(sprite.getCanvas());
         this.currentScreen = sprite.getCanvas();
      } else {
         // The old screen's ticker is cleared before the shared canvas replaces it.
         if(this.currentScreen != null) {
            this.currentScreen.setTicker((ProgressToast)null);
         }

         this.displayable.setCurrentScreen(DisplayController2.instance.canvas);
         this.currentScreen = DisplayController2.instance.canvas;
      }

   }

   public void setBacklight(boolean toggle) {
      if(this.lcdScreen != null) {
         this.lcdScreen.onToggled(toggle);
      }

   }
}
