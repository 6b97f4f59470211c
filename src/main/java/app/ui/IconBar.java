/*
 * Builds a horizontal row of page icons, one for each TitleBar among a layout's children. populate
 * discards the previous icons. It then gives each TitleBar an ImageView whose bitmap the app
 * settings render from the bar's icon name, as a square of iconSize, with a primary or secondary
 * background style. The size and padding setters only affect icons made by later populate calls.
 */
package app.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.platform.AppInitializer;
import app.util.BackgroundStyle;
import app.util.BoxSpec;
import javax.microedition.midlet.MIDlet;
import onyx.microedition.lcdui.TitleBar;

public class IconBar extends LinearLayout {
  private int iconSize = MIDlet.scaleInt(12);
  private int iconPadding = MIDlet.scaleInt(9);
  private BackgroundStyle primaryStyle;
  private BackgroundStyle secondaryStyle;

  public IconBar() {
    super(MIDlet.getContext());
    this.primaryStyle = BackgroundStyle.BLACK_GREEN;
    this.secondaryStyle = BackgroundStyle.BLACK_GREY;
    this.setOrientation(LinearLayout.HORIZONTAL);
    this.setBackgroundColor(-789517);
    this.setGravity(Gravity.CENTER);
  }

  public void populate(LinearLayout layout, String selectedItem) {
    this.removeAllViews();
    if(layout != null) {
      BoxSpec boxSpec = new BoxSpec(this.iconSize, this.iconSize, BoxSpec.BoxStyle.NoBox);
      // childCount counts every child, including ones that are not TitleBars, so the single-page
      // test below uses that total.
      int childCount = layout.getChildCount();

      for(int i = 0; i < childCount; ++i) {
        View child = layout.getChildAt(i);
        if(child instanceof TitleBar) {
          TitleBar titleBar = (TitleBar)child;
          ImageView imageView = new ImageView(MIDlet.getContext());
          imageView.setPadding(this.iconPadding, 0, this.iconPadding, 0);
          String iconName = titleBar.getIconName();
          if(iconName == null) {
            // Bars without an icon name fall back to this default icon.
            iconName = "pager_record.svg";
          }

          // a single page, or the selected one, gets the primary style
          BackgroundStyle style = this.primaryStyle;
          // The ids are compared by value, so an equal string from a different instance counts
          // as selected.
          if(childCount != 1 && (selectedItem == null ? titleBar.getWidgetId() != null : !selectedItem.equals(titleBar.getWidgetId()))) {
            // E.g. with a null selectedItem, only bars whose id is also null keep the primary
            // style.
            style = this.secondaryStyle;
          }

          BitmapImage bitmap = AppInitializer.getSettings().createRequest(boxSpec, style, iconName);
          // If no bitmap comes back, the ImageView is still added empty, so it keeps its padded
          // slot in the row.
          if(bitmap != null) {
            imageView.setImageBitmap(bitmap.mBitmap);
          }

          this.addView(imageView);
        }
      }
    }

  }

  public int getIconPadding() {
    return this.iconPadding;
  }

  public int getIconSize() {
    return this.iconSize;
  }

  public void setIconPadding(int iconPadding) {
    this.iconPadding = iconPadding;
  }

  public void setIconSize(int iconSize) {
    this.iconSize = iconSize;
  }
}
