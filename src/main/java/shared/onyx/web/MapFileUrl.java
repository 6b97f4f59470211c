/*
 * Parses a map-download URL of the form scheme:path?key=value&... into its scheme, its path and
 * settings read from the query. From these it derives the URLs of a file split into numbered
 * parts. Part 1 keeps the plain file name, and part N gets "_N" before the extension.
 * getUrlsForCount gives URLs with the own scheme swapped for http or https, while buildPageUrls
 * gives the same names under a base the caller passes in. A Callback can be attached, and cancel
 * calls it.
 */
package shared.onyx.web;

import app.archive.FileOperation;
import app.util.Callback;
import app.util.ObjectList;
import app.util.PropertyMap;
import app.util.TextUtils2;

public class MapFileUrl {

	private String scheme;
	private String url;
	private String path;

	private PropertyMap params;

	private int fileSize;
	private boolean preventOpenMap;
	/**
	 * At least 1 once the constructor has run.
	 */
	private int fileCount;
	private boolean useHttps;
	private Callback callback;

	/**
	 * Any page number below 2 uses the plain file name; for example, for path ".../map.zip" page 3
	 * gives uri joined with "map_3.zip".
	 */
	private String buildPageUrl(String uri, int pageNumber) {
		String fileName = FileOperation.baseName(this.path);

		String extension = FileOperation.extension(fileName);
		String base = FileOperation.stripExtension(fileName);
		if (pageNumber < 2) {
			return FileOperation.joinPath(uri, fileName);
		} else {
			return FileOperation.joinPath(uri, base + "_" + pageNumber
					+ extension);
		}

	}

	public MapFileUrl(String url) {
		this.url = url;

		// Everything before ':' is the scheme and everything before '?' the path; the query is the
		// text after the last '?'.
		this.scheme = TextUtils2.substringBefore(this.url, ":", false);
		this.path = TextUtils2.substringBefore(this.url, "?", false);

		String strParams = TextUtils2
				.substringAfterLast(this.url, "?", false);
		// Query pairs are changed from '&' to ';' separators for PropertyMap; with no query text
		// an empty map is used, so the lookups below fall back to PropertyMap's defaults.
		this.params = strParams != null ? new PropertyMap(strParams.replace(
				"&", ";")) : new PropertyMap();

		preventOpenMap = params.getBoolean("preventOpenMap");
		fileSize = params.getInt("fileSize");

		// Note the lower-case key "filecount"; values below 1 are raised to 1, so there is always
		// at least one part.
		fileCount = params.getInt("filecount");
		if (fileCount < 1)
			fileCount = 1;

		useHttps = params.getBoolean("https");
	}

	// Replaces the own scheme with http or https.
	private String normalizeScheme(String url) {
		String scheme = getScheme();
		if (url.startsWith(scheme)) {
			return (isHttps() ? "https" : "http")
					+ url.substring(scheme.length());
		} else {
			return url;
		}
	}

	public String getExtension() {
		return FileOperation.extension(getPath());
	}

	public int getFileCount() {
		return fileCount;
	}

	public String getFileName() {
		return FileOperation.baseName(this.path);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality and hashCode both use the full original URL, query included, so URLs that
		// differ only in parameter order are different keys.
		if (!(obj instanceof MapFileUrl))
			return false;
		return this.url.equals(((MapFileUrl) obj).url);
	}

	public int getFileSize() {
		return fileSize;
	}

	/**
	 * A pageCount of zero or less falls back to the parsed file count; names are joined to uri as
	 * they are, with no scheme rewriting.
	 */
	public String[] buildPageUrls(int pageCount, String uri) {
		if (pageCount <= 0)
			pageCount = this.getFileCount();

		ObjectList<String> result = new ObjectList<String>();
		for (int i = 0; i < pageCount; i++) {
			result.add(buildPageUrl(uri, i + 1));
		}

		String[] array = new String[result.size()];
		result.toArray(array);

		return array;

	}

	public String[] buildDefaultPageUrls(String uri) {
		return buildPageUrls(this.getFileCount(), uri);

	}

	@Override
	public int hashCode() {
		return this.url.hashCode();
	}

	public String getUrl() {
		// The query is dropped and the scheme rewritten, giving the URL of part 1.
		return normalizeScheme(this.path);
	}

	/**
	 * Always adds the "_N" suffix, even for 1; getUrlsForCount asks only for 2 and up.
	 */
	public String getPageUrl(int pageNumber) {
		String extension = FileOperation.extension(this.path);
		return normalizeScheme(FileOperation.stripExtension(this.path) + "_"
				+ pageNumber + extension);
	}

	public String[] getUrls() {
		return getUrlsForCount(this.getFileCount());
	}

	public String[] getUrlsForCount(int pageCount) {
		if (pageCount <= 0)
			pageCount = this.getFileCount();

		ObjectList<String> result = new ObjectList<String>();
		result.add(this.getUrl());

		for (int i = 0; i < (pageCount - 1); i++) {
			result.add(this.getPageUrl(i + 2));
		}

		String[] array = new String[result.size()];
		result.toArray(array);

		return array;
	}

	/**
	 * Example: path ".../m.zip" with base "/data" gives "/data/m.amurl".
	 */
	public String buildAmurlPath(String baseDirectory) {
		String name = FileOperation.baseName(this.path);
		name = FileOperation.stripExtension(name);
		name += ".amurl";
		return FileOperation.joinPath(baseDirectory, name);
	}

	public PropertyMap getParams() {
		return params;
	}

	public String getScheme() {
		return scheme;
	}

	public String getOriginalUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}

	public String getHierarchicalPart() {
		String result = TextUtils2.substringAfter(this.url, ":", false);
		if (result.startsWith("//"))
			result = result.substring(2);
		if (result.startsWith("/"))
			result = result.substring(1);

		return result;
	}

	public Callback getCallback() {
		return callback;
	}

	public boolean isHttps() {
		return useHttps;
	}

	@Override
	public String toString() {
		return url;
	}

	public boolean isPreventOpenMap() {
		return this.preventOpenMap;
	}

	public boolean isZip() {
		return ".zip".equals(this.getExtension());
	}

	public void cancel() {
		// Copied to a local so that a concurrent setCallback(null) between the check and the call
		// cannot cause a NullPointerException.
		Callback callback = this.callback;
		if (callback != null)
			callback.run2();
	}

	public MapFileUrl setPreventOpenMap(boolean preventOpenMap) {
		this.preventOpenMap = preventOpenMap;
		return this;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * A trailing ".temp" is stripped first, then one more extension, so "m.zip.temp" and "m.zip"
	 * both become "m.amurl".
	 */
	public static String toAmurlName(String baseName) {
		baseName = FileOperation
				.stripExtension(baseName.endsWith(".temp") ? FileOperation
						.stripExtension(baseName) : baseName);

		return baseName + ".amurl";
	}

	public static MapFileUrl forLegacyDownload(String baseName) {
		// The base name ends up in the "name" query parameter, where getParams() can read it back.
		return new MapFileUrl("apemap://legacyDownload?name=" + baseName);
	}

}
