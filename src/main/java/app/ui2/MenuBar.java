/*
 * Abstract bar that arranges Widgets along one screen edge and routes taps to them. pointerPressed
 * takes the area size, counts the enabled items into a Measure and calls layoutHorizontal or
 * layoutVertical, depending on the alignment. Both layouts place items through layoutItems and
 * record two hit rectangles, one for the non-focusable group and one for the focusable group.
 * pointerReleased and isHit test taps against those rectangles and the item bounds, handleKey
 * paints the enabled items, and subclasses act on a choice in onItemSelected.
 */
package app.ui2;

import app.core.Filter;
import app.core.Region2;
import app.draw.CanvasTransforms;
import app.menu3.MenuButton;
import app.ui.CanvasGraphics;
import app.util.ObjectList;
import geom.Point2d;

import javax.microedition.midlet.MIDlet;

import shared.onyx.microedition.lcdui.GraphicsSurface;

public abstract class MenuBar implements InputTarget {

	/**
	 * pointerPressed matches these by identity through Alignment.linked. It accepts only these
	 * four, or Alignments whose linked field points to one of them.
	 */
	public static Alignment alignTop = new Alignment("#top");
	public static Alignment alignBottom = new Alignment("#bottom");
	public static Alignment alignLeft = new Alignment("#left");
	public static Alignment alignRight = new Alignment("#right");

	/**
	 * Items are split by isFocusable: this filter keeps the non-focusable group, and
	 * selectedFilter keeps the focusable group.
	 */
	private static Filter<Widget> unselectedFilter = new Filter<Widget>() {
		public boolean accept(Widget item) { return !item.isFocusable(); }
	};
	private static Filter<Widget> selectedFilter = new Filter<Widget>() {
		public boolean accept(Widget item) {return item.isFocusable(); }
	};

	private int shiftX, gap;
	private Region2[] hitAreas;
	protected int anchorX;
	private long lastClickTime;
	private Measure cachedMeasure;

	private int bodyX;
	private int bodyY;
	private int itemHeight;
	private int itemWidth;
	private ObjectList<Widget> items;
	private boolean enabled;
	private int barHeight;
	private int barWidth;
	private int marginY;
	private Point2d background;
	private int selectOffset;
	private int selectedIndex = -1;
	private Alignment alignment;

	public MenuBar(Widget[] items, Alignment alignment) {
		super();
		this.alignment = alignment;
		setItems(items);
	}

	/**
	 * Positions each enabled item that passes the filter, in list order. An item whose isVisible
	 * is true only advances by (tempX, tempY) and gets no bounds. Every other item gets bounds
	 * widened by offset on both sides and by delta above and below, then advances by (fromX,
	 * fromY). In the horizontal layout, itemWidth 40 puts each bounded item 42 pixels to the right
	 * of the previous one.
	 */
	private void layoutItems(
			Filter<Widget> filter,
			int spaceX, int spaceY,
			int fromX, int tempX, int fromY, int tempY,
			int offset, int delta) {

		for (int loop = 0; loop < items.size(); loop++) {
			Widget item = items.elementAt(loop);
			if (item.isEnabled() && filter.accept(item)) {

				item.pressAt(spaceX, spaceY);

				boolean isVisible = item.isVisible();

				if (isVisible) {
					spaceX += tempX;
					spaceY += tempY;
					continue;
				}
				int x0 = spaceX - offset;
				int y0 = spaceY - delta;
				int x1 = spaceX + itemWidth + offset;
				int y1 = spaceY + itemHeight + delta;

				item.setBounds(x0, y0, x1, y1);
				spaceX += fromX;
				spaceY += fromY;
			}
		}
	}

	/**
	 * Reuses the given Measure when it is non-null. Disabled items are left out of every count.
	 */
	private static Measure measureItems(ObjectList<Widget> items, Measure measure) {
		if (measure == null) measure = new Measure();
		int unselectedCount = 0, selectedCount = 0,
			unselectedVisibleCount = 0, selectedVisibleCount = 0;
		for (int loop = 0; loop < items.size(); loop++) {
			Widget item = items.elementAt(loop);
			if (item.isEnabled()) {
				if (item.isFocusable()) {
					if (item.isVisible()) selectedVisibleCount++;
					else selectedCount++;
				} else {
					if (item.isVisible()) unselectedVisibleCount++;
					else unselectedCount++;
				}
			}
		}
		measure.unselectedCount = unselectedCount;
		measure.selectedCount = selectedCount;
		measure.unselectedVisibleCount = unselectedVisibleCount;
		measure.selectedVisibleCount = selectedVisibleCount;
		return measure;
	}

	/**
	 * Runs only while itemHeight is zero, so the size comes from the first item present. Later
	 * items and clearItems do not change it.
	 */
	private void updateItemSize() {
		if (itemHeight == 0 && items != null && items.size() > 0) {
			Widget item = items.elementAt(0);
			itemHeight = item.getHeight();
			itemWidth = item.getWidth();
			gap = itemHeight + MIDlet.scaleInt(10);
		}
	}

	/**
	 * Stacks the non-focusable group downward from gap + 2 and places the focusable group so that
	 * it ends 2 * gap above the bottom of area1.
	 */
	private void layoutVertical(int area0, int area1, Measure measure, boolean alignRight) {
		shiftX = 0;
		selectOffset = -4;
		int backX = background != null ? (int) background.x : 0;
		int backY = background != null ? (int) background.y : 0;

		int unselectedSpaceX = 0, unselectedSpaceY = 0;
		int selectedSpaceX = 0, selectedSpaceY = 0;

		int delta = itemHeight/4;
		int tempY = itemHeight + 2, fromY = measure.selectedCount * tempY + measure.selectedVisibleCount * delta;
		int selectW = fromY;
		int selectH = measure.unselectedCount * tempY + measure.unselectedVisibleCount * delta;
		// Read before barWidth is reset to itemWidth below, so the widening uses the previous
		// layout's bar width, which is zero on the first layout.
		int offset = barWidth / 3;
		barHeight = area1;
		barWidth = itemWidth;

		int marginX = gap * 2;
		int white = 2;
		// For example, area1 480, gap 50 and two focusable items of height 40 give selectW 84, so
		// the first focusable row starts at 480 - 100 - 84 = 296.
		selectedSpaceY = area1 - marginX - selectW + backY;

		// Right alignment sets the column itemWidth + 4 + padding in from the right edge of area0.
		// Both alignments then shift it left by 8 and add the background offset.
		if (alignRight) unselectedSpaceX = area0 - itemWidth - 4 - alignment.padding;
		else unselectedSpaceX = alignment.padding + 4;
		unselectedSpaceX -= 8;
		unselectedSpaceX += backX;
		unselectedSpaceY = gap + white + backY;
		// both groups are stacked in the same column
		selectedSpaceX = unselectedSpaceX;

		bodyX = unselectedSpaceX;
		bodyY = selectedSpaceY;

		layoutItems(
				unselectedFilter,
				unselectedSpaceX, unselectedSpaceY,
				0, 0, tempY, delta, offset, 0);

		layoutItems(
				selectedFilter,
				selectedSpaceX, selectedSpaceY,
				0, 0, tempY, delta, offset, 0);

		int x0 = selectedSpaceX - offset;
		int y0 = unselectedSpaceY;
		int x1 = selectedSpaceX + itemWidth + offset;
		int y1 = unselectedSpaceY + selectH;
		int hitX0 = selectedSpaceX - offset;
		int hitY0 = selectedSpaceY;
		int hitX1 = selectedSpaceX + itemWidth + offset;
		int hitY1 = selectedSpaceY + selectW;

		// The first rectangle covers the non-focusable column and the second covers the focusable
		// one. pointerReleased and isHit accept taps only inside these.
		hitAreas = new Region2[]{
				new Region2(x0 + 0, y0 + 0, x1 + 0, y1 + 0),
				new Region2(hitX0 + 0, hitY0 + 0, hitX1 - 0, hitY1 + 0) };
	}

	/**
	 * Places both groups in one row: non-focusable items start from the left at backX - 3, and
	 * focusable items are right-aligned to end 3 + backX before area0. The row sits padding + 4
	 * below the top, or 2 * gap + 4 + padding above the bottom when alignBottom is set.
	 */
	private void layoutHorizontal(int area0, int area1, Measure measure, boolean alignBottom) {

		shiftX = -4;
		selectOffset = 0;

		int delta = itemWidth/4;
		int tempX = itemWidth + 2,
			fromX = measure.unselectedCount * tempX + measure.unselectedVisibleCount * delta;
		int selectW = measure.selectedCount * tempX + measure.selectedVisibleCount * delta;
		int tempY = 0;

		int backX = background != null ? (int) background.x : 0;
		int backY = background != null ? (int) background.y : 0;

		int verticalGap = itemHeight/3;

		barHeight = itemHeight;
		barWidth = area0;
		// Two integer divisions: itemHeight 40 gives 4 / 2 = 2, which getTotalHeight adds to
		// barHeight.
		marginY = (itemHeight/10)/2;

		int leadX = backX - 3;
		int leadY = 0;
		int trailX = area0 - selectW - 3 - backX;
		if (alignBottom) leadY = area1 - gap * 2 - 4 - alignment.padding;
		else leadY = alignment.padding + 4;
		leadY += backY;

		int stayY = leadY;

		bodyX = trailX;
		bodyY = leadY;

		layoutItems(
				unselectedFilter,
				leadX, leadY + marginY,
				tempX, delta, 0, 0, tempY, verticalGap);

		layoutItems(
				selectedFilter,
				trailX, leadY + marginY,
				tempX, delta, 0, 0, tempY, verticalGap);

		int x0 = leadX;
		int y0 = stayY - verticalGap;
		int x1 = leadX + fromX;
		int y1 = leadY + itemHeight + verticalGap;
		int hitX0 = trailX;
		int hitY0 = stayY - verticalGap;
		int hitX1 = trailX + selectW;
		int hitY1 = leadY + itemHeight + verticalGap;

		hitAreas = new Region2[]{
				new Region2(x0 + 0, y0 + 0, x1 + 0, y1 + 0),
				new Region2(hitX0 + 0, hitY0 + 0, hitX1 - 0, hitY1 + 0) };
	}

	private void setItems(Widget[] items) {
		this.items = new ObjectList<Widget>();
		if (items != null) for (int index = 0; index < items.length; index++) {
			if (items[index] != null) {
				this.items.append(items[index]);
				if (items[index] instanceof MenuButton) {
					((MenuButton) items[index]).clearFlags(2);
				}
			}
		}
		updateItemSize();
	}

	/**
	 * x and y are the available width and height, not a touch point. Alignments other than the
	 * four edges throw. Only top alignment updates anchorX, which hitsLeftEdge reads.
	 */
	public void pointerPressed(int x, int y) {
		Measure measure = measureItems(items, cachedMeasure);
		cachedMeasure = measure;
		Alignment aligned = alignment.linked;
		if (aligned == alignTop) {
			anchorX = x - 4;
			layoutHorizontal(x, y, measure, false);
		} else if (aligned == alignBottom) layoutHorizontal(x, y, measure, true);
		else if (aligned == alignRight) layoutVertical(x, y, measure, true);
		else if (aligned == alignLeft) layoutVertical(x, y, measure, false);
		else throw new RuntimeException("#Alignment not supported! \"" + alignment + "\"");
	}

	/**
	 * Taps within 100 ms of the time recorded by setEnabled are dropped. Otherwise the first
	 * enabled item whose bounds hold the point becomes the selection, and the method returns true.
	 */
	public boolean pointerReleased(int x, int y) {

		if (!enabled || !contains2(x, y)) {
			return false;
		}

		selectedIndex = -1;

		if (lastClickTime > 0 && (System.currentTimeMillis() - lastClickTime <= 100)) {
			return false;
		}

		for (int index = 0; index < items.size(); index++) {
			Widget item = items.elementAt(index);
			if (!item.isEnabled() || !item.canFocus(x, y)) continue;
			selectedIndex = index;
			item.pointerReleased(x, y);
			CanvasTransforms.startApp();
			return true;
		}

		lastClickTime = 0;

		return false;
	}

	public boolean handleKey(CanvasGraphics g) {

		// The first layout happens here, while bodyX and bodyY are still zero, using the display
		// controller's offsets.
		if (bodyX == 0 && bodyY == 0) {
			selectDefault();
		}

		if (enabled) {
			GraphicsSurface gs = null;
			if (g instanceof GraphicsSurface) gs = (GraphicsSurface) g;
			for (int loop = 0, l = items.size(); loop < l; loop++) {
				Widget item = items.elementAt(loop);
				if (!item.isEnabled()) continue;
				boolean isSel = loop == selectedIndex;
				// Only the selected item receives selectOffset and shiftX.
				item.paint(isSel, g, gs, isSel ? selectOffset : 0, isSel ? shiftX : 0);
			}
			if (gs != null) gs.scaleFor(1f);
		}
		return enabled;
	}

	public Widget addItem(Widget item) {
		items.append(item);
		updateItemSize();
		return item;
	}

	public boolean contains2(int x, int y) {
		if (hitAreas != null) {
			for (int loop = 0; loop < hitAreas.length; loop++) {
				if (hitAreas[loop].contains(x, y)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Tested only while the bar is disabled. With barHeight 40 the margins are 40 and 13, so x
	 * must exceed anchorX - 53 and y must lie strictly between bodyY - 13 and bodyY + 53.
	 */
	protected boolean hitsLeftEdge(int x, int y) {

		if (enabled) {
			return false;
		}

		int margin0 = barHeight;
		int margin1 = margin0/3;
		return (anchorX - margin0 - margin1 < x) &&
				(bodyY - margin1 < y && y < bodyY + margin0 + margin1);
	}

	/**
	 * The widget sizes itself with MIDlet.scaleInt, the density the theme's scale comes from, so the
	 * theme's scale needs no step of its own.
	 */
	public void setScale(float scale) {
	}

	public Widget getSelectedItem() {
		if (selectedIndex >= 0 && selectedIndex < items.size()) {
			return items.elementAt(selectedIndex);
		}
		return null;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getTotalHeight() {
		return barHeight + marginY;
	}

	public void selectDefault() {
		pointerPressed(DisplayController2.instance.getMinOffset(), DisplayController2.instance.getTopOffset());
	}

	/**
	 * Calls onItemSelected when a tap lands inside the bar's hit areas but fails the selected
	 * item's contains test. ImageItem.contains also stops the shared timer.
	 */
	public boolean isHit(int x, int y) {
		if (selectedIndex != -1) {
			Widget item = items.elementAt(selectedIndex);
			if (!item.contains(x, y) && contains2(x, y)) {
				onItemSelected(item);
				return true;
			}
		}
		return false;
	}

	public void clearItems() {
		selectedIndex = -1;
		items.clear();

	}

	public void setBackground(Point2d background) {
		this.background = background;
	}

	public void setEnabled(boolean enabled) {
		// Only a change from disabled to enabled records the time that pointerReleased compares
		// against; every other call sets it to zero.
		if (enabled && this.enabled != enabled) {
			lastClickTime = System.currentTimeMillis();
		} else {
			lastClickTime = 0;
		}
		this.enabled = enabled;
		selectedIndex = -1;
	}

	public abstract int onItemSelected(Widget menuItem);

	public String toString() {
		return "Menu Bar";
	}

	/**
	 * The selected counts are focusable items and the unselected counts are the rest. The Visible
	 * counts are items whose isVisible is true, which layoutItems advances by the shorter step.
	 */
	static class Measure {
		int unselectedCount, unselectedVisibleCount,
			selectedCount, selectedVisibleCount;
	}
}
