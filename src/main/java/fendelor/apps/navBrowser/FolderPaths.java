/*
 * Maps a logical folder name to a directory path under one of two roots taken from the MapRegistry
 * base class: the installation root (getInternPath) or the user's home root (getHomePath).
 * getInstalledPath and getStoragePath differ only in which root lookupFolder starts from.
 * lookupFolder passes each known name to the base class's resolveFolder, or resolvePath for
 * "maps", and throws a MessageException for any other name. @SneakyThrows lets that checked
 * exception escape without a throws clause.
 */
package fendelor.apps.navBrowser;

import app.core.MapRegistry;
import app.core.PropertyManager;
import app.util.MessageException;
import lombok.SneakyThrows;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.DeviceInfo;

public class FolderPaths extends MapRegistry {

	public FolderPaths() {
		super("navbr", "apemap", PropertyManager.getInstance());
	}
	
	@SneakyThrows
	private String lookupFolder(String name, boolean isInternal) {
		// The root is picked before the name is checked, so even the plain "app" case depends on
		// isInternal.
		String appPath = isInternal ? getInternPath() : getHomePath();
		// A null name and "app" both return the bare root, with no subfolder resolved. For
		// example, lookupFolder(null, true) returns getInternPath() unchanged.
		if(name == null || name.equals("app")) return appPath;
		// "maps" is the only name sent through resolvePath, with an extra null argument and a last
		// flag taken from the device vendor check. Every other known name goes through
		// resolveFolder, and only "nms" passes true as the last flag.
		if(name.equals("maps"))
			return resolvePath("maps", appPath, null, "maps", false, DeviceInfo.isVendor(2));
		else if(name.equals("atlas"))
			return resolveFolder("atlas", appPath, "atlas", false);
		else if(name.equals("tracks"))
			return resolveFolder("tracks", appPath, "tracks", false);
		else if(name.equals("nms"))
			return resolveFolder("nms", appPath, "nms", true);
		else if(name.equals("touren"))
			return resolveFolder("touren", appPath, "touren", false);
		else if(name.equals("pois"))
			return resolveFolder("pois", appPath, "pois", false);
		else if(name.equals("sounds"))
			return resolveFolder("sounds", appPath, "sounds", false);
		else if(name.equals("net"))
			return resolveFolder("net", appPath, "net", false);
		else if(name.equals("db"))
			return resolveFolder("db", appPath, "db", false);
		else if(name.equals("temp"))
			return resolveFolder("temp", appPath, "temp", false);
		else if(name.equals("net/locationdb"))
			return resolveFolder("net/locationdb", appPath, "net/locationdb", false);
		else if(name.equals("overlays"))
			return resolveFolder("overlays", appPath, "overlays", false);
		else if(name.equals("recyle"))
			return resolveFolder("recyle", appPath, "recyle", false);
		else if(name.equals("media"))
			return resolveFolder("media", appPath, "media", false);
		else if(name.equals("net/elevations"))
			return resolveFolder("net/elevations", appPath, "net/elevations", false);
		else if(name.equals("net/512x512/maps"))
			return resolveFolder("net/512x512/maps", appPath, "net/512x512/maps", false);
		// "maps/elevations" is served from the net/elevations folder
		else if(name.equals("maps/elevations"))
			return resolveFolder("net/elevations", appPath, "maps/elevations", false);
		else
			throw new MessageException(StringTable.errNavDirectory, name);
	}

	/**
	 * Resolves the folder under the installation root.
	 */
	public String getInstalledPath(String name) {
		return lookupFolder(name, true);
	}

	/**
	 * Resolves the folder under the home root, which is the root that StorageSelector moves.
	 */
	public String getStoragePath(String name) {
		return lookupFolder(name, false);
	}

	
}
