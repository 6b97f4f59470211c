/*
 * Shows a titled screen of tile-like items inside a vertical scroll view. Items are collected with
 * addItem and appear only after rebuild, which sorts them and places full-width items on rows of
 * their own and the rest two per row. The static screenWidth is set by the constructor and
 * setBounds and read by ListItem.updateLayout to size each tile, and setBounds rebuilds so tiles
 * follow the new width. The static idCounter numbers items in creation order, which breaks ties
 * when sorting.
 */
package app.draw.list;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.platform.AppInitializer;
import app.R;
import app.ui.BitmapImage;
import app.ui.TextLabel;
import app.ui.WidgetHost;
import app.util.BackgroundStyle;
import app.util.MathUtil;

import java.util.ArrayList;
import java.util.Collections;

import javax.microedition.midlet.MIDlet;

import onyx.microedition.lcdui.TitleBar;

import shared.onyx.microedition.lcdui.Marker;

public class ListScreen extends TitleBar {
  /**
   * Shared by every screen and item; pre-incremented, so the first id is 1.
   */
  private static int idCounter = 0;
  private static int screenWidth = 0;

  private ScrollView scrollView = new ScrollView(MIDlet.getContext());
  private LinearLayout contentLayout = new LinearLayout(getContext());
  private ArrayList<ListItem> items;

  /**
   * A missing side is filled with an invisible spacer so each row always holds two tiles.
   */
  private void addRow(ListItem left, ListItem right) {
    if (left == null)
      left = this.createEmptyItem();

    if (right == null)
      right = this.createEmptyItem();

    LinearLayout rowLayout = new LinearLayout(getContext());

    left.updateLayout();
    rowLayout.addView((View) left.getView());

    right.updateLayout();
    rowLayout.addView((View) right.getView());

    this.contentLayout.addView(rowLayout);
  }

  /**
   * The spacer's text is fully transparent, but it still draws the tile background and uses up an
   * id.
   */
  private ListItem createEmptyItem() {
    ListItem spacer = new ListItem(null, "");
    spacer.clock.setTextColor(0x00FFFFFF);
    return spacer;
  }

  public ListScreen(String title) {
    super(title, false, true);
    this.contentLayout.setOrientation(LinearLayout.VERTICAL);
    this.contentLayout.setPadding(0, 0, 0, 0);
    this.scrollView.addView(this.contentLayout);
    this.items = new ArrayList<>();
    // Taken before any rebuild so the first updateLayout has a width to work with.
    screenWidth = WidgetHost.getWidgetsWidth();
    this.setContentView(this.scrollView);
  }

  private static int getNextId() {
    return ++idCounter;
  }

  public void addItem(ListItem item) {
    this.items.add(item);
  }

  @Override
  public String getIconName() {
    return null;
  }

  // Full-width items take a row of their own; the rest are paired two per row.
  public void rebuild() {
    // Higher sortOrder comes first and equal orders keep creation order, as defined in compareTo.
    Collections.sort(this.items);
    this.contentLayout.removeAllViews();

    // Trace for half A, full B, half C, half D, half E: rows become [A, spacer], B, [C, D], [E,
    // spacer].
    ListItem pendingItem = null;
    for (ListItem item : this.items) {
      View rawView = (View) item.getView();

      // A tile still inside a row from the last rebuild must be detached first, since Android
      // refuses to add a view that already has a parent; removeAllViews above only drops the rows,
      // not the tiles inside them.
      if (rawView.getParent() instanceof LinearLayout)
        ((LinearLayout) rawView.getParent()).removeView(rawView);

      if (item.fullWidth) {
        // A waiting half-width item is flushed before the full-width one so sorted order is kept
        // on screen.
        if (pendingItem != null) {
          this.addRow(pendingItem, null);
          pendingItem = null;
        }

        item.updateLayout();
        this.contentLayout.addView(rawView);
      } else if (pendingItem != null) {
        this.addRow(pendingItem, item);
        pendingItem = null;
      } else {
        pendingItem = item;
      }
    }

    if (pendingItem != null)
      this.addRow(pendingItem, null);
  }

  public void clearItems() {
    this.items.clear();
  }

  /**
   * Stores the new width for the items of every screen and rebuilds this one so its tiles are
   * resized.
   */
  @Override
  public void setBounds(int width, int height) {
    super.setBounds(width, height);
    screenWidth = width;
    this.rebuild();
  }

  @Override
  public void setAnchor(Marker marker) {
  }

  /**
   * One tile: an icon on the left and a stack of a large clock text over a smaller title, on a
   * clickable gradient background.
   */
  public static class ListItem implements Comparable<ListItem> {
    private int itemId;
    private LinearLayout container;

    public boolean fullWidth;
    /**
     * Larger values sort earlier; the default is 1.
     */
    public int sortOrder = 1;
    private TextLabel clock;
    private TextView titleView;
    private ImageView iconView;
    private int textSize;
    private int iconSize;

    public ListItem(BitmapImage icon, String title) {
      this.itemId = getNextId();
      this.container = new LinearLayout(MIDlet.getContext());
      this.container.setOrientation(LinearLayout.HORIZONTAL);
      this.container.setGravity(Gravity.CENTER_VERTICAL);

      this.clock = new TextLabel();
      this.titleView = new TextView(MIDlet.getContext());

      // Sizes derive from the icon height, or from a default image's height when there is no icon:
      // height 40 gives scale 10, clock size 30 and a title size of 10 pixels.
      int baseSize = icon != null ? icon.getHeight() : findDefault("").getHeight();
      int scale = baseSize / 4;
      this.textSize = scale * 3;
      this.iconSize = scale;

      LinearLayout textContainer = new LinearLayout(MIDlet.getContext());
      textContainer.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      textContainer.setOrientation(LinearLayout.VERTICAL);
      textContainer.setGravity(Gravity.CENTER);

      this.iconView = new ImageView(MIDlet.getContext());
      this.iconView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ListItem.this.onIconClicked();
        }
      });

      if (icon != null)
        this.iconView.setImageBitmap(icon.mBitmap);

      // Left padding is half the title size.
      this.iconView.setPadding(this.iconSize / 2, 4, 0, 4);
      this.container.addView(this.iconView);

      this.clock.setText("00.00");
      this.clock.setTextSize(this.textSize);
      this.clock.setGravity(Gravity.CENTER);
      this.clock.setTextColor(0xFF053868);
      this.clock.setIncludeFontPadding(false);
      this.clock.setPadding(0, 0, 0, 0);
      textContainer.addView(this.clock);

      this.titleView.setText(title);
      this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.iconSize);
      this.titleView.setGravity(Gravity.CENTER);
      this.titleView.setTextColor(0xFF053868);
      this.titleView.setIncludeFontPadding(false);
      textContainer.addView(this.titleView);

      this.container.addView(textContainer);
      this.container.setBackgroundResource(R.drawable.gradient_box);
      this.container.setClickable(true);
    }

    /**
     * Only its height is used, to size items that have no icon.
     */
    private static BitmapImage findDefault(String query) {
      return AppInitializer.getSettings().createRequest(
          AppInitializer.getSettings().getSettings().tile,
          BackgroundStyle.WHITE,
          query);
    }

    /**
     * Order is reversed for sortOrder, so 2 sorts before 1, and ascending by itemId when equal; a
     * null other gives 1.
     */
    @Override
    public int compareTo(ListItem other) {
      if (other == null)
        return 1;

      return other.sortOrder == this.sortOrder
          ? MathUtil.compare(this.itemId, other.itemId)
          : MathUtil.compare(other.sortOrder, this.sortOrder);
    }

    public Object getView() {
      return this.container;
    }

    /**
     * Height fits one line of each text plus 6. For screenWidth 720, a full-width tile is 710 wide
     * and a half-width tile is 355 with a right margin of 6.
     */
    public void updateLayout() {
      int height = this.clock.getLineHeight() + this.titleView.getLineHeight() + 6;
      int width = this.fullWidth
          ? screenWidth - 10
          : screenWidth / 2 - 5;

      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
      params.rightMargin = this.fullWidth ? 0 : 6;
      params.bottomMargin = 6;
      this.container.setLayoutParams(params);
    }

    /**
     * Doubles the clock text for full-width tiles; the tile moves to its own row only at the next
     * rebuild.
     */
    public void setFullWidth(boolean fullWidth) {
      this.fullWidth = fullWidth;
      int size = fullWidth ? this.textSize * 2 : this.textSize;
      this.clock.setTextSize(size);
    }

    public void setSortOrder(int sortOrder) {
      this.sortOrder = sortOrder;
    }

    public void setTimeText(String text) {
      this.clock.setText(text);
    }

    /**
     * Called by the icon's click listener; the body is empty here.
     */
    public void onIconClicked() {
    }
  }
}
