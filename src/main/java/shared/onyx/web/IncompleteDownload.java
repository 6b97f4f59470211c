package shared.onyx.web;

import java.io.IOException;
import java.util.HashSet;

import app.archive.FileOperation;
import app.cache.AbstractLoader;
import app.cache.Loader;
import app.util.ObjectList;

/**
 * An unfinished download found on storage: a ".temp" file (with the bookmark named by
 * MapFileUrl.toAmurlName beside it, if any), or a folder below the root that still holds a
 * bookmark.
 */
public class IncompleteDownload {
	private final String path;
	private final Bookmark bookmark;

	private IncompleteDownload(String path, Bookmark bookmark) {
		this.path = path;
		this.bookmark = bookmark;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Null when the download left no bookmark, so it cannot be resumed.
	 */
	public Bookmark getBookmark() {
		return bookmark;
	}

	/**
	 * Deletes the partial file or folder and its bookmark.
	 */
	public void deleteFiles() {
		FileOperation.deleteFiles(path, null);
		if (bookmark != null)
			bookmark.delete();
	}

	/**
	 * Looks through root and the folders below it, down to the given number of levels.
	 */
	public static Loader<IncompleteDownload> loadAsync(final String root, final int levels) {
		return new AbstractLoader<IncompleteDownload>() {
			@Override
			public ObjectList<IncompleteDownload> loadData() throws Exception {
				ObjectList<IncompleteDownload> result = new ObjectList<IncompleteDownload>();
				collect(root, levels, true, result);
				return result;
			}
		};
	}

	private static void collect(String dir, int levels, boolean isRoot, ObjectList<IncompleteDownload> result)
			throws IOException {
		ObjectList<String> entries = new ObjectList<String>();
		// Entries are used as full paths and compared with joinPath results, so both must have the
		// same form.
		FileOperation.listFiles(dir, entries, "*");
		// Bookmark paths already paired with a .temp file, so the second pass does not list them
		// again.
		HashSet<String> claimed = new HashSet<String>();
		// This pass must finish first: the second pass needs the complete set of claimed
		// bookmarks.
		for (String entry : entries) {
			if (entry.endsWith(".temp")) {
				String bookmarkPath = FileOperation.joinPath(dir, MapFileUrl.toAmurlName(FileOperation.baseName(entry)));
				claimed.add(bookmarkPath);
				// A .temp file without a bookmark is still listed, with a null bookmark, so it can
				// be deleted but not resumed.
				result.add(new IncompleteDownload(entry,
						FileOperation.exists(bookmarkPath) ? Bookmark.load(bookmarkPath) : null));
			}
		}
		for (String entry : entries) {
			if (entry.endsWith(".amurl")) {
				// A lone bookmark in a subfolder stands for that whole folder; in the root it is
				// skipped, since deleteFiles on the root path would remove all of it. Two lone
				// bookmarks in one folder give two entries with the same path.
				if (!isRoot && !claimed.contains(entry))
					result.add(new IncompleteDownload(dir, Bookmark.load(entry)));
			} else if (levels > 1 && FileOperation.isDir(entry)) {
				collect(entry, levels - 1, false, result);
			}
		}
	}
}
