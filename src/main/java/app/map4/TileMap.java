/*
 * Works out which map tiles cover a viewport at a given pixel origin, serves them from a
 * fixed-size in-memory cache, and queues missing or placeholder tiles for loading on background
 * executor threads. fillTiles lays out LayoutItems and calls tileAt, which uses the cache or loads
 * a tile synchronously; tiles still missing go to TileLoader, whose run method loads a snapshot of
 * the queue and may hand the rest to a second background pass. In offline mode the cache keeps a
 * ring of waiting items, so that put can patch a finished image into them and call the listener.
 * The constructor must run setSource first, because resize builds the cache and loader that every
 * other method uses.
 */
package app.map4;

import app.archive.HttpClient;
import app.archive.InvalidVersionException;
import app.archive.PageCache;
import app.util.ElementId;
import app.util.ImageUtils;
import app.util.Logger2;
import app.util.TaskExecutor;
import app.ui.BitmapImage;
import app.crypto3.CipherState;
import app.location2.HeadingTracker;
import app.ui2.AnimationTask;
import lombok.SneakyThrows;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.MapItemBuilder;
import fendelor.map.descriptor.MapDescriptor;

public class TileMap {

    /**
     * Static, so one monitor is shared by every TileMap; loadTile holds it only while checking the
     * cache and creating a tile task.
     */
    static Object LOCK = new Object();

	public int tileWidth, tileHeight;

	private int margin;

	private int maxColumn, maxRow;
	private String baseUrl;
	private MapDescriptor source;
	protected boolean offlineMode;
	/**
	 * Shared placeholder image: eviction and a full cache skip recycling it, while TileCache.clear
	 * recycles it and sets it to null so it is created again when needed.
	 */
	private BitmapImage blankTile;

	public TileCache cache;
	private TileLoader loader;
	/**
	 * After resize this holds the square of the tiles per side, so it is both the LayoutItem count
	 * and the loader capacity.
	 */
	protected int tileCount;

	/**
	 * fillVisibleIndices stores column numbers in rowIndices and row numbers in colIndices; -1
	 * marks an unused entry.
	 */
	public int[] rowIndices;
	public int[] colIndices;
	public int padX, padY;
	public int boundWidth, boundHeight;
	public int originX, originY;

	private boolean marginEnabled;

	/**
	 * Set to make the loader passes stop at their next tile; cleared when a pass finishes.
	 */
	private boolean stopping;

    /**
     * Passed to the tile task's load call: this one serves foreground and first-pass loads,
     * backgroundListener the second background pass.
     */
    private CipherState listener = null;
    private CipherState backgroundListener = null;

	/**
	 * Offline, only cached tiles are returned and a miss yields null; online, a miss is loaded
	 * synchronously on the calling thread.
	 */
	private BitmapImage tileAt(final int column, final int row) {
		if(offlineMode) {
			if(cache.contains(column, row))
				return cache.get(column, row);
			return null;
		}
		// While a loader pass is pending and has this tile queued, wait (up to 10 s in awaitSlot)
		// so the tile is not fetched twice.
		if(!loader.isReady() && loader.isQueued(column, row)) {
			loader.awaitSlot();
		}
		if(cache.contains(column, row))
			return cache.get(column, row);
		return loadTile(column, row, false, listener);
	}

	/**
	 * Also records the origin, like fillTiles, and scans the same tile grid that fillTiles lays
	 * out.
	 */
	private boolean hasUncachedRange(int orx, int ory) {
		originX = orx;
		originY = ory;
		// Shifting by one tile keeps origins down to minus one tile non-negative, so integer
		// division snaps to the grid; an origin of 0 with 256-px tiles lands on column 1.
		orx += tileWidth;
		ory += tileHeight;
		int tilex = orx / tileWidth * tileWidth;
		int tiley = ory / tileHeight * tileHeight;
		int mx = orx + padX;
		int my = ory + padY;
		for (int x = tilex; x < mx; x += tileWidth) {
			int column = x / tileWidth;
			for (int y = tiley; y < my; y += tileHeight) {
				int row = y / tileHeight;
				if(!cache.contains(column, row))
					return true;
			}
		}
		return false;
	}

	@SneakyThrows
	private BitmapImage loadTile(int column, int row, boolean progressive, CipherState listener) {
		MapTile task;
		synchronized (LOCK) {
			if (!cache.contains(column, row) && column > 0 && row > 0)
				task = createTileTask(source, column, row);
			else
				task = null;
		}
		if (task != null) {
			BitmapImage image = null;
			try {
				task.load(listener, progressive);
				// In a progressive pass an unfinished tile returns null and is not cached, so run
				// keeps its snapshot entry for the second pass.
				if (progressive && !task.isReady())
					return null;
				// Checks the cache again because another thread may have stored the tile while
				// this one was loading.
				synchronized (this) {
					if (!cache.contains(column, row)) {
						// Drops cached tiles too far from this one before storing it, so the cache
						// stays centred on the current area.
						cache.evictFar(column, row);
						if (task.isReady()) {
							try {
								image = task.getImage();
							} catch (Exception e) {
								if (blankTile == null)
									blankTile = createBlankTile(tileWidth, tileHeight);
								image = blankTile;
							}
						} else if (task.getLevel() == 404) {
							// A 404 level gets its own blank image rather than the shared
							// placeholder.
							image = ImageUtils.createBlankImage(tileWidth, tileHeight);
						} else if (maxColumn > 2 && maxRow > 2) {
							if (blankTile == null)
								blankTile = createBlankTile(tileWidth, tileHeight);
							image = blankTile;
						}
						// A null image is stored too, so contains then reports the tile as present
						// and it is not requested again.
						cache.put(column, row, image);
					} else {
						image = cache.get(column, row);
					}
				}
			} catch (InvalidVersionException ex) {
				// A version mismatch selects a visible map item in the app and returns null
				// instead of throwing.
				AppHost app = AppContext.getApp();
				MapItemBuilder mapItem = new MapItemBuilder(); mapItem.setVisible(true);
				app.setSelection(mapItem);
			} catch (InterruptedException e) {
				throw e;
			} catch (Exception e) {
				// Other failures are logged and rethrown; the finally block releases the task on
				// every path.
				Logger2.logErrorDetail("load Image Err", e);
				throw e;
			} finally {
				if (task != null)
					task.release();
			}
			return image;
		} else {
			return cache.get(column, row);
		}
	}

	/**
	 * Interruption is switched on only for an online map; switching it off
	 * always applies.
	 */
	private void setLoading(boolean old) {
		if (old) {
			if (source == null || !source.getOwner().isLocked())
				return;
		}
		HttpClient.interrupted = old;
	}

	protected BitmapImage createBlankTile(int tileWidth, int tileHeight) {
		return ImageUtils.createMapImage(tileWidth, tileHeight);
	}

	protected MapTile createTileTask(MapDescriptor source, int column, int row) {
		return MapTile.create(source, column, row);
	}

	/**
	 * Releasing here clears the cache and stops any running loader pass if the object is collected
	 * without release.
	 */
	@Override
	public void finalize() throws Throwable {
		super.finalize();
		release();
	}

	public void reset() {
		if (cache != null) {
			cache.clear();
		}
		if (loader != null) {
			loader.clearRequests();
		}
	}

	/**
	 * Unlike reset, this also makes a running loader pass stop and asks HttpClient to interrupt,
	 * which setLoading applies only when the source owner is locked.
	 */
	public void release() {
		if (cache != null) {
			cache.clear();
		}
		if (loader != null) {
			loader.clearRequests();
			stopping = true;
			setLoading(true);
		}
	}

	/**
	 * Returns an array of tileCount items (reusing old when its length matches), filled column by
	 * column from the snapped grid origin; slots past the last tile laid out are null.
	 */
	public LayoutItem[] fillTiles(int orx, int ory, LayoutItem[] old, boolean progress) {
		originX = orx;
		originY = ory;
		int mr = 0, mb = 0;
		// The edge offset is taken off x in portrait and off y in landscape.
		if(MapComponent.screenWidth < MapComponent.screenHeight) {
			mr = MapComponent.edgeOffset;
		} else {
			mb = MapComponent.edgeOffset;
		}
		orx += tileWidth;
		ory += tileHeight;
		int tilex = orx / tileWidth * tileWidth;
		int tiley = ory / tileHeight * tileHeight;
		int mx = orx + padX;
		int my = ory + padY;
		// Offset of the first tile from the viewport, zero or negative: origin 100 with 256-px
		// tiles gives orx 356, tilex 256 and lx -100.
		int lx = tilex - orx;
		int ly = tiley - ory;
		int index = 0;
		if(old == null || old.length != tileCount) {
			old = new LayoutItem[tileCount];
		}
		// Drops requests left from the previous layout so the loader only works on tiles of this
		// one.
		loader.clearRequests();
		int reload = 0;
		for (int x = tilex; x < mx; x += tileWidth) {
			int column = x / tileWidth;
			for (int y = tiley, py = ly; y < my; y += tileHeight, py += tileHeight) {
				// Guards the array when the pad spans more grid cells than tileCount allows.
				if(index >= tileCount) break;
				int row = y / tileHeight;
				LayoutItem item = old[index];
				if (item == null) {
					old[index] = item = new LayoutItem();
				}
				item.column = column;
				item.row = row;
				item.xOffset = lx - mr;
				item.yOffset = py - mb;
				item.width = tileWidth;
				item.height = tileHeight;
				BitmapImage tile = tileAt(column, row);
				item.image = tile;
				// A null or mutable image counts as not final: the item is remembered for patching
				// and queued, and queueTile returns 1 only for a new request.
				if(tile == null || tile.isMutable()) {
					cache.addRecent(item);
                    reload += loader.queueTile(item.column, item.row);
				}
				index ++;
			}
			lx += tileWidth;
		}
		for (int i = 0; i < tileCount; i++) {
			if(i < index) continue;
			old[i] = null;
		}
		// With nothing new queued, signalDone wakes any thread blocked in awaitSlot instead of
		// starting a pass.
		if(reload != 0)
			loader.startLoading();
		else loader.signalDone();
		return old;
	}

	/**
	 * With a tile grid (tileCount non-zero) this checks the last origin; otherwise it checks every
	 * column and row pair from fillVisibleIndices.
	 */
	public boolean hasMissing() {
		if(tileCount != 0)
			return hasUncachedRange(originX, originY);
		for (int i = 0; i < rowIndices.length; i++) {
			int row = rowIndices[i];
			if(row != -1) {
				for (int j = 0; j < colIndices.length; j++) {
					int column = colIndices[j];
					if (column != -1) {
						if(!cache.contains(row, column))
							return true;
					}
				}
			}
		}
		return false;

	}

	/**
	 * Offline maps never report missing tiles. The index-based paths below run only when tileCount
	 * is zero.
	 */
	public boolean hasMissingAt(int ox, int oy, boolean flag) {
		if(offlineMode) return false;
		if(tileCount != 0)
			return hasUncachedRange(ox, oy);
		int orx = ox + tileWidth;
		int ory = oy + tileHeight;
		if(flag) {
			fillVisibleIndices(orx, ory, 0);
			return hasMissing();
		}
		int column = orx / tileWidth;
		int row = ory / tileHeight;
		if(orx < 0 || ory < 0 || orx >= boundWidth || ory >= boundHeight ) {
			return false;
		}
		// Neighbours are needed when the pad crosses the tile edge: 256-px tiles, orx 300 and padX
		// 300 give 44 + 300 = 344 > 256, so the column to the right is checked if it is within
		// maxColumn.
		int mx = orx % tileWidth + padX;
		int my = ory % tileHeight + padY;
		boolean right = mx > tileWidth && column < maxColumn;
		boolean bottom = my > tileHeight && row < maxRow;
		if(!cache.contains(column, row)) {
			return true;
		}
		if(right && !cache.contains(column + 1, row))
			return true;
		if(bottom && !cache.contains(column, row + 1))
			return true;
		if(right && bottom && !cache.contains(column + 1, row + 1))
			return true;
		return false;
	}

	/**
	 * Collects the distinct columns and rows under the rectangle from the origin to origin plus
	 * pad, widened by margin on each side.
	 */
	private void fillVisibleIndices(int ox, int oy, int margin) {
		int orx = ox + padX;
		int ory = oy + padY;
		int denX = tileWidth / 4;
		int denY = tileHeight / 4;
		int dx = 0, dy = 0;
		if(padX == padY) {
			// square viewport: trim the edge offset from the axis that matches the heading scale
			int scale = HeadingTracker.getScale();
			boolean hor = scale == 0 || scale == 3;
			boolean narrow = MapComponent.screenWidth < MapComponent.screenHeight;
			if(narrow && hor || !narrow && !hor) {
				dx = MapComponent.edgeOffset;
				ox += dx;
				orx -= dx;
			} else {
				dy = MapComponent.edgeOffset;
				oy += dy;
				ory -= dy;
			}
		}
		int sx = ox - margin, mx = orx + margin;
		int sy = oy - margin, my = ory + margin;
		for (int i = 0; i < rowIndices.length; i++)  {
			rowIndices[i] = -1;
			colIndices[i] = -1;
		}
		int minIndex = 0;
		int minColumn = -1;
		// Samples every quarter tile and records a column only when it changes, so each column
		// covered appears once in order.
		for (int i = sx; i < mx; i += denX) {
			int column = i / tileWidth;
			if(column != minColumn) {
				rowIndices[minIndex] = column;
				minIndex++;
			}
			minColumn = column;
		}
		// The end point is added because the sampling loop stops before reaching it.
		int column = mx / tileWidth;
		if(column != minColumn) {
			rowIndices[minIndex] = column;
		}
		minIndex = 0;
		int minRow = -1;
		for (int i = sy; i < my; i += denY) {
			int row = i / tileHeight;
			if(row != minRow) {
				colIndices[minIndex] = row;
				minIndex++;
			}
			minRow = row;
		}
		int row = my / tileHeight;
		if(row != minRow) {
			colIndices[minIndex] = row;
		}
	}

	/**
	 * Installs a map source: reads tile size and grid size, derives baseUrl, resets cached tiles
	 * and requests, stops or resumes loading, and resizes the cache for the current pads.
	 */
	void setSource(boolean flag, boolean offline, MapDescriptor source) {
		if(offline) blankTile = null;
		this.offlineMode = offline;
		this.marginEnabled = flag;
		MapDescriptor.MapInfo info = source.getInfo();
		String mapName = info.prefix;
		String displayName = source.getDisplayName(true);
		int maxLevel = info.tiledDelimiter;
		int tileWidth = info.tileWidth;
		int tileHeight = info.tileHeight;
		// Two extra columns and rows allow for the border column 0 and row 0 that the one-tile
		// shift in the layout code produces.
		int tm = info.tiledColumns + 2;
		int mr = info.tiledRows + 2;
		// A change in tile size forces resize to rebuild the cache and index arrays even if
		// tileCount is large enough.
		boolean flush = this.tileHeight != tileHeight || this.tileWidth != tileWidth;
		this.tileHeight = tileHeight;
		this.tileWidth = tileWidth;
		synchronized (loader != null ? loader : new Object()) {
            reset();
            // baseUrl is the display name without its version suffix, or cut before ".bk" if it
            // has none, and always ends with "/".
            String stripped = PageCache.removeVersionSuffix(displayName);
			if (stripped != null)
				baseUrl = stripped;
			else if (displayName.indexOf(".bk") != -1)
				baseUrl = displayName.substring(0, displayName.indexOf(".bk"));
			else if (displayName.indexOf(".pk") != -1)
				baseUrl = displayName;
			else baseUrl = displayName;
			baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
			String fileName = displayName.endsWith("_") ? mapName : mapName + "_";
			int localVer = source.getInfo().version;
			blankTile = null;
            AppContext.init();
			this.maxColumn = tm;
			this.maxRow = mr;
			// A pass still running is told to stop and its downloads interrupted; otherwise both
			// flags are cleared so the next pass can run.
			if (this.loader != null && this.loader.running) {
                stopping = true;
				setLoading(true);
			} else {
                stopping = false;
				setLoading(false);
			}
			this.source = source;
			resize(padX, padY, flush);
            // The listeners are fetched from the first source only and kept across later setSource
            // calls.
            if(listener == null) {
                listener = this.source.getSourceInfo();
            }
            if(backgroundListener == null) {
                backgroundListener = this.source.getSourceInfo();
            }
        }
	}

	/**
	 * Only square tiles are supported. Tiles per side are the larger pad divided by the tile size
	 * rounded up, plus one.
	 */
	public void resize(int padX, int padY, boolean flush) {
		this.padX = padX;
		this.padY = padY;
		// Kept so a rebuilt cache keeps the listener of the one it replaces.
		Action listener = cache != null ? cache.listener : null;
		if(tileHeight != tileWidth) throw new IllegalArgumentException(StringTable.mapDisplayUnsupported);
		// For example padX 500, padY 300 and 256-px tiles: 500 / 256 = 1, the remainder adds 1 and
		// the final step adds 1, so ltc is 3, the cache has 16 slots with span 3, and tileCount
		// becomes 9.
		int maxPad = padY > padX ? padY : padX;
		int diffY = maxPad % tileHeight;
		int ltc = maxPad / tileHeight;
		if(diffY != 0)
			ltc += 1;
		ltc += 1;
		int dx = MapComponent.screenWidth % tileWidth;
		int nx = MapComponent.screenWidth / tileWidth;
		int dy = MapComponent.screenHeight % tileHeight;
		int ny = MapComponent.screenHeight / tileHeight;
		// A rebuild discards every cached tile; the loader is replaced only when its capacity
		// differs from the new tileCount.
		if (tileCount < ltc * ltc || flush) {
			tileCount = ltc;
			colIndices = new int[tileCount + 1];
			rowIndices = new int[tileCount + 1];
			cache = new TileCache((tileCount + 1) * (tileCount + 1), tileCount, tileCount);
			cache.listener = listener;
			tileCount = tileCount * tileCount;
			if(loader == null || loader.capacity() != tileCount)
				loader = new TileLoader(tileCount);
		}
		if(loader != null) {
			loader.setRedrawAfter(source.isUsable());
		}
		if(marginEnabled) {
			// Margin is half the gap between the pad and one or two tiles, limited by both axes:
			// 256-px tiles, padY 300 and padX 500 give 106 and 6, so (106 + 6) / 3 = 37 is clamped
			// to 6.
			int ph = ((tileHeight > padY ? tileHeight : tileHeight * 2) - padY) / 2;
			int pw = ((tileWidth > padX ? tileWidth : tileWidth * 2) - padX) / 2;
			int mpg = (ph + pw) / 3;
			if(mpg > ph) mpg = ph;
			if(mpg > pw) mpg = pw;
			this.margin = mpg;
		}
		int w = source.width;
		int h = source.height;

		// A map at least as wide as the pad gets one tile of room on each side; a smaller one is
		// bounded by the pad.
		this.boundWidth = w >= padX ? w + 2 * tileWidth : padX;
		this.boundHeight = h >= padY ? h + 2 * tileHeight : padY;

		cache.enableRecent(offlineMode);
	}

	public boolean isIdle() {
		return maxColumn == 0 && maxRow == 0;
	}

	/**
	 * Returns the previous mode; switching recreates the recent ring, so items waiting in it are
	 * forgotten.
	 */
	public boolean setOfflineMode(boolean offline) {
		boolean old = this.offlineMode;
		this.offlineMode = offline;
		this.cache.enableRecent(this.offlineMode);
		return old;
	}

	public void setListener(Action listener) {
		this.cache.listener = listener;
	}

	/**
	 * While the loader monitor is held in pauseBriefly (up to 2 s), put will not call the listener
	 * for matched items because dirty is set.
	 */
	public void forceRefresh() {
		cache.dirty = true;
		loader.pauseBriefly();
		cache.dirty = false;
	}

	/**
	 * Fixed-size tile store searched linearly; every method is synchronized on the cache.
	 */
	public class TileCache {
		
		/**
		 * Each slot holds column, row and an insertion sequence number; -1 marks a free slot.
		 */
		private final int[][] slots;
		private final BitmapImage[] tiles;
		private int spanY;
		private int spanX;
		private int insertCount;
        private LayoutItem[] recent;
        private int writeIndex;
        public Action listener;
        boolean dirty;

		public TileCache(int size, int x, int y) {
			this.slots = new int[size][3];
			this.tiles = new BitmapImage[size];
			this.spanX = x;
			this.spanY = y;
			for (int i = 0; i < slots.length; i++) {
				slots[i][0] = -1;
				slots[i][1] = -1;
				slots[i][2] = -1;
			}
		}

		/**
		 * An existing entry is kept, never replaced. A new tile takes the last free slot found,
		 * fills every waiting recent item at the same position, and calls the listener at most
		 * once per put.
		 */
		public synchronized void put(int column, int row, BitmapImage image) {
			int minIndex = -1;
			for (int i = 0; i < slots.length; i++) {
				if (slots[i][0] == column && slots[i][1] == row) {
					return;
				} else if (slots[i][0] == -1) {
					minIndex = i;
				}
			}
			if(minIndex != -1) {
				slots[minIndex][0] = column;
				slots[minIndex][1] = row;
				slots[minIndex][2] = insertCount++;
				tiles[minIndex] = image;
				if(recent != null ) {
					for (int i = 0; i < recent.length; i++) {
						if(recent[i] != null
						&& recent[i].column == column
						&& recent[i].row == row) {
							recent[i].image = image;
							recent[i] = null;
							if(!dirty) {
								if(listener != null)
									listener.execute();
								dirty = true;
							}
						}
					}
					dirty = false;
				}
			} else {
				// With no free slot the whole cache is emptied and its images recycled, except the
				// shared placeholder, and the put is retried on the now empty cache.
				for (int i = 0; i < slots.length; i++) {
					slots[i][0] = -1;
					slots[i][1] = -1;
					slots[i][2] = -1;
					if(tiles[i] != null && tiles[i] != blankTile)
						tiles[i].recycleNow();
					tiles[i] = null;
				}
				put(column, row, image);
			}
		}

		public synchronized void addRecent(LayoutItem item) {
			if(recent != null) {
				recent[writeIndex % recent.length] = item;
				writeIndex++;
			}
		}

		/**
		 * Recycles every cached image and the shared placeholder; blankTile is set to null after
		 * the first recycle, so it is recycled only once.
		 */
		public synchronized void clear() {
			dirty = false;
			for (int i = 0; i < slots.length; i++) {
				slots[i][0] = -1;
				slots[i][1] = -1;
				slots[i][2] = -1;
				if(tiles[i] != null)
					tiles[i].recycleNow();
                if(blankTile != null)
                    blankTile.recycleNow();
                blankTile = null;
				tiles[i] = null;
			}
		}

		public synchronized boolean contains(int column, int row) {
			for (int i = 0; i < slots.length; i++) {
				if (slots[i][0] == column && slots[i][1] == row)
					return true;
			}
			return false;
		}

		public synchronized BitmapImage get(int column, int row) {
			for (int i = 0; i < slots.length; i++) {
				if (slots[i][0] == column && slots[i][1] == row)
					return tiles[i];
			}
			return null;
		}

		/**
		 * Removes tiles whose column or row differs by span or more: with span 3 around column 5,
		 * columns 3 to 7 stay. Returns whether any tile was removed.
		 */
		public synchronized boolean evictFar(int column, int row) {
			boolean old = false;
			for (int i = 0; i < slots.length; i++) {
				if (slots[i][0] == -1) continue;
				if (slots[i][0] >= column + spanX 
				|| slots[i][0] <= column - spanX
				|| slots[i][1] >= row + spanY
				|| slots[i][1] <= row - spanY) {
					slots[i][0] = -1;
					slots[i][1] = -1;
					if(tiles[i] != null && tiles[i] != blankTile)
						tiles[i].recycleNow();
					tiles[i] = null;
					old = true;
				}
			}
			return old;
		}

		/**
		 * The ring exists only offline, sized to the cache; online, addRecent does nothing and put
		 * patches no items.
		 */
		public synchronized void enableRecent(boolean offline) {
			this.recent = offline ? new LayoutItem[tiles.length] : null;
		}
	}

	/**
	 * The pads are stored first because setSource passes them on to resize.
	 */
	public TileMap(int padX, int padY, boolean flag, boolean offline, MapDescriptor source) {
		this.padX = padX;
		this.padY = padY;
		this.marginEnabled = flag;
		this.setSource(flag, offline, source);
	}

	/**
	 * Loads queued tiles on the executor: startLoading sets pending and submits run, and threads
	 * in awaitSlot wait until signalDone or a timeout clears pending.
	 */
	public class TileLoader implements Runnable {

		private int[][] requests;
		private int[][] snapshot;
		private int[][] snapshotCopy;
		private boolean pending;
		private int waiters;
		private Runnable callback;
		private int curRow;
		private int curCol;
		private int failCount;
		private boolean redrawAfter;
		public boolean running;
		private int timeoutCount;

		TileLoader(int capacity) {
			stopping = false;
			requests = new int[capacity][2];
			snapshot = new int[requests.length][2];
			snapshotCopy = new int[requests.length][2];
			clearRequests();
		}

		/**
		 * Returns 1 when a request is added and 0 when it is already queued. A full queue waits up
		 * to a second for the monitor and retries, raising timeoutCount each time, so the check at
		 * the top throws once it passes 60.
		 */
		private synchronized int queueTile(int column, int row) {
			if(timeoutCount > 60) {
				throw new IllegalArgumentException("load timeout");
			}
			int minIndex = -1;
			for (int i = 0; i < requests.length; i++) {
				if (requests[i][0] == column && requests[i][1] == row) {
					timeoutCount = 0;
					return 0;
				} else if (requests[i][0] == -1) {
					minIndex = i;
				}
			}
			if(minIndex != -1) {
				requests[minIndex][0] = column;
				requests[minIndex][1] = row;
			} else {
				try {
					wait(1000);
				} catch (Exception ignore) {}
				if(failCount < 10) {
					timeoutCount ++;
					queueTile(column, row);
				} else failCount ++;
			}
			timeoutCount = 0;
			return 1;
		}

		/**
		 * Blocks up to 10 s for signalDone, then clears pending even on timeout, so callers go on
		 * to load the tile themselves.
		 */
		private synchronized void awaitSlot() {
			if (pending) {
				long time = System.currentTimeMillis();
				try {
					waiters++;
					wait(10000);
					pending = false;
				} catch (InterruptedException ignore) {} finally {
					waiters--;
				}
			}
		}

		public synchronized void clearRequests() {
			for (int i = 0; i < requests.length; i++) {
				requests[i][0] = -1;
				requests[i][1] = -1;
			}
			failCount = 0;
			timeoutCount = 0;
		}

		public boolean isQueued(int column, int row) {
			int numReqs = requests.length;
	        for(int i = 0; i < numReqs; i++)
	            if(requests[i][0] == column && requests[i][1] == row)
	                return true;
			return false;
		}

		public synchronized boolean isReady() {
			return !pending;
		}

		/**
		 * Woken waiters clear pending themselves in awaitSlot, so it is cleared here only when
		 * nobody is waiting.
		 */
		public void signalDone() {
			synchronized (this) {
				if(waiters > 0)
					notifyAll();
				if(waiters == 0)
					pending = false;
			}
		}

		public void setRedrawAfter(boolean flag) {
			this.redrawAfter = flag;
		}

		public int capacity() {
			return requests.length;
		}

		/**
		 * Interrupts the current download only if its tile is not in the new queue, then hands
		 * this loader to the sync executor thread.
		 */
		public synchronized void startLoading() {
			AnimationTask.now();
			if(!isQueued(curRow, curCol)) {
				setLoading(true);
			}
			pending = true;
			failCount = 0;
			timeoutCount = 0;
			TaskExecutor.submit(this, ElementId.SYNC_THREAD, 0, false, 2);
		}

		public void run() {
			running = true;
			// Copies the queue under the monitor so fillTiles can change it while the pass loads;
			// entries loaded here are marked -1.
			synchronized (this) {
				for (int i = 0; i < snapshot.length; i++) {
					System.arraycopy(requests[i], 0, snapshot[i], 0, snapshot[i].length);
				}
			}
			for (int i = 0; i < snapshot.length; i++) {
				try {
					if(snapshot[i][0] != -1) {
						curRow = snapshot[i][0];
						curCol = snapshot[i][1];
						if(stopping) break;
						if(loadTile(curRow, curCol, true, listener) != null) {
							snapshot[i][0] = -1;
							curRow = -1;
						}
					}
				} catch(Exception e) {
					Logger2.logErrorDetail(StringTable.errLoadImage, e);
				}
			}
			// When the source is usable, entries the progressive pass left unfinished are loaded
			// fully by a reused callback on the image thread, and that callback clears stopping
			// and running when done.
			if(redrawAfter)  {
				if(callback == null) {
					callback = new Runnable() {
						public void run() {
							synchronized (this) {
								for (int i = 0; i < snapshot.length; i++) {
									System.arraycopy(snapshot[i], 0, snapshotCopy[i], 0, snapshotCopy[i].length);
								}
							}
							for (int i = 0; i < snapshot.length; i++) {
								try {
									if(snapshot[i][0] == -1) continue;
									curRow = snapshotCopy[i][0];
									curCol = snapshotCopy[i][1];
									if(stopping) break;
									loadTile(curRow, curCol, false, backgroundListener);
								} catch(Exception e) {
									if(e instanceof InterruptedException) break;
									Logger2.logErrorDetail(StringTable.errLoadImage, e);
								}
							}
							stopping = false;
							running = false;
							signalDone();
						}
					};
				}
				TaskExecutor.submit(callback, ElementId.IMAGE_THREAD, 0, false, 2);
			} else {
				stopping = false;
				running = false;
			}
			// Called after the first pass in both cases, so waiters wake without waiting for the
			// background pass.
			signalDone();
		}

		/**
		 * Waits up to 2 s or until signalDone notifies, then clears pending; an interrupt is
		 * ignored.
		 */
		public synchronized void pauseBriefly() {
			try {
				waiters++;
				wait(2000); pending = false;
			} catch (InterruptedException ignore) {
			} finally {
				waiters--;
			}
		}

	}

}
