/*
 * A white screen with an optional centered image and a black caption under it, or near the top
 * when no image loads. On the first paint it schedules itself. On a handheld it first records the
 * gap between display and view height in DisplayController2.screenMode and posts itself with
 * postTask; elsewhere it runs on the UI thread. run then calls doWork, and restart re-arms this
 * for the next paint.
 */
package app.ui2;

import app.ui.BitmapImage;
import app.ui.CanvasGraphics;
import app.ui.CanvasView;
import app.core.IconLoader;
import app.map4.MapComponent;
import device.info.DeviceInfo;

public class SplashScreen extends CanvasView implements Runnable
{
  private boolean firstDraw = true;
  private String img;
  private String caption;
  
  public SplashScreen(String title, String imagePath)
  {
    super();
    this.setFrameLayout(false);
    this.img = imagePath;
    this.caption = title;
  }
  
  protected void onKey(int keyCode)
  {
  }

  protected void onPaint(CanvasGraphics g)
  {
    int screenw = this.getWidth();
    int screenh = this.getHeight();
    int center = screenw / 2;
    int cy = screenh / 2;
    int cx = screenw / 2;

    // Screen size is pushed to the map on every paint.
    MapComponent.setScreenSize(screenw, screenh);// force reset here        

    boolean handheld = DeviceInfo.instance.isHandheld();
    BitmapImage splash = IconLoader.getIconOptional(this.img, handheld);
    g.setColor(0xFFFFFF);
    g.fillRect(0.0F, 0.0F, screenw, screenh);
    // Without an image the caption sits 32 px from the top.
    int top = 32;
    if (splash != null)
    {
      g.drawImageAligned(splash, cx, cy, 3);
      // Caption goes 38 px below the image's bottom edge, computed from the vertical centre;
      // with 240 high and a 100 px image, top = 120+50+38 = 208.
      top = cy + ((splash.getHeight() / 2) + 38);
    }
    
    if (this.caption != null)
    {
      g.setColor(0);          
      String b =caption;
      g.drawTextAligned(b, center, top, 17);
      
    }
    // Only the first paint after construction or restart schedules the work.
    if (firstDraw)
    {
      firstDraw = false;
      if ( DeviceInfo.instance.isHandheld())
      {
        // The display height minus this view's height is stored.
        DisplayController2.screenMode = getDisplayHeight() - screenh;
        this.postTask(this);
      }
      else
      {
        
        DisplayController2.runOnUiThread(this);
      }
    }
  }

  
  protected void postInvalidateView()
  {
    // On a handheld, invalidation goes through onStart instead of the superclass.
    if ( DeviceInfo.instance.isHandheld())
    {
      this.onStart();
    }
    else
    {
      super.postInvalidateView();
    }
  }
  public void run()
  {
    this.doWork();
    
  }
  public void restart()
  {
    firstDraw = true;
    this.postInvalidateView();
  }
  
  /**
   * Empty here; it runs once after each first paint.
   */
  public void doWork()
  { 
  }
}
