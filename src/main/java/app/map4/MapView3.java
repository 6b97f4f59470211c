/*
 * Draws a tiled map onto a canvas and moves it in response to drags, key steps and screen resizes.
 * The requested anchor in pointerX/pointerY plus the inherited offsets pick the point where
 * TileMap fills the items array. paintMap then draws those items, or a grid placeholder for a tile
 * without an image, and adds the centre line, the direction arrow toward a marker and the target
 * point. setAnchor calls run() directly; run either flags a pending route when tiles are missing
 * or calls updateView to fill them, and then reports a numeric state through dispatchState. All
 * instances share one static LoadingLock between updateView and paintMap, and the rotation code
 * from HeadingTracker.getScale decides how drag and key deltas become view offsets.
 */
package app.map4;

import app.airspace.GeoUtils;
import app.airspace.MapView;
import app.core.PropertyManager;
import app.core.Transform2D;
import app.draw.CanvasTransforms;
import app.geo.Coordinate;
import app.license2.NodeCodec;
import app.location2.HeadingTracker;
import app.sensor.SpeedEstimator;
import app.ui.BitmapImage;
import app.ui.CanvasGraphics;
import app.ui2.DisplayController2;
import app.ui2.InputTarget;
import app.util.BufferedCanvas;
import app.util.LoadingLock;
import app.util.Logger;
import app.util.Logger2;
import app.util.MathUtil;
import app.util.ContentKey;
import app.util.TextUtils2;
import device.info.DeviceInfo;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.GraphicsSurface;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.Permission;
import fendelor.apps.common.TrialTimer;
import fendelor.map.descriptor.MapDescriptor;
import fendelor.map.descriptor.MultiMap;

public class MapView3 extends MapComponent implements Runnable, Logger, PointerListener, Action {


	/**
	 * When set, paintMap draws nothing until every item has an image, and then clears the flag.
	 */
	public boolean loadPending;
	/**
	 * Makes drawDirection draw even when the mark lies inside the screen.
	 */
	private boolean markerHidden;
	/**
	 * Tile layout filled by TileMap.fillTiles in updateView; null means nothing to draw, so
	 * paintMap shows the overlay instead.
	 */
	private LayoutItem[] items;
	/**
	 * Key-scroll step that grows by 2 per call up to 32; nextFrameStep drops it back to 2 after a
	 * pause.
	 */
	private int frameStep;
	/**
	 * Marker position in map pixels; paintMap calls drawDirection only when both coordinates are
	 * above zero.
	 */
	private int markX;
	private int markY;
	/**
	 * Second endpoint, drawn only in arrow mode.
	 */
	private int destX;
	private int destY;
	/**
	 * Requested anchor; setAnchor sets it and updateView may keep the old value per axis when the
	 * new one would leave the tile bounds.
	 */
	public int pointerX;
	public int pointerY;
	private long lastTime;
	/**
	 * Set by run when canMoveTo reports missing tiles; the next run then refills under the loading
	 * lock and reports state 3.
	 */
	private boolean pendingRoute;
	/**
	 * True while updateView refills under the lock; it also stops drag panning and keeps
	 * nextFrameStep from moving lastTime.
	 */
	private boolean busy;
	/**
	 * Reentrancy guard: setAnchor only proceeds when it is false, and moveInDirection returns -1
	 * while it is true.
	 */
	private boolean updating;
	public boolean visible;
	private Coordinate targetPoint;
	private boolean pendingRedraw;
	/**
	 * Shared two-int buffer for projected points, reused by drawDirection and drawTarget on each
	 * paint.
	 */
	private int[] scratch = new int[2];
	private boolean routeEnabled = true;
	/**
	 * Off-screen image reused by renderToImage when no image is passed in; recreated whenever the
	 * requested size changes.
	 */
	private BitmapImage cacheImage = null;
	/**
	 * Row buffers for the software upscaling in drawScaled, allocated together and resized
	 * together.
	 */
	private int[] pixelBuffer = null;
	private int[] rowBuffer = null;
	/**
	 * Fed the marker distance by formatSuffix on every arrow draw; reset whenever the marker
	 * changes.
	 */
	private SpeedEstimator distanceAccumulator = new SpeedEstimator();

	/**
	 * Chooses plain line segments in drawDirection instead of the arrow polygon with its label.
	 */
	private boolean useArrow;
	/**
	 * Mirrors the "map next" property through log(); requestFinalRedraw only fires while it is
	 * set.
	 */
	private boolean nextEnabled;

	/**
	 * Last drag point; -1 means no drag is in progress, and pointerReleased resets it to that.
	 */
	private int anchorX2 = -1;
	private int anchorY2 = -1;

	public MapDescriptor.MapInfo mapData;
	/**
	 * Painted in place of the map while there are no items.
	 */
	private InputTarget overlay;

	private TileMap tileMap;



	// Precalculated transforms
	private Transform2D rotate90;

	private Transform2D rotate180;

	private Transform2D rotate270;
	/**
	 * Static, so one instance refilling tiles in updateView holds off painting in every instance.
	 */
	private static final LoadingLock loadingLock = new LoadingLock();

	/**
	 * The descriptor is stored in the inherited screenInfo, which the static refreshCurrent also
	 * reads.
	 */
	public MapView3(MapDataSource mapSource, MapDescriptor mapDescriptor, InputTarget overlay) {
		super(mapSource, mapDescriptor);
		screenInfo = mapDescriptor;
		mapData = mapDescriptor.getInfo();
		int width = screenWidth;
		int height = screenHeight;
		this.overlay = overlay;
		// With square tiles the tile buffer becomes a square of the larger screen side, so it
		// covers the screen in either orientation: a 480x800 screen gives 800x800.
		if (mapData.tileWidth == mapData.tileHeight){
			if (height > width){
				width = height;
			}
			height = width;
			edgeOffsetEnabled=true;
		} else {
			edgeOffsetEnabled = false;
		}
		// Starts at rotation code 0; loadMap later sets the code the caller passes.
		HeadingTracker.setScale(0);
		// The first flag is set when the map has tiled columns or rows; the second also needs the
		// "map blocking" property to be false.
		tileMap = new TileMap(width, height, (mapData.tiledColumns != 0 || mapData.tiledRows != 0), 
				! PropertyManager.getInstance().getBoolean("map blocking", false) && (mapData.tiledColumns != 0  || mapData.tiledRows != 0 ), mapDescriptor);
		tileMap.setListener(this);
		// In legacy mode paintMap draws tile images directly, forces rotation 0 and caps the zoom
		// at 1.
		legacyMode = tileMap.tileCount != 0;
		// The cache image is only created up front on supported devices; renderToImage creates it
		// on demand otherwise.
		if (DeviceInfo.instance.isSupported())
			cacheImage = BufferedCanvas.createImage(screenWidth, screenHeight, false);
		rotate90 = new Transform2D();
		rotate90.rotateAbout((float)Math.toRadians(90), screenWidth / 2, screenHeight / 2);
		rotate180 = new Transform2D();
		rotate180.rotateAbout((float)Math.toRadians(180), screenWidth / 2, screenHeight / 2);
		rotate270 = new Transform2D();
		rotate270.rotateAbout((float)Math.toRadians(270), screenWidth / 2, screenHeight / 2);
	}


	/**
	 * Renders a shrunk view of screen size divided by scale through renderToImage and enlarges it
	 * back to full screen.
	 */
	private void drawScaled(CanvasGraphics g, int scale) {
		BitmapImage bi = renderToImage(scale, 0, false, null, true);
		if (bi == null)
			return ;

		// A GraphicsSurface stretches the image itself; other canvases get nearest-neighbour
		// upscaling done in software.
		if (g  instanceof GraphicsSurface) {
			g.drawItem(bi, 0, 0, screenWidth, screenHeight, true);
		} else { 
			int w = (bi.getWidth());
			int wScale = (bi.getWidth() * scale);
			int h = (bi.getHeight());
			// Buffers are rebuilt when the width or the scale changes; rowBuffer is only checked
			// once pixelBuffer exists, since both are set together.
			if ((pixelBuffer == null) || (pixelBuffer.length != wScale) || (rowBuffer.length != w)) {
				rowBuffer = new int[w];
				pixelBuffer = new int[wScale];
			}

			// Each source pixel is repeated scale times in a row and each row is drawn scale
			// times: with w 240 and scale 2, row y fills 480 ints and is drawn at 2y and 2y+1.
			for (int y = 0; y < h; y++) {
				bi.getPixels(rowBuffer, 0, w, 0, y, w, 1);
				int idx = 0;
				for (int x = 0; x < w; x++) {
					int col = rowBuffer[x];
					for (int i = 0; i < scale; i++) {
						pixelBuffer[idx + i] = col;
					}
					idx += scale;
				}
				for (int i = 0; i < scale; i++) {
					g.drawPixels(pixelBuffer, 0, wScale, 0, y * scale + i, wScale, 1, false);
				}
			}
		}
	}

	
	/**
	 * Calls less than a second apart give 2, 4, 6 … up to 32; after a longer pause the step falls
	 * back to 2.
	 */
	private int nextFrameStep() {
		long l = System.currentTimeMillis();
		if (l - lastTime > 1000L) {
			frameStep = 2;
		} else if (frameStep < 32) {
			frameStep += 2;
		}
		// lastTime does not move while a refill is busy, so the pause is measured from the last
		// call made while idle.
		if (!isBusy())
			lastTime = l;
		return frameStep;
	}


	/**
	 * Feeds the distance to the estimator with a zero timestamp and returns ",h:mm" of its result
	 * when that is positive, else an empty string.
	 */
	private String formatSuffix(double sd) {

		distanceAccumulator.update(sd, 0L);
		double time = distanceAccumulator.getSpeed();
		if (time > 0) {
			return "," + TextUtils2.formatHoursMinutes(time);
		} 

		return "";

	}

	/**
	 * A non-drag call (isHit) always pans; a drag pans only while idle and after moving more than
	 * 4 pixels, since the squared distance must pass 16.
	 */
	private boolean panMap(int x, int y, boolean drag) {
		// The first point after a release becomes the anchor, so that call yields a zero delta.
		if (anchorX2 < 0) {
			anchorX2 = x;
		}
		if (anchorY2 < 0 ) {
			anchorY2 = y;
		}
		if (!drag || !updating && !busy && MathUtil.squaredDistance(anchorX2, anchorY2, x, y) > 16) {
			int offX = 0;
			int offY = 0;
			// Each move is capped at a tenth of the larger screen side, or 100 when that is 0; on
			// an 800-pixel side a 200-pixel delta becomes 80.
			int panOffset = screenHeight > screenWidth ? screenHeight / 10 : screenWidth / 10;
			if (panOffset == 0)
				panOffset = 100;

			int px = getCenterX();
			int py = getCenterY();
			int scale = HeadingTracker.getScale();
			// Translate the pointer movement according to the map rotation
			switch (scale) {
			case 0:
				offX = (x - anchorX2) * -1;
				offY = (y - anchorY2) * -1;
				break;
			case 3:
				offX = (x - anchorX2) * 1;
				offY = (y - anchorY2) * 1;
				break;
			case 5:
				offX = (y - anchorY2) * -1;
				offY = (x - anchorX2) * 1;
				break;
			case 6:
				offX = (y - anchorY2) * 1;
				offY = (x - anchorX2) * -1;
				break;
			}

			// Divides by the zoom level, so at zoom 2 a 40-pixel drag moves the map 20 pixels.
			int zl = getZoomLevel();
			offX /= zl;
			offY /= zl;
			if (offX > panOffset)
				offX = panOffset;
			else if (offX < -panOffset)
				offX = -panOffset;

			if (offY > panOffset)
				offY = panOffset;
			else if (offY < -panOffset)
				offY = -panOffset;


			px = px + offX;
			py = py + offY;
			// The anchor moves before scrolling so the next delta is measured from this point.
			anchorX2 = x;
			anchorY2 = y;
			// A failed scroll is ignored and the call still reports that it panned.
			try {
				setViewOffset(px, py);
			} catch (Exception e) {
			}
			return true;
		}
		return false;
	}


	/**
	 * Refills tiles for the requested anchor, then passes the anchor to the base class.
	 */
	private void updateView(int x, int y) {
		try {

			synchronized (this) {
				// Tiles are only filled once smoothScroll is set or x^y equals scrollKey; the
				// first match latches smoothScroll, since loadMap clears it.
				if (smoothScroll || (x ^ y) == scrollKey) {
					smoothScroll = true;
					// Each axis takes the new value only when the screen placed there stays inside
					// the tile bounds; otherwise the previous value stays.
					if (screenWidth + x < tileMap.boundWidth)
						pointerX = x;
					if (screenHeight + y < tileMap.boundHeight)
						pointerY = y;

					int reserveX = pointerX, reserveY = pointerY;
					// The edge offset is taken off x on a portrait screen and off y in landscape,
					// and the value is pinned to 0 when panStep is 0 and the offset is negative.
					if (edgeOffsetEnabled) {
						if (screenHeight > screenWidth) {
							reserveX = pointerX - edgeOffset;
							if (panStep == 0 && offsetX < 0)
								reserveX = 0;
						} else {
							reserveY = pointerY - edgeOffset;
							if (panStep == 0 && offsetY < 0)
								reserveY = 0;
						}
					}
					// A pending route with missing tiles refills under the shared lock; nulling
					// items makes fillTiles build a new array instead of reusing the old one.
					if (pendingRoute && tileMap.hasMissingAt(reserveX + offsetX, reserveY + offsetY, true)) {
						loadingLock.acquire(this);
						busy = true;
						items = null;
					}

					items = tileMap.fillTiles(reserveX + offsetX, reserveY + offsetY, items, false);
					busy = false;
				}
			}
			super.setAnchor(pointerX, pointerY);
		} catch (Exception e) {
			throw e;
		} finally {
			// busy and updating are cleared on every exit, so a failed fill does not leave
			// setAnchor refusing later calls.
			loadingLock.release(this);
			busy = false;
			updating = false;
		}
	}
	
	/**
	 * Drops the cache image and both scaling buffers together, only when a cache image exists.
	 */
	private synchronized void clearCache() {
		if (cacheImage != null) {
			cacheImage = null;
			rowBuffer = null;
			pixelBuffer = null;
		}
	}

	/**
	 * Re-shows the current static descriptor at the current anchor.
	 */
	public static void refreshCurrent() {
		MapDescriptor descriptor = screenInfo;
		showDestination(descriptor, descriptor.index, anchorX, anchorY);
	}
	
	/**
	 * The permission from TrialTimer decides whether the source is switched; only then are the
	 * tracks for the primary root and the current palette shown.
	 */
	public static void showDestination(MapView screenInfo2, int i, int anchorX2, int anchorY2) {

		Permission permission = TrialTimer.checkPermission(screenInfo2, i, anchorX2, anchorY2);
		if (app.map4.MapView.setCurrentSource(screenInfo2, permission)) {
			AppContext.getApp().getMapControl().showTracks(new ContentKey[]{NodeCodec.primaryRoot, screenInfo.getPalette()} , TrialTimer.getLicenseInfo(), permission);
		}
	}

	
	/**
	 * Draws the way from (x, y) to the marker when the marker is off screen or hidden; mark
	 * coordinates are made relative to the view origin first.
	 */
	private void drawDirection(CanvasGraphics g, int x, int y) {

		int px = markX - getViewX();
		int py = markY - getViewY();


		if (px < 0 || px > screenWidth || py < 0 || py > screenHeight || markerHidden) {
			float zl = getZoomLevel();
			if (this.useArrow) {
				g.setColor(MapSymbols.markColor);
				MapSymbols.drawSegment(g, x, y, px, py, (int) (MapSymbols.penSize / zl));
				MapSymbols.drawSegment(g, x, y, destX - getViewX(), destY - getViewY(), (int) (MapSymbols.penSize / zl));
			} else {

				// The arrow is two thirds of the distance, capped at 0.48 of the screen width
				// divided by zoom, and drawn only when longer than 100/zoom. With a width of 480
				// at zoom 1 and a marker 600 away, 400 is capped to 230.4 and the wing size p is
				// 23.04.
				float cx = px - x;
				float cy = py - y;
				double sd = Math.sqrt(cx * cx + cy * cy);
				float range = (float) (sd * 0.667f);
				float sz = (float) (0.48 * screenWidth) / zl;
				range = Math.min(sz, range);
				if (sd > 0 && range > 100f / zl) {
					float scx = cx / (float) sd;
					float scy = cy / (float) sd;
					float nx = -scy;

					float p = sz * 0.1f;
					// Arrow polygon: start, tip, wing, tip, wing, tip
					int[] pointlist = new int[12];
					pointlist[0] = x;
					pointlist[1] = y;
					scratch[0] = (int) (x + scx * range);
					scratch[1] = (int) (y + scy * range);
					pointlist[2] = scratch[0];
					pointlist[3] = scratch[1];
					pointlist[6] = scratch[0];
					pointlist[7] = scratch[1];
					pointlist[10] = scratch[0];
					pointlist[11] = scratch[1];

					// Wings sit p before the tip, one on each side along the normal (-scy, scx).
					int angle = GeoUtils.bearingDegrees(x, y, scratch[0], scratch[1]);
					float xc = (range - p);
					float h = scx * xc;
					float xp = nx * p;
					float w = xc * scy;
					float yp = p * scx;
					scratch[0] = (int) (h + xp + x);
					scratch[1] = (int) (y + (w + yp));
					pointlist[4] = scratch[0];
					pointlist[5] = scratch[1];
					scratch[0] = (int) (h - xp + x);
					scratch[1] = (int) (w - yp + y);
					pointlist[8] = scratch[0];
					pointlist[9] = scratch[1];

					MapSymbols.drawPolygon(g, pointlist, 6, MapSymbols.courseColor[0], (int) (MapSymbols.penSize / zl));


					if (screenInfo != null) {
	
						Coordinate p1 = getPositionPoint();
						MapDescriptor info = screenInfo;
						Coordinate p2 = info.toPoint(markX, markY);
						if (p1 != null && p2 != null) {


							// The distance is rounded to hundreds and then divided by 10, giving
							// one decimal of distance/1000: 12345 becomes 123, then 12.3.
							double air = p1.distanceTo(p2);
							int iD = MathUtil.roundToInt(air / 100d);
							
							int bearing = MathUtil.roundToInt(p1.bearingTo(p2));
							String time = formatSuffix (air);
							StringBuffer sb = new StringBuffer();
							
							sb.append("" + iD / 10d);
							sb.append(" ");
							sb.append(StringTable.DISTANCE_UNIT);
							sb.append(" ");
							sb.append(bearing);
							sb.append("\u00b0");

							// The time suffix is only added on devices that are not supported, and
							// formatSuffix feeds the estimator either way.
							if (!DeviceInfo.instance.isSupported())
								sb.append(time);
							StringBuffer title = new StringBuffer().append(StringTable.TARGET_LABEL).append(" ").append(sb);
							AppContext.getApp().getMapControl().showTitle(title.toString(), 1);

							float xs;
							float ys;
							// Keep the label readable when the arrow points to the left
							if (90 < angle && angle < 270 ) {
								angle += 180;
								float sx = scx * 0.1f;
								xs = nx * 0.1f + sx;
								ys = scy * 0.1f + sx;
							} else {
								float sx = scx * 0.1f;
								xs = sx - nx * 0.1f;
								ys = scy * 0.1f - sx;
							}
							// The label starts a tenth of sz from the arrow start, on the side
							// chosen above.
							scratch[0] = (int) (x + xs * sz);
							scratch[1] = (int) (y + ys * sz);

							// The text height scales with screen size and zoom: 480+800 at zoom 1
							// gives 25.
							int size = (int) ((screenWidth + screenHeight) / (zl * 50f));
							CanvasTransforms.drawText(g, sb.toString(), size, scratch[0], scratch[1], angle, 3);
						}
					}
					
				}
			}

		} 
	}

	/**
	 * Placeholder for a tile without an image: a filled frame with lines spaced at a 25th of the
	 * larger screen side; codes 5 and 6 swap width and height.
	 */
	private void drawGrid(CanvasGraphics g, LayoutItem child, int rotate) {

		int y = child.yOffset;
		int x = child.xOffset;
		int h = child.height;
		int w = child.width;
		if (rotate == 5 || rotate == 6) {
			int t = w;
			w = h;
			h = t;
		}

		drawFrame(g, x, y, w, h);
		int res = 0;
		if (screenHeight > screenWidth)
			res = screenHeight / 25;
		else
			res = screenWidth  / 25;

		int endY = y + h;
		// A line closer than half a spacing to the far edge is left out: with h 100 and spacing
		// 32, lines sit at 0, 32 and 64, and 96 is skipped.
		for (int py = y; py < endY - res / 2; py += res) {
			g.drawLine(x, py, x + w, py);
		}
		int endX = x + w;
		for (int px = x; px < endX - res / 2; px += res) {
			g.drawLine(px, y, px, endY);
		}

	}

	/**
	 * Fills the area and leaves the line colour set for the caller's lines.
	 */
	private void drawFrame(CanvasGraphics g, int x, int y, int w, int h) {
		g.setColor(0xffdddddd);
		g.fillRect(x, y, w, h);
		g.setColor(0xffb0b0b0);
	}
	/**
	 * Projects the target point only when autoAnchor is set, then shifts it by the anchor that
	 * paintMap passes in.
	 */
	private void drawTarget(CanvasGraphics g, int x, int y) {
		if (autoAnchor && targetPoint != null) {
			MapDescriptor s = screenInfo;
			if (s != null) {
				s.transform(targetPoint, scratch);
				scratch[0] -= x;
				scratch[1] -= y;
				MapSymbols.drawPoint(g, scratch[0], scratch[1]);
			}
		}
	}

	/**
	 * Retries an animated scroll up to 40 times, 50 ms apart, so about two seconds at most;
	 * checked throwables such as an interrupt come back out unchecked.
	 */
	public void animateTo(int point, int point2)  {
		try {
			for (int count = 0; count < 40 && !scrollTo(point, point2, true); count++) {
				Thread.sleep(50);
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Scrolls to the given position and optionally forces the tiles to be reloaded.
	 */
	public void moveAndRefresh(int point, int point2, boolean absoluteLocation) {
		// The refresh runs even if the scroll gave up after 40 tries.
		animateTo(point, point2);
		if (absoluteLocation)
			tileMap.forceRefresh();
	}

	/**
	 * An anchor of (0, 0) counts as no position; otherwise the screen centre is converted to a map
	 * coordinate.
	 */
	public Coordinate getPositionPoint() {
		if (anchorX == 0 && anchorY == 0)
			return null;
		
		MapDescriptor descriptor = screenInfo;
		if (descriptor != null) {
			return descriptor.toPoint(getCenterX(), getCenterY());
		}
		return null;
	}

	/**
	 * Serves as a property-change hook keyed by property name; any other name is ignored.
	 */
	@Override
	public synchronized void log(String message) {
		if (message.equals("map rotation")) {
			boolean useHeading = PropertyManager.getInstance().getInt(message) != 0;
			HeadingTracker.reserved(useHeading);
		} else	if (message.equals("map blocking")) {
			tileMap.setOfflineMode(PropertyManager.getInstance().getBoolean(message, false));
		} else	if (message.equals("map next")) {
			nextEnabled  = PropertyManager.getInstance().getBoolean(message, false);
		}
	}


	/**
	 * Draws the tiles into an image of screen size divided by scale; with an 800-pixel side and
	 * scale 2 the image side is 400 and the centring offset is 200.
	 */
	public BitmapImage renderToImage(int scale, int angle, boolean isTestImage, BitmapImage cacheRef, boolean applyRotation) {
		int rotation = HeadingTracker.getScale();
		int px = 0;
		int py = 0;

		int w = screenWidth / scale;
		int h = screenHeight / scale;

		px = (screenWidth - w) / 2; 
		py = (screenHeight - h) / 2;
		LayoutItem[] tiles = items;
		// A test render returns null while any tile is still missing.
		if (isTestImage && tiles != null && tileMap.hasMissing())
			return null;
		else {

			BitmapImage result = cacheRef;
			if (result == null) {
				if (cacheImage == null || cacheImage.getWidth() != w || cacheImage.getHeight() != h)
					cacheImage = BufferedCanvas.createImage(w, h, false);
				result = cacheImage;
			}

			CanvasGraphics g = result.getCanvas();
			int col = g.getColor();
			// The 3D transform is applied only at zoom 1.
			boolean use3D = DisplayController2.use3D && getZoomLevel() == 1;
			if (use3D) {
				CanvasTransforms.applyTransform(g);
			}

			boolean flip = false;  
			// On a GraphicsSurface without applied rotation, the surface turns by 360 minus the
			// angle itself and the tile layout uses rotation 0.
			if (!applyRotation && g instanceof GraphicsSurface) {
				if (angle != 0) {
					flip = true;
					 g.setVisible(true);
					g.setZoom(360 - angle);
					rotation = 0;
				}
			}


			if (tiles != null) {

				if (!legacyMode && (rotation != 0 || edgeOffsetEnabled))
					LayoutItem.arrange(tiles, screenWidth, screenHeight, edgeOffset, rotation, edgeOffsetEnabled);

				for (int x = 0; x < tiles.length; x++) {

					LayoutItem l = tiles[x];

					if (l != null) {
						// translate is relative, so subtracting the current origin sets the origin
						// to exactly (-px, -py) and repeating it for each tile does not add up.
						if (scale != 1 ) {
							int tcx = -px - g.getOriginX();
							int tcy = -py - g.getOriginY();

							g.translate(tcx, tcy);
						}
						BitmapImage img = l.image;
						if (img != null ) {

							// Images are drawn only in legacy mode; a tile without an image gets
							// the grid and the saved colour back.
							if (legacyMode)
								g.drawImageAligned(img, l.xOffset, l.yOffset, 0);
						} else {
							drawGrid(g, l, rotation);
							g.setColor(col);
						}

					}
				}
			}

			// A flipped surface is only hidden again, and CanvasTransforms.restoreTransform is skipped in that case
			// even if 3D was prepared.
			if (g != null && flip) {
				 g.setVisible(false);
			} else if (use3D) {
				CanvasTransforms.restoreTransform(g);
			}

			return result;
		}
	}
	
	/**
	 * Synchronized so it reads items consistently with reset and loadMap.
	 */
	public synchronized boolean hasItems() {
		return items != null;
	}

	@Override
	public boolean handleDrag(int x, int y) {
		return panMap(x, y, true);
	}
	
	/**
	 * Tells run whether tiles are missing at the requested anchor; offline mode always answers
	 * false.
	 */
	public boolean canMoveTo(int x, int y) {
		if (tileMap.offlineMode) {
			return false;
		} else {
			int reserveX = pointerX;
			int reserveY = pointerY;
			// Uses the same bounds test as updateView but pins the value to 0 whenever it does not
			// exceed the edge offset: with an offset of 40, x 30 gives 0.
			int px = screenWidth + x;
			
			int py = screenHeight + y;
			if (px < tileMap.boundWidth)
				reserveX = x;
			if (py < tileMap.boundHeight)
				reserveY = y;
			if (edgeOffsetEnabled) {
				if (screenHeight > screenWidth) {
					if (reserveX > edgeOffset)
						reserveX -= edgeOffset;
					else
						reserveX = 0;
				} else {
					if (reserveY > edgeOffset)
						reserveY -= edgeOffset;
					else
						reserveY = 0;
				}
			}

			return tileMap.hasMissingAt(reserveX + offsetX, reserveY + offsetY, false);
		}
	}

	@Override
	public boolean setAnchor(int x, int y) {
		if (!updating) {
			updating = true;
			pointerX = x;
			pointerY = y;
			run();
			return true;
		}
		return false;
	}


	/**
	 * True while no map with a known pixel size is loaded, so no position can be placed on it.
	 */
	public boolean isUnbounded() {
		return screenInfo == null || screenInfo.width <= 0 || screenInfo.height <= 0;
	}

	public boolean isBusy() {
		return busy;
	}
	
	public boolean hasPendingTiles() {
		return !tileMap.isIdle();
	}
	
	/**
	 * Steps with the accelerating frame step, so holding a key speeds up the scroll.
	 */
	public int moveByStep(int stepx, int stepy) {
		return moveInDirection(stepx, stepy, nextFrameStep());
	}

	/**
	 * Returns -1 while updating or when step is -1, 0 for an unknown direction code, and 1 after
	 * scrolling even when the scroll fails.
	 */
	public int moveInDirection(int stepx, int stepy, int step) {
		if (updating)
			return -1;
		
		if (step != -1) {
			int px, py;
			int rotation = HeadingTracker.getScale();
			px = getCenterX();
			py = getCenterY();
			int direction = stepx;
			// Map the requested direction onto the current map rotation
			switch(direction) {
			case 1:
				switch (rotation) {
				case 3: direction = 6; break;
				case 5: direction = 2; break;
				case 6: direction = 5; break;
				}
				break;
			case 2:
				switch (rotation) {
				case 3: direction = 5; break;
				case 5: direction = 6; break;
				case 6: direction = 1; break;
				}
				break;
			case 5:
				switch (rotation) {	
				case 3: direction = 2; break;
				case 5: direction = 1; break;
				case 6: direction = 6; break;
				}
				break;
			case 6:
				switch (rotation) {	
				case 3: direction = 1; break;
				case 5: direction = 5; break;
				case 6: direction = 2; break;
				}
				break;
			default:
				return 0;
			}

			switch (direction) {
			case 1: py -= step; break;
			case 5: px += step; break;
			case 2: px -= step; break;
			case 6: py += step; break;
			}

			try {

				setViewOffset(px, py);
			} catch (Exception e) {

			}

			return 1;
		}

		return -1;
	}

	/**
	 * Runs only once the pointer is positive; setAnchor may still refuse while an update is
	 * running.
	 */
	public void refreshView() {
		if (tileMap != null && pointerX > 0 && pointerY > 0) {
			tileMap.reset();
			setAnchor(pointerX , pointerY);
			dispatchState(1);
		}
	}

	@Override
	public synchronized void pointerPressed(int w, int h) {

		if (screenInfo == null || screenWidth == w && screenHeight == h)
			return;

		mapData = screenInfo.getInfo();
		int px = getCenterX();
		int py = getCenterY();

		resizeAll(w, h, screenInfo);
		if (mapData.tileWidth == mapData.tileHeight) {
			if (screenHeight > screenWidth) {
				tileMap.padX = screenHeight;
				tileMap.padY = screenHeight;
			} else {
				tileMap.padX = screenWidth;
				tileMap.padY = screenWidth;
			}
			edgeOffsetEnabled = true;
		} else {
			edgeOffsetEnabled = false;
			tileMap.padX = screenWidth;
			tileMap.padY = screenHeight;
		}
		// Non-square tiles smaller than the pad are refused: tiles of 256x200 against a pad of
		// 480x800 throw, after updating is cleared.
		if (tileMap.tileHeight != tileMap.tileWidth && (tileMap.tileHeight < tileMap.padY || tileMap.tileWidth < tileMap.padX)) {
			updating = false;
			throw new IllegalArgumentException(StringTable.TILE_SIZE_ERROR);
		}
		try {
			tileMap.resize(tileMap.padX, tileMap.padY, false);
			setViewOffset(px, py);
		} catch (Exception e) {
			Logger2.error(StringTable.MAP_ERROR, e);
		} finally {
			updating = false;
		}
	}

	@Override
	public boolean pointerReleased(int x, int y) {
		anchorX2 = -1; anchorY2 = -1;
		return true;
	}

	@Override
	public boolean handleKey(CanvasGraphics g) {
		return paintMap(g, true);
	}

	public void setMarker(int mX, int mY, boolean isHidden, boolean arrow, int dx, int dy) {
		markX = mX;
		markY = mY;
		markerHidden = isHidden;
		useArrow = arrow;
		destX = dx;
		destY = dy;

		// A new marker restarts the estimate fed by formatSuffix.
		distanceAccumulator.reset();
		
	}

	@Override
	public void execute() {
		dispatchState(1);
	}

	/**
	 * Clears the view and map but keeps the TileMap object, released, for loadMap to reuse.
	 */
	public synchronized void reset() {


		offsetX = 0; 
		offsetY = 0;


		items = null; 
		mapData = null;
		super.screenInfo = null;
		if (tileMap != null) {
			tileMap.release();
		}
		AppContext.init();
		setZoomLevel(1);

		clearCache();

	}

	/**
	 * Sets the view to the specified coordinates
	 */
	public boolean setViewOffset(int x, int y) {
		// Scrolls without animation, while animateTo asks scrollTo for an animated move.
		return scrollTo(x, y, false);
	}

	@Override
	public void finalize() throws Throwable  {
		// The cleanup only runs on supported devices.
		if (DeviceInfo.instance.isSupported()) {
			super.finalize();
			removeInstance();
			if (cacheImage != null)
				cacheImage.setHighlighted2(false);
			cacheImage = null;
			rowBuffer = null;
			pixelBuffer = null;
		}
	}

	/**
	 * Scrolls to the coordinate scaled by the map's scale factors but returns the unscaled
	 * position: at 0.5, (1000, 600) scrolls to (500, 300).
	 */
	public int[] toScreenPoint(Coordinate point) {
		if (point != null && screenInfo != null && mapData != null) {
			MapDescriptor s = screenInfo;

			int[] positionArray = s.locate(point);
			int x = (int) (positionArray[0] * mapData.scaleX);
			int y = (int) (positionArray[1] * mapData.scaleY);

			scrollTo(x, y, false);
			return positionArray;
		}
		return null;
	}

	public void clearMarker() {
		// Zero coordinates keep paintMap from calling drawDirection.
		setMarker(0, 0, false, false, 0, 0);
	}

	@Override
	public void removeInstance() {
		tileMap.release();
	}



	/**
	 * Zeichnet die Map auf den Screen; liefert false, solange noch nicht alle
	 * Kartenbilder geladen sind.
	 */
	public boolean paintMap(CanvasGraphics g, boolean showAll) {

		// When another caller holds the lock, a paint whose clip starts at y 0 is skipped and any
		// other clip paints anyway.
		if (!loadingLock.tryAcquire(g) && g.getClipY() == 0)
			return false;

		int rotation = HeadingTracker.getScale();
		int col = g.getColor();

		boolean hasItems = false;
		try {

			LayoutItem[] tiles = items;
			hasItems = tiles != null;
			int zl = getZoomLevel();
			if (hasItems) {
				if (loadPending) {
					for (int x = 0; x < tiles.length; x++) {
						LayoutItem l = tiles[x];
						if (l == null || l.image == null) {
							hasItems = false;
							break;
						}
					}
					if (hasItems)
						loadPending = false;
				}

				if (!hasItems) {
					return false;
				}
				// Legacy maps are never rotated, and the zoom cap keeps them out of drawScaled.
				if (legacyMode) {
					rotation = 0;
					if (zl > 1)
						zl = 1;
				}
				else if (rotation != 0 || edgeOffsetEnabled)
					LayoutItem.arrange(tiles, screenWidth, screenHeight, edgeOffset, rotation, edgeOffsetEnabled);

				// At zoom 1 the tiles are drawn directly and the top edge of the highest tile is
				// tracked, so a gap above it (for example 30 pixels) is filled with the frame.
				if (zl == 1) {
					int h = tiles.length;
					int minY = 0x7fffffff;
					for (int x = 0; x < h; x++) {
						LayoutItem l = tiles[x];
						if (l != null) {
							if (l.yOffset < minY)
								minY = l.yOffset;
						}


						if (l != null && l.width > 0 && l.height > 0) {
							BitmapImage img = l.image;
							if (img != null) {

								if (legacyMode) {
									if (showAll || g.overlaps(l.xOffset, l.yOffset, img.getWidth(), img.getHeight()))
										g.drawImageAligned(img, l.xOffset, l.yOffset, 0);
								} 
							} else {

								drawGrid(g, l, rotation);
								g.setColor(col);
							}
						}
					}
					
					if (minY > 0 && minY != 0x7fffffff)
						drawFrame(g, 0, 0, screenWidth, minY);
				} else {
					// Any other zoom goes through drawScaled, with the zoom level used as the
					// whole-number scale.
					drawScaled(g, zl);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			g.setColor(col);
			loadingLock.release(g);
		}

		if (hasItems) {
			// Overlays are drawn only for a clip that starts at x 0.
			if (g.getClipX() == 0) {
				int x = halfWidth;
				int y = halfHeight;


				// While panning, only y moves off centre, by the offset that the rotation code
				// selects.
				if (panStep != 0) {
					switch (rotation) {
					case 0: x = halfWidth; y = halfHeight - offsetY; break;
					case 3: x = halfWidth; y = halfHeight + offsetY; break;
					case 5: x = halfWidth; y = halfHeight - offsetX; break;
					case 6: x = halfWidth; y = halfHeight + offsetX; break;
					}
				}
								
				g.setColor(0xff0000ff);

				// An overflow in x draws a vertical line; otherwise the line is horizontal, and
				// the label sits 7 pixels right of and below the centre point.
				if (overflowX || overflowY) {

					if (overflowX) {
						g.drawLine(x, 0, x, screenHeight);
					} else {
						g.drawLine(0, y, screenWidth, y);
					}
					g.drawTextAligned("Ende", x + 7, y + 7, 20);
				}
				

				if (markX > 0 && markY > 0) {
					drawDirection(g, x, y);
				}						

			}

		} else {
			// Without items the overlay paints, with its enabled state forced on and then
			// restored; without an overlay the pad area is filled with colour 0.
			if (overlay != null) {
				boolean e = overlay.isEnabled();
				overlay.setEnabled(true);
				overlay.handleKey(g);
				overlay.setEnabled(e);
			} else {
				g.setColor(0);
				g.fillRect(0f, 0f, tileMap.padX, tileMap.padY);
			}
		}

		g.setColor(col);

		// The target point is drawn whether or not tiles exist; false is returned only by the two
		// early exits above.
		drawTarget(g, anchorX, anchorY);

		return true;
	}


	/**
	 * Lädt ein Kartenset
	 * 
	 * @param mapSet
	 *            , MapSet das geladen werden soll
	 */
	public synchronized void loadMap(MapDescriptor mapSet, int currentScale, Coordinate center) {
		// After this, updateView fills no tiles until a call whose x^y equals scrollKey.
		smoothScroll = false;
		// Reset comes first, since it nulls screenInfo and mapData, which are set again just
		// below.
		reset();
		screenInfo =  mapSet;

		mapData = mapSet.getInfo();
		// Each map dimension is at least the screen dimension.
		super.mapHeight = mapSet.height < screenHeight ? screenHeight : mapSet.height;		
		super.mapWidth = mapSet.width  < screenWidth ?  screenWidth : mapSet.width;
		
		if (mapData.tileWidth == mapData.tileHeight) {
			if (screenHeight > screenWidth) {
				tileMap.padX = screenHeight;
				tileMap.padY = screenHeight;
			} else {
				tileMap.padX = screenWidth;
				tileMap.padY = screenWidth;
			}
			edgeOffsetEnabled = true;
		} else {
			edgeOffsetEnabled = false;
			tileMap.padX = screenWidth;
			tileMap.padY = screenHeight;
		}

		HeadingTracker.setScale(currentScale);
		tileMap.setSource(mapData.tiledColumns != 0 || mapData.tiledRows != 0, 
				! PropertyManager.getInstance().getBoolean("map blocking", false) &&  (mapData.tiledColumns != 0 || mapData.tiledRows != 0) , mapSet);

		tileMap.setListener(this);
		legacyMode = tileMap.tileCount != 0; 
		
		// The centre is placed in the middle of the screen by taking half the screen size off its
		// scaled map position.
		if (center != null) {

			int pos[] = screenInfo.locate(center);
			int px = (int) (pos[0] * mapData.scaleX);
			int py = (int) (pos[1] * mapData.scaleY);
			
			super.setAnchor(px - halfWidth, py - halfHeight);
		} 
	}


	@Override
	public boolean isHit(int x, int y) {
		// Clears the guard so a tap always pans, with no movement threshold.
		updating = false;
		return panMap(x, y, false);
	}

	public void setTarget(Coordinate point) {
		targetPoint = point;
	}

	public void onTileReady(MultiMap n) {
		
	}
	



	@Override
	public String toString() {
		return "Map";
	}


	/**
	 * Only without edge offsets and under codes 5 or 6: two bands of edgeOffset width are filled,
	 * at top and bottom in portrait or left and right in landscape.
	 */
	public void drawEdges(CanvasGraphics g) {
		int rotation = HeadingTracker.getScale();
		if (!edgeOffsetEnabled && (rotation == 6 || rotation == 5)) {
			g.setColor(0xffffff);
			if (screenWidth < screenHeight) {
				g.fillRect(0f, 0f, screenWidth, edgeOffset);
				g.fillRect(0f, screenHeight - edgeOffset - 1, screenWidth, screenHeight);
			} else {
				g.fillRect(0f, 0f, edgeOffset, screenHeight);
				g.fillRect(screenWidth - edgeOffset , 0f, screenWidth, screenHeight);
			}
		}
	}


	@Override
	public void run() {
		try {
			
			// If tiles are missing, the first pass only flags the route, reports state 2 and
			// repaints; the following pass does the fill.
			if (routeEnabled && !pendingRoute && canMoveTo(pointerX, pointerY)) {
				pendingRoute = true;
				dispatchState(2);
				DisplayController2.getInstance().canvas.repaint();
			} else {
				// The fill path reports state 3 when a route was pending, else 1.
				updateView(pointerX , pointerY);
				updating = false;
				if (routeEnabled) {
					if (pendingRoute)
						dispatchState(3);
					else
						dispatchState(1);
				}
				pendingRoute = false;
			}
			// At an edge or overflow the armed redraw fires; otherwise this run arms it, so state
			// 4 needs an earlier run that armed it.
			if (routeEnabled && nextEnabled && ( overflowX || overflowY || pointerX <= 0 || pointerY <= 0))
				requestFinalRedraw();
			else 
				pendingRedraw = true;
		} catch (Exception e) {
			updating = false;
			Logger2.error(StringTable.MAP_ERROR, e);
		}
	}

	public void requestFinalRedraw() {
		// Fires at most once for each arming.
		if (pendingRedraw && nextEnabled) {
			dispatchState(4);
			pendingRedraw = false;
		}
	}

	public void runNow() {
		run();
	}

	public void dispatchState(int state) {
		throw null;
	}

	@Override
	public boolean isAnchored() {
		return true;
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The RuntimeException return type only lets callers write throw sneakyThrow(e); the
		// method itself never returns.
		throw (T) thrown;
	}
}
