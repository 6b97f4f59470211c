/*
 * Lets the user mark a rectangular map area by tapping two corners, then confirm or cancel it with
 * two on-map buttons. pointerReleased records a tap, and handleDrag drops it if the pointer moves
 * too far. isHit turns the tap into a geographic corner: first the first corner, then the second,
 * and after that it moves whichever corner is nearer. paint draws the corners and the rectangle
 * and positions the buttons around them. The buttons call the subclass hooks and then clear the
 * selection. Subclasses supply status text and the actions, and compact mode selects the save
 * button and the smaller area limit.
 */
package app.map4;

import javax.microedition.midlet.MIDlet;

import app.airspace.GeoUtils;
import app.draw.CanvasTransforms;
import app.geo.Coordinate;
import app.ui.CanvasGraphics;
import app.ui2.Alerts;
import app.ui2.Button2;
import app.ui2.DisplayController2;
import app.util.Logger2;
import app.util.MathUtil;
import app.util.TextUtils2;
import shared.onyx.lang.StringTable;
import fendelor.map.descriptor.MapDescriptor;

public abstract class MapRectangle extends MapComponent {

	/**
	 * 0 before any corner, 1 after the first, 2 once both exist; isHit and paint branch on it.
	 */
	private int pointCount;
	/**
	 * Set by pointerReleased and cleared by handleDrag or by a miss in isHit; a tap places a
	 * corner only while this is true.
	 */
	private boolean touching;
	private int touchX;
	private int touchY;
	private int fillColor;
	private Coordinate firstPoint;
	private Coordinate secondPoint;
	private Button2 primaryButton;
	private Button2 secondaryButton;
	private boolean compact = false;
	/**
	 * True when the two corners' area measure exceeds limit(); it blocks the primary action with
	 * an alert and paints the rectangle in a warning colour.
	 */
	private boolean tooFar;

	/**
	 * ORs 0x90 into the top byte of checkValue; used as the fill colour in compact mode.
	 */
	private static int activeColor = DisplayController2.checkValue | 0x90000000;

	public MapRectangle(MapDataSource mapDataSource, boolean compact) {
		super(mapDataSource);
		this.compact = compact;
		int invariant = MIDlet.scaleInt(15);
		// Compact mode gets a save button and the 10000 limit; otherwise the button deletes, with
		// a fixed fill colour and the 1000000 limit.
		if (this.compact) {
			fillColor = activeColor;
			primaryButton = new Button2(StringTable.save, 0, 0, 0, 0) {
				@Override
				protected void onClick() {
					if (!tooFar) {
						// The hook runs before reset, so the subclass can still read both corners
						// through the getters.
						onFirstAction();
						reset();
					} else {
						Alerts.showInfoAlert(StringTable.infoHeader,
								limitMessage());
					}
				}
			};
		} else {
			fillColor = 0x90FF8000;
			primaryButton = new Button2(StringTable.delete, 0, 0, 0, 0) {
				@Override
				protected void onClick() {
					if (!tooFar) {
						onSecondAction();
						reset();
					} else {
						Alerts.showInfoAlert(StringTable.infoHeader,
								limitMessage());
					}
				}
			};
		}

		secondaryButton = new Button2(StringTable.cancel, 0, 0, 0, 0) {
			@Override
			protected void onClick() {
				// reset runs first, so onClear sees both corners already null.
				reset();
				onClear();
			}
		};

		// Both buttons take the width of the widest of the three labels, so they have the same
		// width in either mode.
		int widest = MathUtil.max(Button2.hintFont
				.stringWidth(StringTable.cancel), Button2.hintFont
				.stringWidth(StringTable.save), Button2.hintFont
				.stringWidth(StringTable.delete));

		secondaryButton.setSize(widest, Button2.hintFont.getLineHeight(),
				invariant);

		primaryButton.setSize(widest, Button2.hintFont.getLineHeight(), invariant);

		setEnabled(true);
		// The buttons stay disabled until a second corner exists; isHit and reset switch them.
		setButtonsEnabled(false);
	}

	private String limitMessage() {
		return TextUtils2.substitute(StringTable.areaTooLarge,
				new String[] { String.valueOf(limit()) });
	}

	/**
	 * pointCount is reset here, so after save, delete or cancel the next tap is handled as a
	 * new first corner, not as a corner move.
	 */
	private void reset() {
		pointCount = 0;
		secondPoint = null;
		firstPoint = null;
		setStatus(null);
		setButtonsEnabled(false);
	}

	private void applyButtonBounds(int[] buX, int[] buY) {
		primaryButton.setX(buX[0]);
		primaryButton.setY(buY[0]);
		secondaryButton.setX(buX[1]);
		secondaryButton.setY(buY[1]);
	}

	private void centerHorizontal(int rx, int rw, int[] buX, int buttonWidth) {
		// Both buttons share one x centred on the span rx..rx+rw, so they end up stacked
		// vertically.
		buX[1] = buX[0] = rx + (rw / 2) - buttonWidth / 2;
	}

	private void placeVertical(int ry, int rh, int[] buY, int buttonHeight) {
		// Example: ry 100, rh 200, button height 40 gives midY 200, the primary at 150 (ending
		// 190) and the secondary at 210, leaving a 20-pixel gap around the middle.
		int midY = ry + (rh / 2);
		buY[0] = midY - buttonHeight - buttonHeight / 4;
		buY[1] = midY + buttonHeight / 4;
	}

	/**
	 * The first matching combination of visible edges recentres only one axis, overriding what
	 * layoutFallback set for that axis.
	 */
	private void layoutPlacement(int rx, int ry, int rw, int rh, int buttonWidth,
			int buttonHeight, int[] buX, int[] buY) {
		if (isWithinWidth(rx, getVirtualWidth())
				&& endsWithinHeight(ry, rh, getVirtualHeight())
				&& isWithinHeight(ry, getVirtualHeight())) {
			placeVertical(ry, rh, buY, buttonHeight);
		} else if (endsWithinWidth(rx, rw, getVirtualWidth())
				&& endsWithinHeight(ry, rh, getVirtualHeight())
				&& isWithinHeight(ry, getVirtualHeight())) {
			placeVertical(ry, rh, buY, buttonHeight);
		} else if (endsWithinWidth(rx, rw, getVirtualWidth())
				&& isWithinWidth(rx, getVirtualWidth())
				&& endsWithinHeight(ry, rh, getVirtualHeight())) {
			centerHorizontal(rx, rw, buX, buttonWidth);
		} else if (endsWithinWidth(rx, rw, getVirtualWidth())
				&& isWithinWidth(rx, getVirtualWidth())
				&& isWithinHeight(ry, getVirtualHeight())) {
			centerHorizontal(rx, rw, buX, buttonWidth);
		} else if (isWithinHeight(ry, getVirtualHeight())
				&& endsWithinHeight(ry, rh, getVirtualHeight())) {
			placeVertical(ry, rh, buY, buttonHeight);
		} else if (isWithinWidth(rx, getVirtualWidth())
				&& endsWithinWidth(rx, rw, getVirtualWidth())) {
			centerHorizontal(rx, rw, buX, buttonWidth);
		}
	}

	private void layoutFallback(int rx, int ry, int rw, int rh, int buttonWidth,
			int buttonHeight, int[] buX, int[] buY) {
		// These checks run in order and later ones win: a visible left edge overrides the
		// right-edge x, and a visible top edge overrides the bottom-edge y.
		if (endsWithinWidth(rx, rw, getVirtualWidth())) {
			buX[1] = buX[0] = rw + rx - buttonWidth - (buttonWidth / 2);
		}

		if (isWithinWidth(rx, getVirtualWidth())) {
			buX[1] = buX[0] = rx + (buttonWidth / 2);
		}

		if (endsWithinHeight(ry, rh, getVirtualHeight())) {
			// buttonWidth also serves as the margin here, so the pair straddles a line buttonWidth
			// above the bottom edge.
			int bottomWithMargin = rh + ry - buttonWidth;
			buY[0] = bottomWithMargin - buttonHeight - buttonHeight / 4;
			buY[1] = bottomWithMargin + buttonHeight / 4;
		}

		if (isWithinHeight(ry, getVirtualHeight())) {
			int topWithMargin = ry + (buttonWidth / 2);
			buY[0] = topWithMargin - buttonHeight / 4;
			buY[1] = topWithMargin + buttonHeight + buttonHeight / 4;
		}
	}

	/**
	 * The bounds are strict, so an edge exactly at 0 or at the view size counts as not visible;
	 * the other three checks follow the same rule.
	 */
	private boolean isWithinWidth(int rx, int mapVirtualWidth) {
		return rx > 0 && rx < mapVirtualWidth;
	}

	private boolean endsWithinWidth(int rx, int rw, int mapVirtualWidth) {
		int right = rx + rw;
		return right < mapVirtualWidth && right > 0;
	}

	private boolean isWithinHeight(int y, int mapVirtualHeight) {
		return y > 0 && y < mapVirtualHeight;
	}

	private boolean endsWithinHeight(int y, int h, int mapVirtualHeight) {
		int bottom = y + h;
		return bottom < mapVirtualHeight && bottom > 0;
	}

	private void updateStatus() {
		// GeoUtils.distanceProduct of the two corners is compared against 10000 or 1000000
		// depending on mode.
		tooFar = GeoUtils.distanceProduct(firstPoint, secondPoint) > limit();
		if (tooFar) {
			setStatus(limitMessage());
		} else {
			setStatus(StringTable.changePointsHint);
		}
	}

	private boolean isInsideMap(int rx, int ry, int rw, int rh) {
		// True only when the rectangle extends past all four view edges, that is, it covers the
		// whole view.
		return rx < 0 && ry < 0
				&& rx + rw > getVirtualWidth()
				&& ry + rh > getVirtualHeight();
	}

	private boolean isOutsideMap(int rx, int ry, int rw, int rh) {
		// True when the rectangle lies wholly beyond any single edge.
		return rx > getVirtualWidth()
				|| ry > getVirtualHeight()
				|| rx + rw < 0
				|| ry + rh < 0;
	}

	private boolean fitsInsideMap(int rx, int ry, int rw, int rh) {
		return rx > 0 && ry > 0
				&& rx + rw < getVirtualWidth()
				&& ry + rh < getVirtualHeight();
	}

	private void layoutButtons(int rx, int ry, int rw, int rh, int buttonWidth,
			int buttonHeight, int mapVirtualWidth, int mapVirtualHeight) {
		// Default: buttons centred on the view, primary above the middle and secondary below; the
		// later steps overwrite this.
		int[] buX = new int[] { mapVirtualWidth / 2 - buttonWidth / 2,
				mapVirtualWidth / 2 - buttonWidth / 2 };

		int[] buY = new int[] {
				mapVirtualHeight / 2 - buttonHeight - buttonHeight / 4,
				mapVirtualHeight / 2 + buttonHeight / 4 };

		layoutFallback(rx, ry, rw, rh, buttonWidth, buttonHeight, buX, buY);

		layoutPlacement(rx, ry, rw, rh, buttonWidth, buttonHeight, buX, buY);

		// These final cases override both axes. When the rectangle covers the view, the buttons
		// centre on the view. When it is fully visible, they centre on the rectangle. When it is
		// fully off-view, they move to negative coordinates by their own size.
		if (isInsideMap(rx, ry, rw, rh)) {
			centerHorizontal(0, mapVirtualWidth, buX, buttonWidth);
			placeVertical(0, mapVirtualHeight, buY, buttonHeight);
		} else if (fitsInsideMap(rx, ry, rw, rh)) {
			centerHorizontal(rx, rw, buX, buttonWidth);
			placeVertical(ry, rh, buY, buttonHeight);
		} else if (isOutsideMap(rx, ry, rw, rh)) {
			buY[1] = buY[0] = -buttonHeight;
			buX[1] = buX[0] = -buttonWidth;
		}

		applyButtonBounds(buX, buY);
	}

	private int limit() {
		return compact ? 10000 : 1000000;
	}

	public Coordinate getSecondPoint() {
		return secondPoint;
	}

	public Coordinate getFirstPoint() {
		return firstPoint;
	}

	@Override
	public boolean handleDrag(int x, int y) {
		// A move past the radius from the recorded tap first offers a long press to each button.
		// If neither button takes it, the pending tap is dropped, so isHit will not place a
		// corner. All paths return false.
		if (touching
				&& !MathUtil.isWithinSquaredRadius(x, y, touchX, touchY,
						orientation)) {

			if (primaryButton.onLongPress(x, y)) {
				return false;
			}

			if (secondaryButton.onLongPress(x, y)) {
				return false;
			}

			touching = false;
		}
		return false;
	}

	public void setButtonsEnabled(boolean enabled) {
		primaryButton.setEnabled(enabled);
		secondaryButton.setEnabled(enabled);
	}

	/**
	 * Stores the scale and always returns true.
	 */
	public boolean update(float scale) {
		setScale(scale);
		return true;
	}

	@Override
	public boolean pointerReleased(int x, int y) {
		// Buttons get the release first; otherwise the position is stored as a pending tap for
		// isHit. Every path returns false.
		if (primaryButton.pointerReleased(x, y)) {
			return false;
		}

		if (secondaryButton.pointerReleased(x, y)) {
			return false;
		}

		touchX = x;
		touchY = y;
		touching = true;
		return false;
	}

	@Override
	public boolean paint(CanvasGraphics g1) {
		CanvasGraphics g = applyTransform(g1);

		MapDescriptor mapDescriptor = screenInfo;

		// No corner graphics are drawn until a first corner exists, but the buttons are still
		// painted below.
		if (mapDescriptor != null && firstPoint != null && pointCount > 0) {
			// Map coordinate to view pixels: locate, subtract the view origin, then scale.
			int[] locate1 = mapDescriptor.locate(firstPoint);

			int mapViewX = getViewX();
			int mapViewY = getViewY();
			locate1[0] -= mapViewX;
			locate1[1] -= mapViewY;
			scaleCoords(locate1);

			int initialX = locate1[0];
			int firstY = locate1[1];

			int c = g.getColor();

			if (secondPoint != null && pointCount > 1) {
				int[] locate2 = mapDescriptor.locate(secondPoint);
				locate2[0] -= mapViewX;
				locate2[1] -= mapViewY;
				scaleCoords(locate2);

				int secondX = locate2[0];
				int secondY = locate2[1];

				g.setColor(0xC0000000 | DisplayController2.checkValue);

				// Taking the smaller corner and absolute spans makes the rectangle independent of
				// which corner was tapped first.
				int startX = initialX < secondX ? initialX : secondX;
				int startY = firstY < secondY ? firstY : secondY;
				int width = MathUtil.absInt(initialX - secondX);
				int height = MathUtil.absInt(firstY - secondY);

				g.setColor(0xC0E0E0E0);
				// The border is the same rectangle grown by 3 pixels on every side, painted under
				// the fill.
				g.fillRect(startX - 3, startY - 3, width + 6, height + 6);

				if (tooFar) {
					g.setColor(0x90FF0000);
				} else {
					g.setColor(fillColor);
				}

				g.fillRect(startX, startY, width, height);

				CanvasTransforms.setAntiAlias(g, true);
				g.setColor(0xC0E0E0E0);
				// Each corner gets a light 30-pixel disc with a 20-pixel dot on top.
				g.fillArc(initialX - 15, firstY - 15, 30, 30, 360, 360);
				g.fillArc(secondX - 15, secondY - 15, 30, 30, 360, 360);

				g.setColor(0x90000000 | DisplayController2.checkValue);
				g.fillArc(initialX - 10, firstY - 10, 20, 20, 360, 360);
				g.fillArc(secondX - 10, secondY - 10, 20, 20, 360, 360);

				// Buttons are laid out only when a full rectangle exists, using the secondary
				// button's size for both.
				layoutButtons(startX, startY, width, height, secondaryButton
						.getWidth(), secondaryButton.getHeight(),
						getVirtualWidth(), getVirtualHeight());
			} else {
				CanvasTransforms.setAntiAlias(g, true);
				g.setColor(0xC0E0E0E0);
				g.fillArc(initialX - 15, firstY - 15, 30, 30, 360, 360);
				g.setColor(0x90000000 | DisplayController2.checkValue);
				g.fillArc(initialX - 10, firstY - 10, 20, 20, 360, 360);
			}
			// Antialiasing is switched off and the caller's colour restored so later drawing is
			// unaffected.
			CanvasTransforms.setAntiAlias(g, false);
			g.setColor(c);
		}

		// Button drawing errors are logged and swallowed, and paint still returns true.
		try {
			primaryButton.handleKey(g);
			secondaryButton.handleKey(g);
		} catch (Exception e) {
			e.printStackTrace();
			Logger2.logErrorDetail("MapRectangle draw button error", e);
		}
		return true;
	}

	public void showPrompt() {
		setStatus(StringTable.selectFirstPoint);
	}

	@Override
	public boolean isHit(int x, int y) {
		// Buttons take priority over corner placement.
		if (primaryButton.isHit(x, y)) {
			return true;
		}

		if (secondaryButton.isHit(x, y)) {
			return true;
		}

		if (touching
				&& screenInfo != null
				&& MathUtil.isWithinSquaredRadius(x, y, touchX, touchY,
						orientation)) {

			// Maps a zoomed screen position back to view pixels. Example, screenWidth 480, x 100:
			// zoom 2 gives (240+100)/2 = 170, and zoom 4 gives (480+240+100)/4 = 205; other levels
			// keep x unchanged.
			if (zoomLevel == 2) {
				x = (screenWidth / 2 + x) / zoomLevel;
				y = (screenHeight / 2 + y) / zoomLevel;
			} else if (zoomLevel == 4) {
				x = (screenWidth + screenWidth / 2 + x)
						/ zoomLevel;
				y = (screenHeight + screenHeight / 2 + y)
						/ zoomLevel;
			}

			// Adding the view origin gives the pixel position that toPoint and locate work in.
			int cX = x + getViewX();
			int cY = y + getViewY();

			CanvasTransforms.startApp();

			// The first tap sets the first corner and the second tap the second; after that
			// pointCount stays at 2.
			if (pointCount == 0) {
				firstPoint = screenInfo.toPoint(cX, cY);
				setStatus(StringTable.selectSecondPoint);
				pointCount++;
			} else if (pointCount == 1) {
				secondPoint = screenInfo.toPoint(cX, cY);
				updateStatus();
				pointCount++;
			} else {
				// Move whichever corner is closer to the tap
				int[] locate = screenInfo.locate(firstPoint);
				int[] locate2 = screenInfo.locate(secondPoint);
				int locateX = locate[0];
				int locateY = locate[1];
				int locate2X = locate2[0];
				int locate2Y = locate2[1];

				int distTo1 = MathUtil.squaredDistance(cX, cY, locateX,
						locateY);
				int distTo2 = MathUtil.squaredDistance(cX, cY, locate2X,
						locate2Y);
				// The comparison is strict, so an exact tie moves the second corner.
				if (distTo1 < distTo2) {
					firstPoint = screenInfo.toPoint(cX, cY);
				} else {
					secondPoint = screenInfo.toPoint(cX, cY);
				}
				updateStatus();
			}

			Coordinate secondPoint2 = this.getSecondPoint();
			// The buttons become active as soon as a second corner exists.
			setButtonsEnabled(secondPoint2 != null);
			return true;
		}

		// A miss clears the pending tap, so a later isHit without a new release does nothing.
		this.touching = false;
		return false;
	}

	@Override
	public void reapplyAnchor() {

	}

	public abstract void setStatus(String message);

	protected abstract void onClear();

	protected abstract void onFirstAction();

	protected abstract void onSecondAction();

	@Override
	public boolean isAnchored() {
		return true;
	}

	@Override
	public String toString() {
		return "MapRectangle";
	}
}
