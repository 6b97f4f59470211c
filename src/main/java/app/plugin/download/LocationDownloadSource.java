/*
 * Builds the download list from an index at the server base's locationdb/index2.mf, loaded through
 * PageCache and parsed as properties. Entries are keyed item0, item1 and so on. Each entry's url
 * is joined to the network URL root, and its path is joined to the "app" setting. Entries whose
 * path is absolute, contains a colon or has a ".." segment are skipped. Returns null when loading
 * fails or the index has no keys.
 */
package app.plugin.download;

import java.io.ByteArrayInputStream;

import app.archive.ServiceUrls;
import app.archive.FileOperation;
import app.archive.PageCache;
import app.util.ObjectList;
import app.util.PropertyMap2;

import fendelor.apps.common.AppContext;

/**
 * Reads the "index2.mf" of the location database and creates one item per entry.
 */
public class LocationDownloadSource implements DownloadSource {

	private String directory;

	public LocationDownloadSource(String directory) {
		this.directory = directory;
	}

	@Override
	public String getName() {
		return directory;
	}

	@Override
	public DownloadItem[] getItems() {
		String appHome;
		PropertyMap2 itemList;
		try {
			appHome = AppContext.getApp().getSetting("app");
			String url = FileOperation.joinPath(
					FileOperation.joinPath(PageCache.getInstance().getServerBase(), "locationdb"), "index2.mf");
			byte[] data = PageCache.getInstance().loadRefresh(url);
			itemList = new PropertyMap2();
			itemList.load(new ByteArrayInputStream(data));
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		String urlRoot = ServiceUrls.getNetUrl() + "/locationdb";

		ObjectList<DownloadItem> items = new ObjectList<DownloadItem>();
		if (itemList.size()>0) {
			// The loop has no bound of its own. It stops at the first index whose name is empty,
			// so a gap in the numbering ends the list early.
			for (int i = 0; true; i++) {
				String base = "item" + i;
				String name = itemList.getString(base + ".name");
				String desc = itemList.getString(base + ".desc");
				String url = itemList.getString(base + ".url");
				String path = itemList.getString(base + ".path");
				long length = itemList.getLong(base + ".length");

				// Checked on the raw path from the index, before it is joined to the app home.
				boolean relativePath = isRelativeInside(path);
				url = FileOperation.joinPath(urlRoot, url);
				path = FileOperation.joinPath(appHome, path);

				if (name.length() > 0) {
					if (relativePath) {
						items.addElement(new UrlDownloadItem(name, desc, url, path, length));
					}
				}
				else {//end
					break;
				}
			}
			DownloadItem[] itemArray = new DownloadItem[items.size()];
			items.copyInto(itemArray);
			return itemArray;
		}
		return null;
	}

	/**
	 * @return true if the given path is relative and does not leave its base directory.
	 */
	private static boolean isRelativeInside(String relative) {
		if (relative == null) {
			return false;
		}
		// Backslashes become slashes so both separator styles go through the same checks.
		String p = relative.replace('\\', '/');
		// Examples: "/data" and "C:/maps" are rejected here, "maps/../x" is rejected by the
		// segment loop, and "maps/de.db" is accepted.
		if (p.startsWith("/") || p.indexOf(':') >= 0) {
			return false;
		}
		for (String segment : p.split("/")) {
			if (segment.equals("..")) {
				return false;
			}
		}
		return true;
	}
}
