/*
 * Works out which map tiles a track passes over and fetches the missing ones through the page
 * cache, next to static helpers that read the offline map list, check whether a map may be
 * downloaded and schedule the download. startMapDownload checks network, map and track, then tests
 * sampled track points for a missing tile before queueing a MapDownloader task. The task's init
 * calls downloadAll, which runs collectTiles over each layer view into one Hashtable keyed by tile
 * URL, so each tile is fetched once. The static cancelled flag stops that loop between tiles.
 */
package app.map4;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import app.archive.FileOperation;
import app.archive.HttpStatusException;
import app.archive.PageCache;
import app.geo.Coordinate;
import app.license.LicenseInfo;
import app.track.Track;
import app.track.TrackPoint;
import app.util.ElementId;
import app.util.Logger2;
import app.util.ObjectList;
import app.util.PropertyMap2;
import app.util.Task;
import app.util.TaskExecutor;
import app.util.TextUtils2;
import app.core.Listener;
import app.core.ThreadLight;
import app.ui2.Alerts;
import app.ui2.DisplayController2;
import app.license2.LicenseManager;
import app.license2.NodeCodec;
import app.license2.TreeNode;
import app.location2.ReferencePoint;
import app.location2.ReferenceTriangle;
import shared.onyx.lang.StringTable;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.ProgressToast;
import app.ui.WidgetContract;
import fendelor.apps.common.AppContext;
import fendelor.map.descriptor.MapDescriptor;
import fendelor.map.descriptor.MapDescriptor2;
import fendelor.map.descriptor.MultiMap;

public class MapDownloader extends Task {
	
	private String baseKey;
	private MapDescriptor.MapInfo mapParams;
	private MultiMap mapLayer;
	private Track track;
	/**
	 * Column and row of the most recently added tile. addTile skips an immediate repeat of it, and
	 * addTilesAlongLine skips a segment whose end still lies in it. Both start at 0 and carry over
	 * between layers within one downloadAll.
	 */
	private int lastX;
	private int lastY;
	private ThreadLight pendingCallback;
	/**
	 * Raised while startMapDownload has a download scheduled, so a second call schedules nothing.
	 * It is cleared once the delayed runnable has started or offered the task, not when the
	 * download ends.
	 */
	static boolean isDownloading = false;

	/** Set by the download menu's cancel: the running download stops before its next tile. */
	private static volatile boolean cancelled;

	public MapDownloader(MultiMap mapLayer, Track track) {
		this.mapLayer = mapLayer;
		this.track = track;
		// Each new downloader clears a cancel left over from an earlier download.
		cancelled = false;
	}

	public static void cancel() {
		cancelled = true;
	}
	
	/**
	 * mapTypes is a bit mask: bit 1 reads the plain maps and bit 2 the height maps, both in that
	 * order for 3. Returns null rather than an empty array when no entry is found.
	 */
	public static MapEntry[] loadMapList(int mapTypes) throws Exception {
		
		PageCache cache = PageCache.getInstance();
		PropertyMap2 properties = cache.getProperties(false);
		if (properties == null)
			throw new Exception("Einstellungen konnten nicht geladen werden (getMapNames)!");

		Vector vector = new Vector();
		if ((mapTypes & 1) != 0)
			readMapEntries(properties, false, vector);
		if ((mapTypes & 2) != 0)
			readMapEntries(properties, true, vector);
		
		int size = vector.size();
		if (size > 0) {
			MapEntry[] result = new MapEntry[vector.size()];
			for (int i = 0; i < size; i++)
				result[i] = (MapEntry) vector.elementAt(i);
			return result;
		}
		return null;
	}

	/**
	 * Reads entries numbered from 0 until the first missing name, at most 100. Height maps use
	 * prefixed keys such as height_map_name3 and height_map_refsection3_0.
	 */
	private static void readMapEntries(PropertyMap2 properties, boolean isHeightMap, Vector vector) throws Exception {

		String prefix = isHeightMap ? "height_" : "";
        // Scratch buffer reused for every map, so the sections found are copied into an array of
        // exact size before the entry is built. At most 20 sections are read per map.
        ReferenceTriangle[] refSections = new ReferenceTriangle[20];
		for (int i = 0; i < 100; i++) {
			String key = prefix + "map_name" + i;
			String mapName = (String) properties.get(key);
			if (mapName == null)
				break;
			int mapVersion = properties.getInt(prefix + "map_version" + i);
			int count = 0;
			for (; count < refSections.length; count++) {
				String encoded = properties.getString(prefix + "map_refsection" + i + "_" + count);
				// An empty string ends a map's section list.
				if (encoded.length() == 0)
					break;
				refSections[count] = new ReferenceTriangle(encoded);
			}
			ReferenceTriangle[] usedSections;
			if (count > 0) {
				usedSections = new ReferenceTriangle[count];
				System.arraycopy(refSections, 0, usedSections, 0, count);
			}
			else
				usedSections = null;
			
			MapEntry entry = new MapEntry(mapName, usedSections, mapVersion);
			vector.addElement(entry);
		}
	}

	/**
	 * Decodes the licences in the first descriptor's palette bytes and resolves only the first
	 * one's key to a tree root. If decoding fails the root stays null and isContentLicensed
	 * decides on null.
	 */
	private static boolean hasLicense(MultiMap layer) {
		
		TreeNode linkedRoot = null;
		try {
			LicenseInfo[] licenses = LicenseManager.getInstance().decode(layer.getDescriptor(0).getPalette().bytes);
            if (licenses != null && licenses.length > 0)
                linkedRoot = LicenseManager.getInstance().resolve(licenses[0].getKeyBytes());
		} catch (Exception e) {
			Logger2.logErrorDetail("findLicenseMulti failed", e);
		}
		
        return LicenseManager.getInstance().isContentLicensed(linkedRoot);
	}

	public static boolean isOnline() {
		return PageCache.getInstance().isCached();
	}
	
	public static void startDownload(WidgetContract target, final Listener listener) {
		
		final ActionListener choiceListener = new ActionListener() {
			@Override
			public void onItemAction(ActionLabel activity, final WidgetContract target) {
				
				if (activity == Alerts.cancelCommand) {
					final ProgressToast ticker = new ProgressToast(StringTable.loadOnlineMaps + "...");
					if (target != null)
						target.setTicker(ticker);

					TaskExecutor.executeOn(new Task() {
						MapDescriptor2[] maps = null;
						@Override
						public void init() {
							StringBuffer badMaps = new StringBuffer();
							// Descriptors that fail to load are named in badMaps and become the
							// task error. complete then logs that error instead of handing the
							// list to the listener.
							maps = MultiMap.listMapsSorted(39, badMaps);
							if (badMaps.length() > 0)
								error = new Exception(StringTable.faultyMapdescriptors + " " + badMaps.toString());
						}

						@Override
						public void complete() {
							if (target != null)
								target.setTicker(null);
							if (error == null) {
								if (maps != null && maps.length > 0) {
									if (listener != null)
										listener.accept(maps);
								}
							}
							else
								Logger2.error("Verbindungsfehler", error);
						}
					}, ElementId.LOW_PRIORITY);
				}
				else {
					DisplayController2.getScreen().setCurrent(DisplayController2.getInstance().canvas);
				}
			}
		};
		// The listener is invoked directly with the cancel command, so the map listing starts at
		// once with no target to show the ticker.
		choiceListener.onItemAction(Alerts.cancelCommand, null);
	}
	
	/**
	 * Loads the atlas manifest under the maps directory, then each listed map's map.mf through the
	 * page cache, stopping at the first missing mapName entry or after 100. If any load fails, the
	 * atlas file is deleted (a failing delete is ignored) and the original exception is passed on.
	 */
	public static void deleteMapFiles(String baseDirectory) {
		
		String mapPrefix = getMapsDirectory() + "/" + baseDirectory;
		String atlasName = mapPrefix + "/atlas.mf";
		PageCache pageCache = PageCache.getInstance();
		try {
			byte[] atlas = pageCache.loadRefresh(atlasName);
			if (atlas != null) {
				PropertyMap2 atlas2 = new PropertyMap2();
				atlas2.load(new ByteArrayInputStream(atlas));
				int entry = 0;
				for (; entry < 100; entry++) {
					String mapName = (String) atlas2.get("mapName" + entry);
					if (mapName == null) {
						break;
					}
					pageCache.load(mapPrefix + "/" + mapName + "/map.mf");
				}
			}
		} catch (Exception e) {
			try {
				FileOperation.delete(atlasName);
			} catch (Exception e2) {
				// ignore
			}
			throw e;
		}
	}

	/**
	 * Records one tile keyed by URL, with its id as value; a null id is stored as an empty string
	 * because Hashtable rejects null values. Tiles with a negative column or row are skipped, and
	 * lastX/lastY move only when a new URL is added.
	 */
	private void addTile(int x, int y, Hashtable tiles) {
		
		if (x != lastX || y != lastY) {
			if (x >= 0 && y >= 0) {
				String url = mapParams.getTileUrl(baseKey, x, y);
				String id = mapParams.getTileId(x, y);
				if (id == null)
					id = "";
				if (!tiles.containsKey(url)) {
					tiles.put(url, id);
					lastX = x;
					lastY = y;
				}
			}
		}
	}

	/**
	 * Adds the tile under the pixel plus those found by shifting it by offset and by twice offset
	 * in each direction. With 256-pixel tiles, offset 128 and xPixel 300: the centre column is 1,
	 * the first shifts give columns 1 and 0, the second 2 and 0. Integer division truncates toward
	 * zero, so pixels just left of 0 still land in column 0.
	 */
	private void addTilesAround(int xPixel, int yPixel,
								int tileWidth, int tileHeight,
								int offset, Hashtable tiles) {
		
		int xc = xPixel / tileWidth; // center-tile
		int yc = yPixel / tileHeight;
		addTile(xc, yc, tiles);
		
		for (int count = 1; count <= 2; count++) {
			int offset2 = count * offset;
			
			int xo = (xPixel + offset2) / tileWidth; // offset in x-Richtung
			int yo = (yPixel + offset2) / tileHeight; // offset in y-Richtung
			addTile(xo, yo, tiles);

			int yu = (yPixel - offset2) / tileHeight; // offset in minus-y-Richtung
			addTile(xo, yu, tiles);

			int xu = (xPixel - offset2) / tileWidth; // offset in minus-x-Richtung
			addTile(xu, yo, tiles);
			addTile(xu, yu, tiles);
			addTile(xc, yo, tiles);
			addTile(xo, yc, tiles);
			addTile(xu, yc, tiles);
			addTile(xc, yu, tiles);
		}
	}

	/**
	 * Nothing is added while the current tile equals the last one added. Otherwise the area around
	 * the current point is added. For segments longer than about 31 pixels (squared length over
	 * 1000), points are also sampled every offset+1 pixels along the longer axis, starting from
	 * the end with the smaller coordinate on that axis.
	 */
	private void addTilesAlongLine(int lastXPixel, int lastYPixel,
								   int xPixel, int yPixel, Hashtable tiles) {
		
		float deltaX = lastXPixel - xPixel;
		float deltaY = lastYPixel - yPixel;
		
		MapDescriptor.MapInfo mapInfo = mapParams;
		int tileWidth = mapInfo.tileWidth;
		int tileHeight = mapInfo.tileHeight;
		
		int deltaX2 = (int)(deltaX * deltaX);
		int deltaY2 = (int)(deltaY * deltaY);

		int xc = xPixel / tileWidth;
		int yc = yPixel / tileHeight;
		int offset = tileWidth / 2;
		if (xc != lastX || yc != lastY) {
			addTilesAround(xPixel, yPixel, tileWidth, tileHeight, offset, tiles);
			if (deltaX2 + deltaY2 > 1000) {
				boolean xIsR = deltaX2 > deltaY2;
				// Slope of the shorter axis over the longer, taken before the deltas are made
				// positive; the sign is the same from either end. From (0,0) to (512,256) with
				// 256-pixel tiles the slope is 0.5 and samples fall at x 0, 129, 258 and 387.
				float stepWidth = xIsR ? deltaY / deltaX : deltaX / deltaY;
				// Richtung beachten und plus rechnen
				if (deltaX < 0)
					deltaX *= -1;
				if (deltaY < 0)
					deltaY *= -1;

				int startX = 0;
				int startY = 0;
				if (xIsR) {
					if (lastXPixel <= xPixel) {
						startX = lastXPixel;
						startY = lastYPixel;
					} else {
						startX = xPixel;
						startY = yPixel;
					}
					for (int count = 0; count < deltaX; count += offset + 1)
						addTilesAround(count + startX, (int)(count * stepWidth + startY), tileWidth, tileHeight, offset, tiles);
				} else {
					if (lastYPixel <= yPixel) {
						startX = lastXPixel;
						startY = lastYPixel;
					} else {
						startX = xPixel;
						startY = yPixel;
					}
					for (int count = 0; count < deltaY; count += offset + 1)
						addTilesAround((int)(count * stepWidth + startX), count + startY, tileWidth, tileHeight, offset, tiles);
				}
			}
		}
	}

	/**
	 * Returns true only for a MultiMap that passes every check. A Google map, or the Deutschland
	 * map when locked, gets an alert. An external map gets a notice. A locked map without a
	 * licence opens licence registration when checkLicense is set.
	 */
	public static boolean checkMapUsable(MapDescriptor2 map, boolean checkLicense) {

		if (map != null && map instanceof MultiMap) {
			MultiMap mapLayer = (MultiMap) map;
			String mapName = mapLayer.getMapName();
			String message = null;
			
			if ("OpenStreetMap".equals(mapName) || "OpenCycleMap".equals(mapName)) {
			}

			boolean needsNetwork = mapLayer.isLocked();
			if (mapName != null && mapName.contains("Google"))
				message = StringTable.googleNoOffline;
			else if ("Deutschland".equals(mapName) && needsNetwork)
				message = StringTable.top50NoOffline;

			if (message != null) {
				Alerts.showAlert(StringTable.infoHeader, message);
				return false;
			}

			if (mapLayer.isExternal()) {
				Alerts.showNotice(StringTable.infoHeader, StringTable.threeDOnly2D);
				return false;
			}
            
            if (checkLicense && needsNetwork && !hasLicense(mapLayer)) {
                LicenseManager.getInstance().register(
                        StringTable.proFunctionQuestion, NodeCodec.primaryRoot);
				return false;
			}
			
			return true;
		}
		return false;
	}

	/**
	 * Checks every count/10-th track point, or only the first point when there are fewer than ten,
	 * and returns true at the first tile whose URL is not stored locally. Tile (0,0) is never
	 * tested because lastX/lastY start there. An error on one URL is logged and skipped. If no
	 * tile is found missing, or anything throws, it shows the all-loaded alert and returns false.
	 */
	private static boolean checkTilesDownloaded(Track track, MapDescriptor map) {
		
		try {
			MapDescriptor.MapInfo mapParams = map.getInfo();
			ObjectList<TrackPoint> points = track.getPoints();
			Object[] objects = points.toArray();
			int count = points.size();
			int step = count / 10; // 10 Punkten reichen zur Überprüfung ?
			if (step == 0)
				step = count;

			if (count > 1) {
				if (map != null) {
					int[] transXY = new int[2];
					int lastX = 0;
					int lastY = 0;
					for (int i = 0; i < count; i+= step) {
						transXY = map.transform((TrackPoint)objects[i], transXY);
						int x = transXY[0] / mapParams.tileWidth;
						int y = transXY[1] / mapParams.tileHeight;
						if (x != lastX || y != lastY) {
							String url;
							try {
								url = mapParams.getTileUrl(map.getDisplayName(true), x, y);
								if (!FileOperation.existsSafe(url))
									return true;
							}
							catch (Exception e) {
								Logger2.logErrorDetail("checkHasDownload: " + e.getMessage(), e);
							}
							lastX = x;
							lastY = y;
						}
					}
				}
			}
		} catch (Exception e) {
			// ignore
		}
		Alerts.showAlert(StringTable.infoHeader, StringTable.tourMapsLoadedAll);
		return false;
	}

	/**
	 * Percentage keeps two decimals: 1 of 3 gives 0.3333, times 10000 is 3333.33, truncated to
	 * 3333, divided by 100 is 33.33. Returns false without fetching when tracking is active, which
	 * ends downloadAll.
	 */
	private static boolean downloadTile(String url, String id, int current, int max) throws HttpStatusException {
		
		float percentage = current;
		percentage /= max;
		percentage *= 100;
		percentage *= 100;
		percentage = (int)percentage;
		percentage /= 100;
		DisplayController2.setStatusText(current + " " + StringTable.from + " " + max + " (" + percentage + "%)");
		DisplayController2.setCurrentItem((int)percentage);
		
		if (!FileOperation.existsSafe(url)) {
			if (DisplayController2.isTrackingActive())
				return false;
			PageCache.getInstance().fetch(url, id, -1, null);
		}
		return true;
	}

	/**
	 * Returns true only when a download was scheduled. It requires network permission, a map, a
	 * track of at least two points, a locked map, no download already scheduled and at least one
	 * missing tile.
	 */
	public static boolean startMapDownload(final MultiMap map, final int type, final Track track, final boolean askForOk, int delay) {
		
		if (!AppContext.isNetAllowed()) {
			Alerts.showAlertOrNav(StringTable.infoHeader, StringTable.noNetworkPresent, false);
			return false;
		}

		if (map != null && track != null && track.getSize() > 1) {
			if (!map.isLocked()) {
				Alerts.showAlertOrNav(StringTable.infoHeader, StringTable.offlineNetworkOnlyHint, false);
				return false;
			}
			
			if (!isDownloading && checkTilesDownloaded(track, map.getDescriptor(0))) {
			
				isDownloading = true;
				DisplayController2.runDelayed(new Runnable() {
					@Override
					public void run() {
						if (askForOk) {
							ActionListener downloadProcessor = new ActionListener() {
								@Override
								public void onItemAction(ActionLabel activity, WidgetContract target) {
									// Only the dialog's cancel command starts the download; any
									// other choice starts nothing.
									if (activity == Alerts.cancelCommand)
										TaskExecutor.executeOn(new MapDownloader(map, track), ElementId.LOW_PRIORITY);
									else
										track.hashCode();
								}
							};
							Alerts.showAlertWithOk(StringTable.loadMaps, StringTable.saveAllZoomsOffline, downloadProcessor);
						}
						else
							TaskExecutor.executeOn(new MapDownloader(map, track), ElementId.LOW_PRIORITY);
						
						isDownloading = false;
					}
				}, delay);
				return true;
			}
			else {
				track.hashCode();
				return false;
			}
		}
		else {
			Alerts.showAlertOrNav(StringTable.infoHeader, StringTable.noTrackOpen, false);
			return false;
		}
	}

	/**
	 * Searches only the plain maps and returns the first whose reference sections contain both
	 * coordinates, or null.
	 */
	public static MapEntry findMapEntry(Coordinate startC, Coordinate endC) throws Exception {
		
		MapEntry[] entries = loadMapList(1);
		if (entries == null)
			return null;
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].matchesTrack(startC, endC))
				return entries[i];
		}
		return null;
	}

	/**
	 * Runs deleteMapFiles for the entry's directory first, then looks the map up by name with
	 * false and, failing that, with true.
	 */
	public static MultiMap openMap(MapEntry mapEntry) {
		
		deleteMapFiles(mapEntry.mapFile);
		MultiMap layer = MultiMap.findByMapName(mapEntry.mapName, false);
		if (layer != null)
			return layer;
		layer = MultiMap.findByMapName(mapEntry.mapName, true);
		return layer;
	}

	/**
	 * Null when the cache reports no resolution; otherwise server base, resolution and maps joined
	 * by slashes.
	 */
	public static String getMapsDirectory() {
		
		PageCache cache = PageCache.getInstance();
		String serverBase = cache.getServerBase();
		String resolution = PageCache.getResolution();
		if (resolution == null)
			return null;
		return serverBase + "/" + resolution + "/maps";
	}

	/**
	 * Must run before addTile, since it sets mapParams and baseKey (the map file's parent
	 * directory with a trailing slash). The first track point gets the tiles around it, and each
	 * later point the tiles along the segment from its predecessor. Tiles already in the passed
	 * table are kept, so one table can gather several layers.
	 */
	public Hashtable collectTiles(MapDescriptor map, Hashtable tiles) {
		
		if (tiles == null)
			tiles = new Hashtable();

		MapDescriptor.MapInfo mapInfo = map.getInfo();
		mapParams = mapInfo;
		int tileWidth = mapInfo.tileWidth;
		int tileHeight = mapInfo.tileHeight;
		baseKey = TextUtils2.ensureTrailingSlash(FileOperation.parentPath(map.getFilePath()));
		ObjectList<TrackPoint> points = track.getPoints();

		// Register track tiles
		int numPoints = points.size();
		int[] transXY = new int[2];
		
		Object[] objects = points.toArray();
		if (numPoints > 1) {
			map.transform((TrackPoint) objects[0], transXY);
			addTilesAround(transXY[0], transXY[1], tileWidth, tileHeight, tileWidth / 2, tiles);
			for (int i = 1; i < numPoints; i++) {
				TrackPoint point = (TrackPoint) objects[i];
				int lastX = transXY[0];
				int lastY = transXY[1];
				map.transform(point, transXY);
				addTilesAlongLine(lastX, lastY, transXY[0], transXY[1], tiles);
			}
		}

		// When the sample store holds at least two points, the tile under its first point is
		// added; addTile drops the repeats.
		ObjectList<TrackPoint> markerPoints = track.getSampleStore();
		int countMarker = markerPoints.size();
		if (countMarker > 1) {
			TrackPoint point = markerPoints.elementAt(0);
			map.transform(point, transXY);
			for (int i = 1; i < countMarker; i++) {
				addTile(transXY[0] / tileWidth, transXY[1] / tileHeight, tiles);
			}
		}
		
		return tiles;
	}

	@Override
	public void start() {
		DisplayController2.setMenuShown(true);
	}

	@Override
	public void init() {
		// Downloads only when both track and map are set, then runs a pending callback once and
		// clears it.
		if (track != null && mapLayer != null)
			downloadAll(0);
		// Optionally perform pending operations
		ThreadLight proc = pendingCallback;
		if (proc != null) {
			proc.run();
			pendingCallback = null;
		}
	}

	@Override
	public void complete() {
		if (error != null) {
			Logger2.logError(StringTable.downloadAborted, error, false);
		}
		DisplayController2.setMenuShown(false);
	}

	/**
	 * Collects the tiles of each layer view from startOffset on into one table, so a tile shared
	 * by layers is fetched once, then fetches them in the table's order. An HTTP status error
	 * skips that tile, but it still counts. Returns how many tiles were processed, stopping early
	 * on cancel or when downloadTile refuses.
	 */
	public int downloadAll(int startOffset) {
			
		LayerInfo[] layerReferences = mapLayer.getEntries();
		mapLayer.getMapName();
		int max = layerReferences.length;
		
		Hashtable tiles = new Hashtable();
		for (int count = startOffset; count < max; count++) {
			tiles = collectTiles(layerReferences[count].getView(), tiles);
		}
		
		int totalCount = tiles.size();
		Enumeration enumeration = tiles.keys();
		int result = 0;
		while (enumeration.hasMoreElements() && !cancelled) {
			Object key = enumeration.nextElement();
			Object value = tiles.get(key);
			String url = (String) key;
			String id = (String) value;
			try {
				if (!downloadTile(url, id, result, totalCount))
					return result;
			}
			catch (HttpStatusException e) {
				// ignore
			}
			result++;
		}
		return result;
	}

	public static class MapEntry {
		public String mapName;
		public String mapFile;
		public ReferenceTriangle[] refSections;
		
		public MapEntry(String mapDesc, ReferenceTriangle[] refSections, int version) {
			// The description has the form name;file, split at the first ';' into at most two
			// parts.
			String[] parts = TextUtils2.splitString(mapDesc, ';', 2);
			mapName = parts[0];
			mapFile = parts[1];
			this.refSections = refSections;
		}
		
		/**
		 * True when one section's box, spanned by its first and third reference points, contains
		 * both start and end. Returns false when there are no sections.
		 */
		public boolean matchesTrack(Coordinate start, Coordinate end) {
			
			if (refSections == null)
				return false;
			
			for (int i = 0; i < refSections.length; i++) {
				ReferenceTriangle section = refSections[i];
                ReferencePoint[] sPoints = section.points;
				if (start.isInsideBox(sPoints[0].coordinate, sPoints[2].coordinate)) {
                    ReferencePoint[] ePoints = section.points;
					if (end.isInsideBox(ePoints[0].coordinate, ePoints[2].coordinate)) {
						return true;
					}
				}
			}
			return false;
		}
	}

}
