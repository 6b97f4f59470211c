package shared.onyx.web;

import java.nio.charset.StandardCharsets;

import app.archive.FileOperation;

/**
 * A ".amurl" file kept beside an unfinished download: the source URL on the first line, the
 * display name on the second. It is deleted once the download is complete.
 */
public class Bookmark {
	private final MapFileUrl source;
	private String displayName;
	private String path;

	public Bookmark(MapFileUrl source) {
		this.source = source;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public MapFileUrl toMapFileUrl() {
		return source;
	}

	public void save(String path) {
		this.path = path;
		// A missing display name is written as an empty second line, so load reads back "" rather
		// than null.
		String text = source.getOriginalUrl() + "\n" + (displayName != null ? displayName : "");
		FileOperation.writeBytes(path, text.getBytes(StandardCharsets.UTF_8));
	}

	public void delete() {
		// Does nothing until save or load has set the path.
		if (path != null)
			FileOperation.deleteIfExists(path);
	}

	/**
	 * Reads a saved bookmark back; a file without a URL gives null.
	 */
	static Bookmark load(String path) {
		// Limit 2 keeps a display name that holds line breaks in one piece.
		String[] lines = new String(FileOperation.readAllBytes(path), StandardCharsets.UTF_8).split("\n", 2);
		// An empty or blank first line counts as no URL.
		if (lines[0].trim().length() == 0)
			return null;
		Bookmark bookmark = new Bookmark(new MapFileUrl(lines[0].trim()));
		// Only the URL is trimmed; the display name is kept as written.
		bookmark.displayName = lines.length > 1 ? lines[1] : null;
		bookmark.path = path;
		return bookmark;
	}
}
