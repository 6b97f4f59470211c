/*
 * Lists map descriptors found in local storage. A lazily created shared instance scans a file
 * index once and caches atlases and single maps, while findMaps loads descriptors from a fixed
 * folder on each call. getAtlases returns the cached atlases followed by a fresh findMaps result.
 * reset drops the shared instance, so the next getInstance starts with empty caches.
 */
package app.map4;

import java.util.Vector;

import app.archive.FileList;
import app.archive.FileOperation;
import app.archive.PageCache;
import app.util.Logger2;
import app.util.ObjectList;
import fendelor.apps.common.AppContext;
import fendelor.map.descriptor.MapDescriptor;
import fendelor.map.descriptor.MapDescriptor2;
import fendelor.map.descriptor.MultiMap;
import fendelor.map.descriptor.loader.MapInfoLoader;
import fendelor.map.descriptor.loader.LoadedMap;

public class NetMapDescriptors {
  /**
   * the logical singleton NetMapDescriptors instance
   */
  private static NetMapDescriptors instance;
  private MapDescriptor2[] atlases;
  private MapDescriptor2[] maps;

  private void load() throws Exception {
	scanFiles(PageCache.getInstance().resolveLocalPath(true));
  }

  /**
   * Gets the NetMapDescriptors instance for this application
   *
   * @return the instance of networked NetMapDescriptors for this application
   */
  public static NetMapDescriptors getInstance() {
	// Created on first use; any exception is logged and rethrown as a RuntimeException carrying
	// its message.
	if (instance == null) {
	  try {
		instance = new NetMapDescriptors();
	  } catch (Exception e) {
		Logger2.logErrorDetail("Creating NetMapDescriptors()", e);
		throw new RuntimeException("NetMapDescriptors: " + e.getMessage());
	  }
	}
	return instance;
  }

  public static void reset() {
	instance = null;
  }

  private void scanFiles(String path) throws Exception {
	// The index lists one file name per line, relative to path. Names ending in map.mf become
	// single-map descriptors and names ending in atlas.mf become atlases, with duplicates dropped
	// by contains.
	Vector<String> files = FileOperation.readLines(path + "/@files", -1);
	int count = files.size();
	ObjectList atlasList = new ObjectList();
	ObjectList mapList = new ObjectList();

	// the first entry is skipped
	for (int i = 1; i < count; i++) {
	  String fileName = files.elementAt(i);
	  // Joined without adding a separator, so any separator must come from the index entry itself.
	  String fullName = path + fileName;
	  if (fileName.endsWith("map.mf")) {
		mapList.append(new MapDescriptor(fullName, false, null));
	  } else if (fileName.endsWith("atlas.mf")) {
		MultiMap map = new MultiMap(fullName);
		if (!atlasList.contains(map)) {
		  atlasList.append(map);
		}
	  }
	}
	atlases = MapDescriptor2.fromList(atlasList);
	maps = MapDescriptor2.fromList(mapList);
  }

  public MapDescriptor2[] getAtlases() throws Exception {
	// A null cache triggers a full rescan, which fills both atlases and maps.
	if (atlases == null) {
	  load();
	}
	return MapDescriptor2.concat(atlases, findMaps());
  }

  public MapDescriptor2[] getMaps() throws Exception {
	if (maps == null) {
	  load();
	}
	return maps;
  }

  /**
   * Not cached, so each call rereads the folder. Only files that the loader accepts and that yield
   * a non-null map are kept, in list order.
   */
  public MapDescriptor2[] findMaps() throws Exception {
	ObjectList mapList = new ObjectList();
	String path = AppContext.getApp().resolveName("net/512x512/maps");
	FileList list = new FileList(1, new String[]{path});
	MapInfoLoader loader = new MapInfoLoader();

	for (int i = 0; i < list.size(); i++) {
	  FileList.FileEntry file = list.entryAt(i);
	  if (loader.accepts(file.getUrl())) {
		LoadedMap loaded = loader.load(file.getUrl());
		if (loaded != null && loaded.getMap() != null) {
		  mapList.add(loaded.getMap());
		}
	  }
	}
	MapDescriptor2[] result = new MapDescriptor2[mapList.size()];
	mapList.toArray(result);
	return result;
  }
}
