/*
 * Loads, filters, orders and looks up atlases, where an atlas is a map made from an ordered list
 * of layer entries that each resolve to a MapDescriptor. loadMaps reads the stored descriptors or
 * rescans for them, links each atlas's entries to layers by lowercase name, expands alias atlases
 * and filters the result. listMapsSorted then reorders that result, and mergeRelated groups
 * atlases that share a display nickname into relatedMaps, keeping the best version of each group.
 * Per instance, currentIndex picks the layer that createLoader, toPoint, locate and getSource
 * delegate to. The properties map is written by saveProperties under the display nickname and read
 * back by loadProperties using the same key.
 */
package fendelor.map.descriptor;

import java.util.Hashtable;
import java.util.Vector;

import app.archive.FileList;
import app.archive.FileOperation;
import app.archive.PageCache;
import app.archive.Resource;
import app.archive.ResourceOpener;
import app.core.KeyValue;
import app.core.LoadableObject;
import app.core.MapFileRef;
import app.core.MapRegistry;
import app.core.PropertyManager;
import app.airspace.GeoUtils;
import app.geo.Coordinate;
import app.platform.AppInitializer;
import app.ui2.Alerts;
import app.util.CollectionUtils;
import app.util.ContentKey;
import app.util.ElementId;
import app.util.Logger2;
import app.util.MathUtil;
import app.util.ObjectList;
import app.util.PairAction;
import app.util.PropertyMap;
import app.util.PropertyMap2;
import app.util.TaskExecutor;
import app.util.TextUtils2;

import device.info.DeviceInfo;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;
import app.map4.LayerInfo;
import app.map4.MapDownloader;
import app.map4.MapView2;
import app.map4.NetMapDescriptors;
import app.map4.ScaleMode;
import app.map4.TileMatcher;

public class MultiMap extends MapDescriptor2
{
	/**
	 * loadFromMap reads both flags and saveToMap writes them back; here they are exposed only
	 * through getters.
	 */
	private boolean demoDisabled, overviewBlocked;
	/**
	 * loadFromMap reads allow3d from Is3dAllowed, and is3dEnabled also reports true when
	 * globalOverride is set; this code only copies extended, in copyFrom.
	 */
	public boolean allow3d, extended;
	private String description;
	/**
	 * Index into entries of the layer in use; createLoader reads it through getDescriptor, which
	 * throws when it lies past the end.
	 */
	private int currentIndex;
	/**
	 * Atlases grouped with this one by mergeRelated, this one included; null until addRelatedMap
	 * first runs, and mergeRelated empties it for each unlocked map it returns.
	 */
	private ObjectList<MultiMap> relatedMaps;
	public int mapSizeMb;
	/**
	 * getMapName prefers mapName over nickName, and isRelatedTo also compares it; productId may
	 * hold several ids separated by commas.
	 */
	public String productId, mapName, mapRelatedName;
	/**
	 * Read from the numbered alias keys; getAliasMaps turns each one into an AnnotatedLayer, but
	 * only while this map is locked.
	 */
	private ObjectList<MapInfo> aliases;
	/**
	 * When set, every atlas reports 3D as enabled, whatever its own allow3d says.
	 */
	public static boolean globalOverride = false;
	/** Display name used in place of the region code "eu". */
	private static String euName = StringTable.altitudeData;
	/**
	 * Layers in file order, from the numbered mapType and mapName keys; linkDescriptors removes
	 * those whose layer is not found.
	 */
	private Vector<LayerInfo> entries = new Vector<LayerInfo>();
	/**
	 * Per-map settings such as OnlineKey, MapBigScale and MapCurUseVersion; loadProperties
	 * replaces the whole map.
	 */
	public PropertyMap properties = new PropertyMap();

	protected MultiMap() {
		super(2);
	}

	/**
	 * Returns the highest mapVersion among related maps, or 0 when there are none;
	 * getBestRelatedMap falls back to it when no version is stored yet.
	 */
	private int maxVersion() {
		int max = 0;
		if(relatedMaps != null) {
			for(MultiMap map : relatedMaps) {
				int value = map.mapVersion;
				if(value > max) max = value;
			}
		}
		return max;
	}

	/**
	 * Returns the first listed atlas with at least one layer whose first layer's palette matches
	 * the given bytes from offset 0, or null.
	 */
	public static MultiMap findByKey(byte[] paletteBytes) {
		if(paletteBytes == null) return null;
		MapDescriptor2[] maps = listMaps(1);
		for(int i = 0; i < maps.length; i++) {
			if(!(maps[i] instanceof MultiMap)) continue;
			MultiMap grid = (MultiMap) maps[i];
			if(grid.getEntryCount() > 0) {
				MapDescriptor loader = grid.getDescriptor(0);
				if(loader != null && loader.getPalette() != null && TextUtils2.regionMatches(paletteBytes, 0, loader.getPalette().bytes, 0, paletteBytes.length)) return grid;
			}
		}
		return null;
	}

	public static MapDescriptor2 findByFileName(String fileName) {
		if(fileName == null) return null;
		// Only the part after the last slash is compared, so "maps/alps.map" is searched as
		// "alps.map"; flags 5 rescan the map directories before listing.
		int pos = fileName.lastIndexOf('/');
		if(pos != -1) fileName = fileName.substring(pos + 1);
		MapDescriptor2[] maps = listMaps(5);
		for(int i = 0; i < maps.length; i++) {
			if(maps[i].getFilePath().contains(fileName) || fileName.equalsIgnoreCase(maps[i].nickName)) return maps[i];
		}
		return null;
	}

	/**
	 * Atlas relative paths carry an "@" prefix, so the identifier must include it to match an
	 * atlas.
	 */
	public static MapDescriptor2 findByIdentifier(String identifier) {
		if(identifier == null) return null;
		MapDescriptor2[] maps = listMaps(1);
		for(int i = 0; i < maps.length; i++) {
			if(identifier.equals(maps[i].getRelativePath())) return maps[i];
		}
		return null;
	}

	public static MapDescriptor2 findByName(String mapName) {
		if(mapName == null) return null;
		return findByNickname(listMaps(1), mapName);
	}

	/**
	 * List a collection of maps in specified order
	 * 
	 * @param flags bitmask of load options, see {@link #loadMaps(int, StringBuffer)}
	 * @return an array of map descriptors
	 */
	public static MapDescriptor2[] listMaps(int flags) {
		return listMapsSorted(flags, null);
	}

	/**
	 * List a collection of maps in specified order
	 * 
	 * @param flags bitmask of load options, see {@link #loadMaps(int, StringBuffer)}
	 * @param buffer the StringBuffer where error messages and further
	 *        information are appended to, may be null
	 * @return an array of map descriptors
	 */
	public static MapDescriptor2[] listMapsSorted(int flags, StringBuffer buffer) {
		MapDescriptor2[] maps = loadMaps(flags, buffer);
		// Swaps two slots. pos is the slot after the last map with the first fixed nickname
		// (default 2), and posLast is the last slot holding the second fixed nickname (default the
		// final index). Only indexes up to length minus two are checked, so a match in the final
		// slot is ignored. Example: with five maps and the first nickname at index 0, index 1
		// trades places with index 4.
		if(maps.length >= 3) {
			int pos = 2, posLast = maps.length - 1;
			for(int i = 0; i < maps.length - 1; i++) {
				if(maps[i].nickName.equals("Österreich")) pos = i + 1;
				if(maps[i].nickName.equals("Kompass Wanderkarte")) posLast = i;
			}
			MapDescriptor2 map = maps[pos];
			maps[pos] = maps[posLast];
			maps[posLast] = map;
		}
		return mergeRelated(maps);
	}

	/**
	 * Adds a "maps/" subdirectory under each registry entry's appPath and displayName, skipping
	 * nulls, so one entry can contribute two directories.
	 */
	private static String[] collectMapDirs() {
		ObjectList targetList = new ObjectList();
		MapFileRef[] maps = MapRegistry.getEntries(true);
		for(int i = 0; i < maps.length; i++) {
			if(maps[i].appPath != null) targetList.add(TextUtils2.ensureTrailingSlash(maps[i].appPath) + "maps/");
			if(maps[i].displayName != null) targetList.add(TextUtils2.ensureTrailingSlash(maps[i].displayName) + "maps/");
		}
		String[] directories = new String[targetList.size()];
		targetList.toArray(directories);
		return directories;
	}

	/**
	 * Compute a hash of the filenames of all available maps.
	 * 
	 * @return the hash computed
	 */
	public static int getMapsHash2() {
		// Stays 1 when listing or hashing the directories fails, and the error is logged.
		int hash = 1;
		try {
			FileList files = new FileList(1, collectMapDirs());
			hash = files.computeHash(true);
		} catch (Exception exc) {
			Logger2.logErrorDetail("getMapsHash() " + exc.getMessage(), exc);
		}
		return hash;
	}

	/**
	 * Load the atlases, optionally rescanning the map directories first.
	 * 
	 * @param flags bitmask: 1 atlases (required), 4 rescan the map directories,
	 *        8 sorting (not supported), 0x10 keep entries with a non-zero counter,
	 *        0x20 delete map files that are unknown or cannot be opened while
	 *        rescanning, 0x80 overlays only, 0x100 keep overlays
	 * @param buffer receives messages while collecting descriptors, may be null
	 * @return an array of map descriptors
	 */
	public static MapDescriptor2[] loadMaps(int flags, StringBuffer buffer) {
		try {
			boolean onlyOverlays = false;
			boolean bReload = (flags & 4) > 0;
			boolean bAtlanten = (flags & 1) > 0;
			boolean bUnUsed = (flags & 0x10) > 0;
			boolean cleanup = (flags & 0x20) > 0;
			boolean keepOverlays = (flags & 0x100) > 0;
			if((flags & 0x80) > 0) onlyOverlays = true;
			System.out.println("#11");
			// Cleanup runs only together with a rescan: cached properties are reloaded, the
			// network catalogue is reset, and files found by findUnloadedMapPaths are deleted,
			// with deletion errors ignored.
			if(cleanup && bReload) {
				PageCache.getInstance().reloadProperties();
				// the network maps are read again from the catalogue just loaded
				NetMapDescriptors.reset();
				String[] unloadedMapPaths = findUnloadedMapPaths();
				try {
					FileOperation.deleteAll(unloadedMapPaths, Alerts.newNavSession());
				} catch (Exception exc) {
				}
			}
			MapDescriptor2[] atlasData = null;
			// Collects alias atlases found during the scan; it is needed only when atlases are
			// both requested and rescanned, and stays null otherwise.
			ObjectList<MultiMap> aliases = bAtlanten && bReload ? new ObjectList<MultiMap>() : null;
			MapDescriptor2[] mapData;
			if(bReload) {
				try {
					// A rescan merges the local descriptors with the network maps and stores them
					// under kind 1; without a rescan the stored descriptors are used.
					mapData = MapDescriptor2.concat(MapDescriptor.collectDescriptors(AppContext.getApp().resolveName("maps"), buffer, aliases), NetMapDescriptors.getInstance().getMaps());
					MapDescriptor2.save(1, mapData);
				} catch (Exception err) {
					throw err;
				}
			} else mapData = MapDescriptor.getAllDescriptors();
			if(bAtlanten) {
				if(bReload) {
					// Scanned atlases plus network atlases are saved under kind 2, the same kind
					// listAtlases loads just below.
					MapDescriptor2[] mapAliases = new MapDescriptor2[aliases.size()];
					aliases.toArray(mapAliases);
					MapDescriptor2.save(2, MapDescriptor2.concat(mapAliases, NetMapDescriptors.getInstance().getAtlases()));
				}
				MapDescriptor2[] atlases = listAtlases();
				// Linking has to come before expandAliases, because relinkEntries copies each
				// entry's linked view into the alias maps.
				linkMaps(mapData, atlases);
				atlasData = expandAliases(atlases);
			}
			if(!bAtlanten) throw new Exception("Neither Maps nor Atlanten are requested, ??");
			if((flags & 8) > 0) throw new Exception("Sorting is not implemented!");
			// Bit 0x80 keeps only overlays; otherwise overlays are removed unless bit 0x100 is
			// set.
			if(onlyOverlays && atlasData != null) {
				atlasData = MapDescriptor2.filter(atlasData, new TileMatcher() {
					@Override
					public boolean matches(MapDescriptor2 desc) {
						return desc.isOverlay();
					}
				});
			} else if(!keepOverlays && atlasData != null) {
				atlasData = MapDescriptor2.filter(atlasData, new TileMatcher() {
					@Override
					public boolean matches(MapDescriptor2 m) {
						return !m.isOverlay();
					}
				});
			}
			// On restricted devices, atlases that isExternal reports are dropped.
			if(fendelor.apps.common.DeviceInfo.getInstance().restricted && atlasData != null) {
				atlasData = MapDescriptor2.filter(atlasData, new TileMatcher() {
					@Override
					public boolean matches(MapDescriptor2 desc) {
						return !desc.isExternal();
					}
				});
			}
			// Unless bit 0x10 is set, only atlases whose counter is 0 are returned.
			if(!bUnUsed && atlasData != null) {
				return MapDescriptor2.filter(atlasData, new TileMatcher() {
					@Override
					public boolean matches(MapDescriptor2 desc) {
						return desc.counter == 0;
					}
				});
			}
			return atlasData;
		} catch (Throwable err) {
			// Rethrows the caught throwable unchanged, checked ones included, without declaring
			// them on the method.
			throw sneakyThrow(err);
		}
	}

	/**
	 * Compares each local map file with the downloader's remote list. A file with no remote entry,
	 * or one that fails to load as an atlas, is returned by its base path without the suffix.
	 */
	private static String[] findUnloadedMapPaths() throws Exception {
		String path = MapDownloader.getMapsDirectory();
		Vector<String> deleteList = new Vector<String>();
		FileList localMaps = new FileList(1, new String[] { path });
		int count = localMaps.size();
		MapDownloader.MapEntry[] remoteMaps = MapDownloader.loadMapList(3);
		for(int i = 0; i < count; i++) {
			String relativePath = localMaps.entryAt(i).name;
			// strip a leading slash and the 9 character suffix
			String fileName = relativePath.substring(relativePath.startsWith("/") ? 1 : 0, relativePath.length() - 9);
			int dirIndex = indexOfDirectoryEntry(remoteMaps, fileName);
			String baseName = TextUtils2.ensureTrailingSlash(path) + fileName;
			if(dirIndex < 0) deleteList.addElement(baseName);
			else try {
				String fullPath = localMaps.entryAt(i).url;
				MultiMap grid = new MultiMap(fullPath);
				MapDownloader.MapEntry mapEntry = remoteMaps[dirIndex];
			} catch (Exception exc) {
				deleteList.addElement(baseName);
				exc.printStackTrace();
			}
		}
		String[] res = new String[deleteList.size()];
		for(int i = 0; i < res.length; i++) {
			res[i] = deleteList.elementAt(i);
		}
		return res;
	}

	/**
	 * Returns the related maps whose locked state equals inspectLockedMaps, leaving out exclude by
	 * identity; the result is an empty list, never null, when there are none.
	 */
	private ObjectList<MultiMap> getRelatedMapsExcluding(boolean inspectLockedMaps, MultiMap exclude) {
		ObjectList<MultiMap> result = new ObjectList<MultiMap>();
		if(relatedMaps == null) return result;
		for(MultiMap relMap : relatedMaps) {
			if(relMap.isLocked() == inspectLockedMaps && relMap != exclude) {
				result.add(relMap);
			}
		}
		return result;
	}

	/**
	 * Splits atlases from the other descriptors, then groups the atlases by display nickname; for
	 * each merged pair the callback adds b to a's related maps.
	 */
	private static MapDescriptor2[] mergeRelated(MapDescriptor2[] items) {
		ObjectList multiMaps = new ObjectList();
		ObjectList itemsList = new ObjectList();
		for(MapDescriptor2 item : items){
			if(item instanceof MultiMap){
				multiMaps.add((MultiMap)item);
			}
			else itemsList.add(item);
		}
		Iterable<MultiMap> merged = CollectionUtils.mergeBy(
				multiMaps,
				new app.util.Converter<MultiMap, String>() {
					@Override
					public String convert(MultiMap item) {
						return item.getDisplayNickname(false);
					}
				},
				new PairAction<MultiMap, MultiMap>() {
					@Override
					public void accept(MultiMap a, MultiMap b) {
						a.addRelatedMap(b);
					}
				});
		ObjectList toRet = new ObjectList();
		for(MultiMap multiItem : merged){
			// Adding the group's own representative makes it a candidate in getBestRelatedMap;
			// addRelatedMap skips it if it is already there.
			multiItem.addRelatedMap(multiItem);
			// Each group contributes its best version followed by its unlocked related maps other
			// than that one; locked alternatives are left out of the result.
			MultiMap best = multiItem.getBestRelatedMap();
			ObjectList<MultiMap> notLockedExMap = multiItem.getRelatedMapsExcluding(false, best);
			toRet.add(best);
			toRet.appendAll(notLockedExMap);
		}
		// Descriptors that are not atlases follow all the atlases, in their original order.
		toRet.addAll(itemsList);
		// Unlocked maps are given an empty related list, while locked ones keep theirs.
		for(MapDescriptor2 item : (ObjectList<MapDescriptor2>)toRet){
			if(item instanceof MultiMap){
				MultiMap multiItem = (MultiMap)item;
				if(!multiItem.isLocked())
					multiItem.relatedMaps = new ObjectList<MultiMap>();
			}
		}
		MapDescriptor2[] ret = new MapDescriptor2[toRet.size()];
		toRet.toArray(ret);
		return  ret;
	}

	/**
	 * Descriptors that are not AnnotatedLayer are kept in order, AnnotatedLayer entries are
	 * dropped themselves, and every atlas gets the alias maps from getAliasMaps inserted right
	 * after it.
	 */
	private static MapDescriptor2[] expandAliases(MapDescriptor2[] input) {
		ObjectList list = new ObjectList();
		for(MapDescriptor2 node : input) {
			if(!(node instanceof AnnotatedLayer)) {
				list.add(node);
			}
			if (node instanceof MultiMap) {
				MultiMap grid = (MultiMap) node;
				ObjectList<MultiMap> aliases = grid.getAliasMaps();
				if (aliases != null) {
					for (MultiMap map : aliases) {
						list.add(map);
					}
				}
			}
		}
		MapDescriptor2[] res = new MapDescriptor2[list.size()];
		list.toArray(res);
		return res;
	}

	/**
	 * True for nicknames that start with any of six fixed prefixes; buildDescription then adds the
	 * license label to the title.
	 */
	private boolean isSpecialMap() {
		return nickName.startsWith("Kompass") || nickName.startsWith("SwissMap") || nickName.startsWith("AustrianMap") || nickName.startsWith("Madeira") || nickName.startsWith("Korsika") || nickName.startsWith("Toskana");
	}

	/**
	 * tags serves as the list of contained map names, without duplicates; buildRelatedNames prints
	 * it.
	 */
	private void addMapName(String name) {
		if(tags == null) tags = new Vector<String>();
		if(!tags.contains(name)) tags.addElement(name);
	}

	/**
	 * Used when layers carry no ids. It aligns the other map's entries with the tail of this map's
	 * entries and adds each remote view as a child of the matching local view. Example: 5 local
	 * and 3 remote entries give ofs 2, which pairs remote 0 to 2 with local 2 to 4. When the other
	 * map has more entries, nothing is merged and the result is false.
	 */
	private boolean appendEntries(MultiMap newMap) {
		int oldLength = entries.size();
		int newLength = newMap.entries.size();
		int ofs = oldLength - newLength;
		if(ofs >= 0) {
			addMapName(newMap.nickName);
			for(int i = 0; i < newLength; i++) {
				LayerInfo localInfo = entries.elementAt(i + ofs);
				LayerInfo remoteInfo = newMap.entries.elementAt(i);
				localInfo.getView().addChild(remoteInfo.getView());
			}
			return true;
		}
		return false;
	}

	/**
	 * Used when layers carry ids. Each local layer receives as a child the related map's layer
	 * with the same zoom, found through findDescriptorById. The name is recorded even if nothing
	 * matches, and the first exception stops the loop while keeping the links already added.
	 */
	private boolean updateMapReferences(MultiMap relatedMap) {
		boolean updated = false;
		int count = entries.size();
		addMapName(relatedMap.nickName);
		for(int id = 0; id < count; id++) {
			try {
				MapDescriptor localDesc = getDescriptor(id);
				if(localDesc != null) {
					MapDescriptor targetDesc = relatedMap.findDescriptorById(localDesc.getZoom());
					if(targetDesc != null) {
						localDesc.addChild(targetDesc);
						updated = true;
					}
				} else Logger2.errorLine("MapReference without descriptor " + relatedMap + " / " + id + " / " + localDesc);
			} catch (Exception exc) {
				Logger2.logErrorDetail("Related map problem " + relatedMap + " err:" + exc.getMessage(), exc);
				break;
			}
		}
		return updated;
	}

	/**
	 * Only ids above 1 add a suffix: name "X" with id 3 becomes "X#3", and id 1 keeps "X".
	 */
	private static String makeUniqueName(String name, int uniqueId) {
		if(uniqueId > 1) return name + "#" + uniqueId;
		return name;
	}

	public static MapDescriptor2[] listAtlases() {
		return MapDescriptor2.loadAll(2);
	}

	/**
	 * Gives the alias its own entries: each LayerInfo is copied and styled by the alias, and its
	 * view is replaced by a DescriptorAlias owned by the alias. MultiMap.copyFrom shares the
	 * entries vector, so without this the alias would change the source atlas's layers.
	 */
	private void relinkEntries(MultiMap map) {
		Vector<LayerInfo> localEntries = new Vector<LayerInfo>();
		for(LayerInfo local : map.entries) {
			LayerInfo targetLayer = local.copy();
			targetLayer.setStyle(map);
			if(local.getView() != null) {
				MapDescriptor localView = new DescriptorAlias();
				localView.copyFrom(local.getView());
				localView.setOwner(map);
				targetLayer.setView(localView);
			} else Logger2.errorLine("***** Should not happen!");
			localEntries.add(targetLayer);
		}
		map.entries = localEntries;
	}

	/**
	 * Indexes the plain layer descriptors by name and lets each atlas resolve its entries from
	 * that table; every element of grids must be a MultiMap or the cast fails.
	 */
	private static void linkMaps(MapDescriptor2[] maps, MapDescriptor2[] grids) {
		Hashtable targets = LoadableObject.indexByName(maps);
		for(int page = 0; page < grids.length; page++)
			((MultiMap) grids[page]).linkDescriptors(targets);
	}

	/**
	 * On the search thread, flags 7 rescan the directories (4) and include atlases (1); the result
	 * is discarded, and failures are only logged.
	 */
	public static void reloadMapsAsync() {
		TaskExecutor.executeOn(new Runnable() {
			@Override
			public void run() {
				try {
					listMapsSorted(7, new StringBuffer());
				} catch (Exception exc) {
					Logger2.logErrorDetail("enforceReloadMapsAsync failed! '" + exc.getMessage() + "'", exc);
				}
			}
		}, ElementId.SEARCH_THREAD);
	}

	/**
	 * Filter maps by a location.
	 * 
	 * @param mapData the maps
	 * @param location the location
	 * @return the maps which contain the location
	 */
	public static MapDescriptor2[] filterByLocation(MapDescriptor2[] mapData, Coordinate location) {
		Vector mapCover = new Vector(mapData.length);
		// Keeps input order; for atlases, contains3 holds when any layer covers the point.
		for(int m = 0; m < mapData.length; m++) {
			if(mapData[m].contains3(location)) {
				mapCover.addElement(mapData[m]);
			}
		}
		return MapDescriptor2.fromVector(mapCover);
	}

	/**
	 * Filter maps by a list of locations a map should contain.
	 * 
	 * @param mapData the maps
	 * @param locations the locations (note: the 'bounds' of the result are
	 *        overwritten with the location which matched the map)
	 * @return the maps which contain any of the checked locations, or null if
	 *         the list of locations is empty
	 */
	public static MapDescriptor2[] filterByLocations(MapDescriptor2[] mapData, ObjectList<Coordinate> locations) {
		Vector mapCover = new Vector(mapData.length);
		int count = locations.size();
		if(count != 0) {
			Object[] points = locations.toObjectArray();
			// Above 100 points, only every count/10-th point is tested: 250 points give a step of
			// 25, which tests indexes 0, 25 and so on up to 225.
			int step = count > 100 ? count / 10 : 1;
			for(int i = 0; i < count; i += step) {
				for(int m = 0; m < mapData.length; m++) {
					if(mapData[m].contains3((Coordinate) points[i])) {
						// bounds takes the matching point, and later matches overwrite earlier
						// ones.
						mapData[m].bounds = (Coordinate) points[i];
						if(!mapCover.contains(mapData[m])) mapCover.addElement(mapData[m]);
					}
				}
			}
			// The end point is checked on its own because the sampling step can skip it.
			Coordinate endPoint = locations.elementAt(count - 1);
			for(int m = 0; m < mapData.length; m++) {
				if(mapData[m].contains3(endPoint)) {
					mapData[m].bounds = endPoint;
					if(!mapCover.contains(mapData[m])) mapCover.addElement(mapData[m]);
				}
			}
			return MapDescriptor2.fromVector(mapCover);
		}
		return null;
	}

	/**
	 * Find a map based on its map name.
	 * 
	 * @param defaultNickName the map name to look for
	 * @param metaMap true to reload the map list before searching
	 * @return the map found, or null if no map was found
	 */
	public static MultiMap findByMapName(String defaultNickName, boolean metaMap) {
		// metaMap rescans first with flags 7; the comparison uses getMapName, which falls back to
		// nickName, and is exact and case-sensitive.
		MapDescriptor2[] maps = listMaps(metaMap ? 7 : 1);
		if(maps != null) {
			for(int i = 0; i < maps.length; i++) {
				if(maps[i] instanceof MultiMap) {
					MultiMap grid = (MultiMap) maps[i];
					if(grid.getMapName().equals(defaultNickName)) return grid;
				}
			}
		}
		return null;
	}

	/**
	 * Find a map based on a short name.
	 * 
	 * @param maps the maps to search in
	 * @param name the map's nick name
	 * @return the map found, or null if no map was found
	 */
	public static MapDescriptor2 findByNickname(MapDescriptor2[] maps, String name) {
		// Exact, case-sensitive comparison; the first match wins.
		for(int i = 0; i < maps.length; i++) {
			if(maps[i].nickName.equals(name)) return maps[i];
		}
		return null;
	}

	/**
	 * Returns the index of the first remote entry whose trimmed file name equals name, or -1;
	 * entries with a null file name are skipped.
	 */
	private static int indexOfDirectoryEntry(MapDownloader.MapEntry[] list, String name) {
		for(int i = 0; i < list.length; i++) {
			String entry = list[i].mapFile;
			if(entry != null && entry.trim().equals(name)) return i;
		}
		return -1;
	}

	/**
	 * Compares ignoring case, and returns any other text unchanged; text must not be null.
	 */
	public static String resolveRegion(String text) {
		return text.equalsIgnoreCase("eu") ? euName : text;
	}

	/**
	 * Stores the serialized properties under the display nickname, and ignores any failure.
	 */
	private void saveProperties() {
		try {
			if(properties != null) {
				String props = properties.toString();
				PropertyManager.getInstance().putString(getDisplayNickname(false), props);
			}
		} catch (Exception exc) {
		}
	}

	public static MultiMap findHeightMap() {
		MultiMap heightMap = null;
		try {
			// Flags 131 are 1, 2 and 0x80, so only overlays are listed. The first atlas with
			// layers whose loader is a packed file is returned at once; otherwise the result is
			// the last atlas with layers seen, or null.
			MapDescriptor2[] maps = listMaps(131);
			if(maps != null && maps.length > 0) {
				for(int i = 0, l = maps.length; i < l; i++) {
					MapDescriptor2 map = maps[i];
					if(map instanceof MultiMap) {
						MultiMap grid = (MultiMap) map;
						if(grid.getEntryCount() > 0) {
							heightMap = grid;
							MapDescriptor descriptor = map.createLoader();
							if(descriptor != null) if(descriptor.isPackedFile()) return (MultiMap) map;
						}
					}
				}
			}
		} catch (Exception err) {
			Logger2.logErrorDetail("getHeightMap()", err);
		}
		return heightMap;
	}

	/**
	 * External atlases, those whose map type contains "vt", report vector; all others report 2D.
	 */
	@Override
	public MapView2.Kind getMapType() {
		if(isExternal()) return MapView2.Kind.MAP_TYPE_VECTOR;
		return MapView2.Kind.MAP_TYPE_2D;
	}

	/**
	 * Atlases without a file name fall back to a fixed name.
	 */
	@Override
	public String getFilePath() {
		return fileName != null ? fileName : "atlas.mf";
	}

	/**
	 * The title is the online or offline label depending on isLocked. flag_metric adds the size
	 * and the contained map names, and suppress_annotations shows the nickname instead of the
	 * unescaped description. Parts are joined while skipping empty ones, as title / description
	 * size, followed by the related names.
	 */
	public String buildDescription(boolean flag_metric, boolean suppress_annotations) {
		String title = isLocked() ? StringTable.onlineMap : StringTable.offlineMap;
		if(isSpecialMap()) title = title + " / " + StringTable.licenseMap;
		String desc, sizeInfo = "", relatedInfo = "";
		if(flag_metric) {
			relatedInfo = buildRelatedNames(false);
			String size = getSizeKm();
			if(size != null) sizeInfo = StringTable.size + " " + size;
			else sizeInfo = StringTable.sizeWorldwide;
		}
		if(suppress_annotations) {
			desc = nickName;
		} else desc = GeoUtils.unescapeNewlines(description);
		String moreInfo = TextUtils2.joinNonEmpty(desc, sizeInfo, " ");
		String mainInfo = TextUtils2.joinNonEmpty(title, moreInfo, " / ") + relatedInfo;
		return mainInfo;
	}

	@Override
	public String getAlternateName(boolean shortFormat) {
		return buildDescription(shortFormat, false);
	}

	/**
	 * Throws a RuntimeException carrying the counts when idx is at or past the size; a negative
	 * idx fails inside elementAt instead.
	 */
	public MapDescriptor getDescriptor(int idx) {
		if(entries == null || entries.size() <= idx) {
			throw new RuntimeException("No MapDescriptor MapCount: " + (entries == null ? "(null)" : entries.size() + "") + " idx: " + idx + " mCurrentMapIdx: " + currentIndex + " mMapNickName: " + nickName);
		}
		return entries.elementAt(idx).getView();
	}

	@Override
	public MapDescriptor createLoader() {
		return getDescriptor(currentIndex);
	}

	/**
	 * Matches on zoom value, so the first layer with that zoom wins; null when none has it.
	 */
	public MapDescriptor findDescriptorById(int zoom) {
		if(entries != null) {
			for(LayerInfo entry : entries) {
				MapDescriptor descriptor = entry.getView();
				if(descriptor.getZoom() == zoom) return descriptor;
			}
		}
		return null;
	}

	@Override
	public String getRelativePath() {
		return "@" + super.getRelativePath();
	}

	public int getMapCount() {
		return entries.size();
	}

	public String getMapName() {
		return mapName != null ? mapName : nickName;
	}

	/** A map none of whose layers was found is not offered. */
	@Override
	public boolean isHidden() {
		return entries.isEmpty();
	}

	@Override
	public String getSubtitle() {
		return resolveRegion(nickName);
	}

	/**
	 * Each factor is the first layer's height divided by this layer's height, floored: heights
	 * 4000 and 1000 give 4. Null when there are no entries.
	 */
	public int[] getScaleFactors() {
		int[] scaleFactors = null;
		if(entries.size() > 0) {
			scaleFactors = new int[entries.size()];
			Object zoomObject = entries.elementAt(0);
			MapDescriptor mainLevel = null;
			if(zoomObject instanceof MapDescriptor) mainLevel = (MapDescriptor) zoomObject;
			else if(zoomObject instanceof LayerInfo) mainLevel = ((LayerInfo) zoomObject).getView();
			for(int i = 0; i < entries.size(); i++) {
				zoomObject = entries.elementAt(i);
				MapDescriptor zoomLevel = null;
				if(zoomObject instanceof MapDescriptor) zoomLevel = (MapDescriptor) zoomObject;
				else if(zoomObject instanceof LayerInfo) zoomLevel = ((LayerInfo) zoomObject).getView();
				if(mainLevel != null && zoomLevel != null) {
					scaleFactors[i] = (int)Math.floor((double)mainLevel.height / (double) zoomLevel.height);
				}
			}
		}
		return scaleFactors;
	}

	/**
	 * The array is new, but the LayerInfo objects in it are shared with this map.
	 */
	public LayerInfo[] getEntries() {
		LayerInfo[] results = new LayerInfo[entries.size()];
		for(int i = 0; i < entries.size(); i++) {
			LayerInfo entry = entries.elementAt(i);
			results[i] = entry;
		}
		return results;
	}

	/**
	 * True when any related map has a higher mapVersion than this one.
	 */
	@Override
	public boolean isCached() {
		if(relatedMaps != null) {
			for(MultiMap relatedMap : relatedMaps) {
				if(relatedMap.mapVersion > mapVersion) return true;
			}
		}
		return false;
	}

	/**
	 * Returns the MapBigScale value that setBigScale stores.
	 */
	@Override
	public int getCount2() {
		return properties.getInt("MapBigScale");
	}

	public String getOnlineKey() {
		return properties.getString("OnlineKey");
	}

	/**
	 * A comma-separated productId is split into its ids; null when productId is unset.
	 */
	public String[] getProductIds() {
		if(productId == null) return null;
		if(productId.indexOf(',') >= 0) return (String[]) TextUtils2.splitString(productId, ',', 999);
		return new String[] { productId };
	}

	@Override
	public boolean isExternal() {
		return mapType != null && mapType.contains("vt");
	}

	/**
	 * Puts each tag on its own indented line; when direct is false, a blank line and the
	 * contained-maps heading come first. Empty when there are no tags.
	 */
	protected String buildRelatedNames(boolean direct) {
		if(tags == null) return "";
		StringBuilder builder = new StringBuilder();
		String linkPrefix = "\n\t";
		if(!direct) {
			builder.append("\n\n");
			builder.append(StringTable.containedOfflineMaps);
		}
		for(final String name : tags) {
			builder.append(linkPrefix);
			builder.append(formatNickname(name, true));
		}
		return builder.toString();
	}

	/**
	 * One ratio per layer from proxy.getScaleRatio, in entry order; null when there are no layers.
	 */
	public float[] getDistances(MapDescriptor proxy) {
		int count = entries.size();
		if(count > 0) {
			float[] result = new float[count];
			for(int v = 0; v < count; v++) {
				LayerInfo layer = entries.elementAt(v);
				result[v] = (float) proxy.getScaleRatio(layer.getView());
			}
			return result;
		}
		return null;
	}

	/**
	 * Prefers the bounding box size, otherwise the first layer's scale text; null when neither is
	 * available or an error occurs.
	 */
	public String getSizeKm() {
		try {
			if(boundingBox != null) return boundingBox.describeSize();
			else if(entries.size() > 0) {
				LayerInfo layer = entries.elementAt(0);
				if(layer.getView() != null) return layer.getView().getScaleText();
			}
		} catch (Exception err) {
			Logger2.logErrorDetail("getSizeKm", err);
		}
		return null;
	}

	public ScaleMode getDefaultRegion() {
		return ScaleMode.NONE_MODE;
	}

	/**
	 * A step past either end is refused with false; otherwise the index moves by delta and is
	 * clamped, so delta 5 at index 1 of 3 entries lands on 2.
	 */
	public boolean advanceIndex(int delta) {
		if(delta > 0 && currentIndex >= entries.size() - 1) return false;
		else if(delta < 0 && currentIndex == 0) return false;
		currentIndex += delta;
		if(currentIndex >= entries.size()) currentIndex = entries.size() - 1;
		if(currentIndex < 0) currentIndex = 0;
		return true;
	}

	/**
	 * Rebuilds the links from scratch: tags and every layer's children are cleared, then each
	 * related map is merged, by zoom id when hasIds holds and by aligning entry lists otherwise.
	 * True when at least one merge succeeded.
	 */
	public boolean updateFromMaps(MapDescriptor2[] values) {
		if(tags != null) tags.removeAllElements();
		for(LayerInfo layer : entries) {
			if(layer != null) layer.getView().clearChildren();
		}
		boolean updated = false;
		for(int v = 0; v < values.length; v++) {
			MapDescriptor2 descriptor = values[v];
			if(isRelatedTo(descriptor)) {
				MultiMap grid = (MultiMap) descriptor;
				boolean result = hasIds() ? updateMapReferences(grid) : appendEntries(grid);
				if(result) updated = true;
			}
		}
		return updated;
	}

	/**
	 * Creates the list on first use and skips maps that containsItem already finds.
	 */
	public void addRelatedMap(MultiMap o){
		if(relatedMaps == null){
			relatedMaps = new ObjectList<MultiMap>();
			relatedMaps.add(o);
		}
		else if(!relatedMaps.containsItem(o))
			relatedMaps.add(o);
	}

	public boolean is3dEnabled() {
		return globalOverride || allow3d;
	}

	public void addEntry(LayerInfo layer) {
		entries.add(layer);
	}

	/**
	 * Bit 0x40 of type marks a base map.
	 */
	public boolean isBaseMap() {
		return (type & 0x40) != 0;
	}

	/**
	 * Converts through the current layer, so the result depends on currentIndex.
	 */
	@Override
	public Coordinate toPoint(int x, int y) {
		MapDescriptor loader = createLoader();
		return loader.toPoint(x, y);
	}

	/**
	 * Layers count as having ids when the first layer's zoom is non-negative; updateFromMaps picks
	 * its merge strategy from this.
	 */
	public boolean hasIds() {
		return entries.size() > 0 && getDescriptor(0).getZoom() >= 0;
	}

	/**
	 * Equality needs a MultiMap with the same nickname; hashCode is also taken from the nickname.
	 */
	@Override
	public boolean equals(Object other) {
		return other instanceof MultiMap && ((MultiMap) other).nickName.equals(nickName) && hashCode() == other.hashCode();
	}

	public boolean isOverviewBlocked() {
		return overviewBlocked;
	}

	/**
	 * A map is never related to one with the same nickname, and one fixed pair of nicknames is
	 * related whatever their versions. Otherwise the other map's relatedName must equal this
	 * nickname or mapName, ignoring case, and both mapVersions must be equal.
	 */
	protected boolean isRelatedTo(MapDescriptor2 other) {
		if(other instanceof MultiMap) {
			MultiMap grid = (MultiMap) other;
			if(java.util.Objects.equals(grid.nickName, nickName)) return false;
			else if(grid.relatedName != null && nickName.equals("Österreich/Südtirol") && grid.relatedName.equals("Österreich")) return true;
			if(nickName != null && nickName.equalsIgnoreCase(grid.relatedName) && grid.mapVersion == mapVersion) return true;
			return mapName != null && mapName.equalsIgnoreCase(grid.relatedName) && grid.mapVersion == mapVersion;
		}
		return false;
	}

	/**
	 * The key is appended as a query string only when it is longer than two characters.
	 */
	public String appendOnlineKey(String url, int tileX, int tileY, int zoom) {
		String key = getOnlineKey();
		if(key != null && key.length() > 2) return url + "?" + key;
		return url;
	}

	/**
	 * A stored value starting with true or false is cleared in the screen settings, but this call
	 * still parses it into properties.
	 */
	protected void loadProperties() {
		String text = AppInitializer.getSettings().getScreen().getString(getDisplayNickname(false));
		if(text != null && (text.startsWith("true") || text.startsWith("false"))) {
			AppInitializer.getSettings().getScreen().putString(getDisplayNickname(false), "");
		}
		properties = new PropertyMap(text);
	}

	@Override
	public int hashCode() {
		return nickName.hashCode();
	}

	public boolean isDemoDisabled() {
		return demoDisabled;
	}

	/**
	 * Sets each layer's index to its position in entries, so it has to run again after entries
	 * change order or size.
	 */
	protected void updateIndices() {
		for(int i = 0; i < entries.size(); i++) {
			entries.elementAt(i).getView().index = i;
		}
	}

	/**
	 * Covered when any layer covers the point, as indexOfCovering decides.
	 */
	@Override
	public boolean contains3(Coordinate point) {
		return indexOfCovering(point) != -1;
	}

	/**
	 * Names are looked up in lowercase, so the table keys must be lowercase. Found layers get
	 * their index set and their counter raised; missing ones are removed, and i is decremented so
	 * the next entry is not skipped. Example: entries A, B, C with B missing leave A at 0 and C at
	 * 1.
	 */
	protected void linkDescriptors(Hashtable localMaps) {
		for(int i = 0; i < entries.size(); i++) {
			LayerInfo entry = entries.elementAt(i);
			Object localLayer = localMaps.get(entry.name.toLowerCase());
			if(localLayer != null && localLayer instanceof MapDescriptor) {
				entry.setView((MapDescriptor) localLayer);
				entry.getView().index = i;
				entry.getView().counter++;
			} else {
				entries.removeElementAt(i--);
			}
		}
	}

	/**
	 * Overlay atlases test with coversPoint and others with contains3; returns the first covering
	 * layer, or -1, also for a null point.
	 */
	public int indexOfCovering(Coordinate point) {
		if(point == null) return -1;
		int count = entries.size();
		for(int i = 0; i < count; i++) {
			LayerInfo entry = entries.elementAt(i);
			if(isOverlay()) {
				if(entry.getView().coversPoint(point)) return i;
			} else if(entry.getView().contains3(point)) return i;
		}
		return -1;
	}

	/**
	 * Locates through the current layer only, so a point outside that layer depends on that
	 * layer's own handling.
	 */
	@Override
	public int[] locate(Coordinate point) {
		MapDescriptor loader = createLoader();
		return loader.locate(point);
	}

	/**
	 * 0 is stored as 1, in line with versionsMatch, which treats versions below 1 as 1.
	 */
	public void setUseVersion(int setVersion) {
		if(setVersion == 0) setVersion = 1;
		properties.put("MapCurUseVersion", "" + setVersion);
		saveProperties();
	}

	public void setCurrentIndex(int index) {
		// 999999 selects the last layer, and indexes at or beyond the size are ignored.
		if(index == 999999) index = entries.size() - 1;
		if(index >= entries.size()) return;
		currentIndex = index;
	}

	protected void setDescription(String desc) {
		description = desc;
	}

	/**
	 * Keeps the current layer when it already covers the point; otherwise the first covering layer
	 * is chosen, and the index is unchanged if none covers it.
	 */
	public void selectCovering(Coordinate point) {
		if(point == null || (currentIndex >= 0 && entries.elementAt(currentIndex).getView().contains3(point))) return;
		int count = entries.size();
		for(int i = 0; i < count; i++) {
			if(entries.elementAt(i).getView().contains3(point)) {
				currentIndex = i;
				break;
			}
		}
	}

	public void setOnlineKey(String key) {
		properties.put("OnlineKey", key);
		saveProperties();
	}

	public void setBigScale(int scale) {
		properties.put("MapBigScale", "" + scale);
		saveProperties();
	}

	/**
	 * Each alias becomes an AnnotatedLayer that copies this map. Its nickname gets a "#" suffix
	 * when the copied mapVersion is above 1, and relinkEntries gives it its own layer views. Null
	 * when there are no aliases or the map is unlocked.
	 */
	public ObjectList<MultiMap> getAliasMaps() {
		if(aliases == null || !isLocked()) return null;
		ObjectList<MultiMap> aliasList = new ObjectList<MultiMap>();
		for(MapInfo info : aliases) {
			AnnotatedLayer map = new AnnotatedLayer(this, info);
			map.copyFrom(this);
			map.mapName = info.name();
			map.nickName = makeUniqueName(info.name(), map.mapVersion);
			((MultiMap) map).description = info.description();
			relinkEntries(map);
			aliasList.add(map);
		}
		return aliasList;
	}

	public int getEntryCount() {
		return entries.size();
	}

	/**
	 * Reads the atlas fields on top of the base fields; the numbered layer and alias keys follow
	 * the same numbering that saveToMap writes.
	 */
	@Override
	protected void loadFromMap(boolean rebaseFlag, PropertyMap2 content, String fileName) throws Exception {
		super.loadFromMap(rebaseFlag, content, fileName);
		description = (String) content.get("MapDescription");
		// A missing Version keeps the existing value; from 10 upward, the content key, license
		// bytes, key fields and mapVersion are also read.
		int storedVersion = content.getInt("Version");
		if(storedVersion == 0) storedVersion = version;
		version = storedVersion;
		if(storedVersion >= 10) {
			String key = content.getString("ContentId");
			if(key != null && key.trim().length() > 0) {
				archive = new ContentKey(key);
			}
			String licenseId = content.getString("LicenseId");
			if(licenseId != null && licenseId.trim().length() > 0) {
				data = TextUtils2.hexToBytes(licenseId);
			}
			tileHeight = content.getInt("EncryptionMode");
			tileWidth = content.getInt("ContentKeyId");
			flags = content.getInt("Remotekeynr");
			productId = (String) content.get("ProductId");
			mapName = (String) content.get("MapName");
			mapRelatedName = (String) content.get("MapRelatedName");
			int loadedVersion = content.getInt("MapVersion");
			// A missing MapVersion becomes 1.
			mapVersion = loadedVersion == 0 ? 1 : loadedVersion;
		} else {
			productId = (String) content.get("ProductId");
			mapName = (String) content.get("MapName");
			mapRelatedName = (String) content.get("MapRelatedName");
		}
		// Layers are read as numbered mapType and mapName pairs until the first missing type; any
		// exception ends the loop and keeps the layers read so far.
		int m = 0;
		try {
			while(true) {
				String mapType = (String) content.get("mapType" + m);
				if(mapType == null) break;
				String mapName = content.getRequiredString("mapName" + m);
				LayerInfo layer = new LayerInfo(this, mapType, mapName);
				entries.addElement(layer);
				m++;
			}
		} catch (Exception err) {
		}
		demoDisabled = content.getBoolean("DisableDemoMode");
		overviewBlocked = content.getBoolean("BlockOverviewMapLevels");
		allow3d = content.getBoolean("Is3dAllowed");
		mapSizeMb = content.getInt("mapSizeMB");
		// Aliases are read from alias0 upward until a key is missing or empty; each keeps its
		// number.
		for (int a = 0; ; a++) {
			String alias = content.getString("alias" + a);
			if (alias == null || alias.length() == 0) break;
			if (aliases == null) aliases = new ObjectList<MapInfo>();
			aliases.append(new MapInfo(a, alias));
		}
		loadProperties();
	}

	public ObjectList<MultiMap> getRelatedMaps(){
		return relatedMaps;
	}

	/**
	 * The entries vector is shared, not copied, so layer changes through one map show in the
	 * other; this method does not copy relatedMaps, aliases, properties, mapName or productId.
	 */
	public void copyFrom(MultiMap other) {
		super.copyFrom(other);
		demoDisabled = other.demoDisabled;
		overviewBlocked = other.overviewBlocked;
		allow3d = other.allow3d;
		extended = other.extended;
		description = other.description;
		entries = other.entries;
		currentIndex = other.currentIndex;
		mapSizeMb = other.mapSizeMb;
	}

	/**
	 * Scans for the smallest absolute scale difference, keeping the earlier layer on ties; -1 when
	 * there are no layers. Example: scales 1000, 5000 and 25000 with target 4000 give index 1.
	 */
	public int findClosestIndex(double scale) {
		int result = -1;
		double minDistance = 9999999999.0D;
		int count = entries.size();
		for(int i = 0; i < count; i++) {
			MapDescriptor element = getDescriptor(i);
			double dist = MathUtil.abs(element.getScale() - scale);
			if(dist < minDistance) {
				minDistance = dist;
				result = i;
			}
		}
		return result;
	}

	/**
	 * An unlocked map defers to the first locked related map; otherwise the stored
	 * MapCurUseVersion is returned.
	 */
	public int getMaxVersion() {
		if(!isLocked()) {
			ObjectList<MultiMap> mapList = getRelatedMapsExcluding(true, null);
			if(mapList.size() > 0) return mapList.get(0).getMaxVersion();
		}
		return properties.getInt("MapCurUseVersion");
	}

	/**
	 * Writes the same keys that loadFromMap reads: the keyed fields only from version 10 upward,
	 * layers as numbered mapName and mapType pairs, and aliases as numbered strings.
	 */
	@Override
	public PropertyMap2 saveToMap(PropertyMap2 target, boolean full_because) {
		target = super.saveToMap(target, full_because);
		KeyValue.addAll(target, //
				new KeyValue("DisableDemoMode", demoDisabled), //
				new KeyValue("BlockOverviewMapLevels", overviewBlocked), //
				new KeyValue("Is3dAllowed", allow3d), //
				new KeyValue("MapDescription", description));
		if(version >= 10) {
			String key = "", license = "";
			if(archive != null) {
				key = archive.toString();
			}
			license = TextUtils2.toHexString(data);
			KeyValue.addAll(target, //
					new KeyValue("ContentId", key), //
					new KeyValue("LicenseId", license), //
					new KeyValue("EncryptionMode", tileHeight), //
					new KeyValue("ContentKeyId", tileWidth), //
					new KeyValue("MapVersion", mapVersion), //
					new KeyValue("Remotekeynr", flags));
		}
		KeyValue.addAll(target, //
				new KeyValue("MapName", mapName), //
				new KeyValue("ProductId", productId));
		if(entries != null) {
			int idx = 0;
			for(LayerInfo pair : entries) {
				KeyValue.addAll(target, //
						new KeyValue("mapName" + idx, pair.name), //
						new KeyValue("mapType" + idx, pair.type));
				idx++;
			}
		}
		if(aliases != null) {
			int idx = 0;
			for(MapInfo info : aliases) {
				StringBuffer buf = new StringBuffer();
				info.appendTo(buf);
				KeyValue.addTo(target, new KeyValue("alias" + idx, buf.toString()));
				idx++;
			}
		}
		return target;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * Calls getSource on the current layer but returns that layer descriptor itself.
	 */
	@Override
	public Object getSource() {
		MapDescriptor loader = createLoader();
		loader.getSource();
		return loader;
	}

	/**
	 * Throws when currentIndex lies outside entries.
	 */
	public String getCurrentMapType() {
		return entries.elementAt(currentIndex).type;
	}

	/**
	 * Get the best matching map from the list of related maps. Among the maps
	 * whose version matches the version in use, the first unlocked map is
	 * returned, otherwise the last locked one; without any match this map is
	 * returned.
	 * 
	 * @return the best related map
	 */
	public MultiMap getBestRelatedMap() {
		MultiMap best = null;
		if(relatedMaps == null) return this;
		int use_version = getMaxVersion();
		int startupMode=0;
		try {
			startupMode = AppContext.getApp().getStartupMode();
		} catch (Exception exc) {
		}
		// without a stored version, startup mode 1 picks the highest related version
		if(use_version == 0 && startupMode == 1) {
			use_version = maxVersion();
			setUseVersion(use_version);
		}
		// The first unlocked match wins at once, while locked matches are remembered and the last
		// one takes over the group's related list. Example: with version 2 in use, [A v1 unlocked,
		// B v2 locked, C v2 unlocked] gives C, and [B v2 locked, D v2 locked] gives D.
		for(final MultiMap localMap : relatedMaps) {
			boolean versionsMatch = versionsMatch(localMap.mapVersion, use_version);
			if(!versionsMatch) continue;
			else if(!localMap.isLocked()) {
				return localMap;
			}
			best = localMap;
			best.relatedMaps = relatedMaps;
		}
		if(best != null) return best;
		return this;
	}

	@Override
	public int appendDescription(StringBuffer target) {
		MapDescriptor loader = createLoader();
		return loader.appendDescription(target);
	}

	/**
	 * Versions below 1 count as 1, so 0 and 1 match.
	 */
	private static boolean versionsMatch(int suppliedVersion, int currentVersion) {
		int version = suppliedVersion < 1 ? 1 : suppliedVersion;
		return version == (currentVersion < 1 ? 1 : currentVersion);
	}

	public Resource getCacheFile() {
		return ResourceOpener.loadPackage(getDisplayName(true));
	}

	/**
	 * Paths containing "/net/" pass kind 14 to the superclass and others pass kind 2; the file
	 * path is set only after loading succeeds.
	 */
	public MultiMap(String fullPath) throws Exception {
		super(fullPath.indexOf("/net/") == -1 ? 2 : 14);
		loadFromString(true, fullPath);
		setFilePath(fullPath);
	}

	public MultiMap (byte[] contents, int recursion)
			throws Exception {
		super(2);
		loadFromBytes(false, contents, "");
	}

	public MultiMap(PropertyMap2 contents) throws Exception {
		super(2);
		loadFromMap(false, contents, "");
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
		throw (T)ex;
	}

	/**
	 * A layer view owned by an alias atlas; equality also requires owners with the same nickname,
	 * while hashCode uses only the layer nickname.
	 */
	public static class DescriptorAlias extends MapDescriptor {

		public DescriptorAlias() {
		}

		@Override
		public boolean equals(Object other) {
			if(!super.equals(other) || !(other instanceof DescriptorAlias)) return false;
			DescriptorAlias alias = (DescriptorAlias) other;
			return getOwner().nickName.equals(alias.getOwner().nickName);
		}

		@Override
		public int hashCode() {
			return nickName.hashCode();
		}

		/**
		 * Decide whether the location is covered, delegating to the owning
		 * alias atlas.
		 * 
		 * @param location a geo location
		 * @return true if the provided location is covered, false otherwise
		 */
		@Override
		public boolean contains3(Coordinate location) {
			// Uses the alias atlas's coverage rather than the layer's own; with any other owner it
			// logs the problem and falls back to the layer's bounds.
			if(getOwner() instanceof AnnotatedLayer) return ((AnnotatedLayer) getOwner()).contains3(location);
			else {
				Logger2.errorLine("MapDescriptorAlias should not contain an atlas which is not a MapAtlasAlias, nor should it be null! " + getOwner());
				return super.contains3(location);
			}
		}

		/**
		 * Get the pixel of the owning alias atlas' location, falling back to
		 * the default center pixel.
		 * 
		 * @return the center pixel
		 */
		@Override
		public int[] getCenterPixel() {
			// Centers on the alias atlas's location when that maps to a pixel; otherwise it logs
			// and returns the layer's default center.
			if(getOwner() instanceof AnnotatedLayer) {
				final AnnotatedLayer atlasAlias = (AnnotatedLayer) getOwner();
				Coordinate bestView = atlasAlias.location();
				if(bestView != null) {
					int[] pixel = locate(bestView);
					if(pixel != null) return pixel;
				}
			} else {
				Logger2.errorLine("MapDescriptorAlias should not contain an atlas which is not a MapAtlasAlias, nor should it be null! " + getOwner());
			}
			Logger2.errorLine("MapDescriptorAlias Could not find proper center point?" + getOwner());
			return super.getCenterPixel();
		}
	}
}
