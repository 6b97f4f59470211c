/*
 * A modal menu group with one action button and a title. pointerPressed receives the screen size
 * and lays out the margins, the button and the title, and handleKey paints the backdrop, the title
 * and the children. A non-null duration provider switches it to demo mode: a short panel with an
 * "Info" button whose alert shows the title, the demo text and the duration. Outside demo mode,
 * the centred button opens the product catalog for trackItems directly.
 */
package app.map4;

import javax.microedition.midlet.MIDlet;

import shared.onyx.lang.StringTable;
import app.ui2.MenuGroup;
import app.ui2.Button2;
import app.ui2.TextBlock;
import app.ui2.DisplayController2;
import app.ui2.Alerts;
import app.ui.ActionListener;
import app.ui.ActionLabel;
import app.ui.WidgetContract;
import app.ui.CanvasGraphics;
import app.util.ValueProvider;
import app.util.ContentKey;
import app.license2.NodeCodec;
import app.license.ui.ProductCatalog;
import geom.Point2d;

public class TrackInfoScreen extends MenuGroup
{

   private NodeCodec context;
   private String title;
  
   private Button2 actionButton;
   private boolean enabledFlag = true;
   private TextBlock titleLabel;
   private ValueProvider<Long> durationMs;
   private boolean isDemo;
   private int screenWidth;
   private int screenHeight;
   private int marginX;
   private int marginY;
   private ContentKey[] trackItems;
   private Point2d bounds;

   public TrackInfoScreen(NodeCodec context, ContentKey[] trackItems, String title, ValueProvider<Long> durationMs)
   {
      this.title = title;
      this.trackItems = trackItems;
      this.context = context;
      this.durationMs = durationMs;
      this.isDemo = (durationMs != null);
   }

   /**
    * Whole seconds are split into minutes and zero-padded seconds; for example 125000 ms gives
    * "2min 05sec". Without a provider it returns an empty string.
    */
   private String formatDuration()
   {
      if (durationMs != null)
      {
         long seconds = durationMs.getValue().longValue() / 1000L;
         int minutes = (int) seconds / 60;
         int secs = (int)(seconds % 60L);
         String secText;
         if (secs < 10)
         {
            secText = "0" + secs;
         }
         else
         {
            secText = String.valueOf(secs);
         }
         return String.valueOf(minutes) + "min " + secText + "sec";
      }
      else
      {
         return "";
      }
   }

   @Override
   public void pointerPressed(int w, int h)
   {
      // Uses the given size as the screen size. For example, 480×800 gives margins of 48 and 80,
      // and the button width (twice the text width) is capped at 480 - 96 - 40 = 344. The button
      // height is raised to half of marginY when that is not smaller.
      int buttonH = Button2.hintFont.getLineHeight() + 10;
      screenWidth = w;
      screenHeight = h;
      marginX = w / 10;
      marginY = h / 10;
      // In demo mode the panel height is derived from the button height and a scaled 60-pixel
      // margin rather than from h.
      if (isDemo)
      {
         marginY = MIDlet.scaleInt(60);
         screenHeight = buttonH * 2 + marginY * 2;
         marginX = 0;
      }
 
      // The previous button is removed so that repeated layout calls never stack several buttons.
      if (actionButton != null)
      {
         remove(actionButton);
      }
      String buttonText = isDemo ? "Info" : StringTable.r1;
      int buttonWidth = Button2.hintFont.stringWidth(buttonText) * 2;
      int maxW = screenWidth - marginX * 2 - 40;
      if (buttonWidth >= maxW)
      {
         buttonWidth = maxW;
      }
      if (marginY / 2 >= buttonH)
      {
         buttonH = marginY / 2;
      }
      
      // The vertical offset from setBounds applies only to the demo button.
      int bOffsetY = bounds != null ? (int) bounds.y : 0;

      // check what state we are in
      if (!isDemo)
      {
         actionButton = new Button2(buttonText, (screenWidth - buttonWidth) / 2, screenHeight - marginY - buttonH - 40, buttonWidth, buttonH)
         {
            @Override
            protected void onClick()
            {
               ProductCatalog.getInstance().showCatalog(context, trackItems, true);
            }
         };
      }
      else
      {
         // demo: show the track info first
         actionButton = new Button2(buttonText, MIDlet.scaleInt(10), bOffsetY + screenHeight - marginY - buttonH - 40, buttonWidth, buttonH)
         {
            @Override
            protected void onClick()
            {
               String track = title;
               String demoText = StringTable.M;
               String duration = StringTable.N + ": " + formatDuration();
               String needPurchase = StringTable.O;
               Alerts.showAlertWithOk(StringTable.X2, track + "\n\n" + demoText + "\n" + duration + "\n\n" + needPurchase, new ActionListener()
               {
                  @Override
                  public void onItemAction(ActionLabel label, WidgetContract container)
                  {
                     // The catalog opens only when the chosen label is Alerts.cancelCommand.
                     if(label == Alerts.cancelCommand)
                     {
                        ProductCatalog.getInstance().showCatalog(context, trackItems, true);
                     }
                  }
               });
            }
         };
      }

      add(actionButton);

      // create our title
      String text = isDemo ? "Demo" : title;
      int width = screenWidth - marginX * 2 - 10;

      titleLabel = new TextBlock(DisplayController2.plainFontB, text, width);

   }

   @Override
   public boolean handleKey(CanvasGraphics g)
   {
      int x = marginX;
      int y = marginY;
      // Returns false before the first pointerPressed call, because the title and the button do
      // not exist yet.
      if (titleLabel == null)
      {
         // we have not been initialized yet!
         return false;
      }
      int buttonW = screenWidth - marginX * 2;
      int buttonH = screenHeight - marginY * 2;
      
      // draw back 
      g.setColor(0xC8303030);
      if(isDemo)
      {
         // fill back
         int radius = buttonW / 20;
         int tx = actionButton.getPadding();
         int tw = actionButton.getY()-tx;
         int ty = actionButton.getWidth();
         int th = actionButton.getHeight() + tx*2;
         g.fillRoundRect(radius * -1, tw, ty + tx*2 + radius, th, radius, radius);
      }
      else
      {
         // fill back
         int radius = buttonW / 20;
         g.fillRoundRect(x, y, buttonW, buttonH, radius, radius);

         // and draw the title...
         g.setColor(0xFFFFFF);
         // 17 is passed as the anchor for drawing the title centred at half the screen width.
         titleLabel.draw(g, screenWidth / 2, y + 30, 17);
      }

      // let the buttons do rendering themselves..
      super.handleKey(g);
      return true;
   }

   @Override
   public boolean isEnabled()
   {
      // Reflects only the local flag set through setEnabled.
      return enabledFlag;
   }
   
   public void setBounds(Point2d bounds)
   {
      this.bounds = bounds;
   }

   @Override
   public void setEnabled(boolean enabled)
   {
      this.enabledFlag = enabled;
   }
   
}
