package app.archive;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.midlet.MIDlet;

import app.platform.AppInitializer;
import app.util.Logger2;
import app.util.PropertyMap2;
import device.info.DeviceInfo;
import lombok.SneakyThrows;

/**
 * Process-wide singleton that loads net pages and the versioned properties pack, caching them
 * under the data path.
 */
public class PageCache implements PageSource {

    /**
     * -1 means not read yet; the first successful readVersion stores the bundled version here.
     */
    private int cachedVersion = -1;

    /**
     * Removes the versioned properties folder from a path.
     * E.g. "res://properties15_512x512.pk/properties15.mf" -> "res://properties15.mf"
     *
     * @return stripped version of the name, or null if name doesn't have version suffix
     */
    public static String removeVersionSuffix(String name) {
        int prefixLength = "properties".length();
        int startPos = name.indexOf("properties");
        if (startPos >= 0) {
            String suffix = versionSuffix();
            int endPos = name.indexOf(suffix, startPos);
            // Accepts only 1 to 3 characters between "properties" and the suffix.
            if (endPos >= 0 && 1 <= endPos - startPos - prefixLength
                    && endPos - startPos - prefixLength <= 3) {
                return name.substring(0, startPos) + name.substring(endPos + suffix.length() + 1);
            }
        }
        return null;
    }

    /**
     * Creates a marker file holding the given info.
     * Used to record a 404 response.
     */
    private static void createMarkerFile(final String path, final String info) {
        // The marker sits beside the page as "<path>.txt", and hasMarker tests for it.
        String target = markerPath(path);
        try {
            // The operation is created with mode 3 and writes the info text as its content.
            new FileOperation(target, 3) {

                @Override
                @SneakyThrows
                protected void process(InputStream in, OutputStream out, Object param) {
                    out.write((info + "\n").getBytes());
                }
            }.execute();
        } catch (Exception e) {
            // A failed marker write is only logged, so the next fetch tries the network again.
            Logger2.errorLine("createDummyMarkerFile: " + target + e + "#Info: " + info);
            e.printStackTrace();
        }
    }

    /**
     * Returns the marker file path for a given path.
     */
    private static String markerPath(String path) {
        return path + ".txt";
    }

    public static PageCache getInstance() {
        // Lazy creation without locking; reset drops the instance so the next call builds a new
        // one.
        if (instance == null) {
            instance = new PageCache();
        }
        return instance;
    }

    private static String versionSuffix() {
        return "_" + getResolution() + ".pk";
    }

    /**
     * Properties resource file name with resolution suffix.
     */
    public static String getResourceName() {
        if (resourceName == null) {
            // Cached once for the process; it depends on getResolution, which is fixed.
            resourceName = FileOperation.stemName("properties15.mf") + "_" + getResolution() + ".pk";
        }
        return resourceName;
    }

    /**
     * Reads the properties version from the bundled properties resource.
     */
    private int readVersion() {
        int version;
        // Returns the cached version after the first success; failures are not cached and read
        // again next time.
        if (cachedVersion >= 0) {
            return cachedVersion;
        }
        LimitedInputStream in = null;
        try {
            String base = "res://" + getResourceName();
            in = ResourceOpener.openStreamDefault(base + "/properties15.mf", null, 14);
            PropertyMap2 props = new PropertyMap2();
            props.load(in);
            cachedVersion = props.getInt("version");
            version = cachedVersion;
        } catch (Exception e) {
            e.printStackTrace();
            // -1 is lower than any stored version, so checkUpdate never replaces the file on a
            // read error.
            version = -1;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception exc) {
                }
            }
        }
        return version;
    }

    private static PageCache instance;

    private static String resourceName;

    private PropertyMap2 properties;

    private String currentPath;

    private String getBaseUrl() {
        return ServiceUrls.getNetUrl();
    }
    

    public static void reset() {
        instance = null;
        // Clears the FileOperation caches as well, so later checks see the current file state.
        FileOperation.clearCaches();
    }

    /**
     * Checks for a resource update and replaces the properties file if necessary.
     */
    public void checkUpdate() {
        String filePath = resolveLocalPath(false);
        if (FileOperation.existsSafe(filePath)) {
            PropertyMap2 props = getProperties(false);
            if (props == null) {
                return;
            }
            int version = props.getInt("version");
            // Replaces the local pack only when the bundled version is newer than the stored one.
            if (readVersion() > version) {
                FileOperation.delete(filePath);
                // Clearing the field forces the following getProperties call to load again instead
                // of returning the old map.
                properties = null;
                // now the resource file must exist
                getProperties(false);
            }
        }
    }

    public String toLocalUrl(String url) {
        // Everything after the first "/net" is appended to the base URL; when "/net" is absent or
        // at index 0 the whole url is appended.
        int netPos = url.indexOf("/net");
        int netLen = 4;
        int start = 0;
        if (netPos > 0) {
            start = netPos + netLen;
        }
        return getBaseUrl() + url.substring(start);
    }

    /**
     * Reloads properties and checks download success.
     * On failure, throws an exception and restores the backed-up old file.
     */
    public void reloadProperties() throws Exception {
        PropertyMap2 result = null;
        Exception ex = null;
        // Dropping the cached map makes getProperties(true) below load again.
        properties = null;
        String filePath = resolveLocalPath(false);
        String backup = filePath + ".bak";
        boolean hasBackup = false;
        
		// remove backup
        FileOperation.deleteIfExists(backup);
        
        if (FileOperation.existsSafe(filePath)) {
            FileOperation.renameTo(filePath, getResourceName() + ".bak");
            hasBackup = true;
        }
        try {
            result = getProperties(true);
        } catch (Exception ex2) {
            ex = ex2;
        }
        // A null result means loading failed; the earlier pack is moved back before the error is
        // raised.
        if (result == null) {
            // restore
            if (hasBackup) {
                FileOperation.renameTo(backup, getResourceName());
            }
            throw new Exception("Laden fehlgeschlagen, bitte prüfe Deine Internetverbindung!" + " (" + ex + ")");
        } else if (backup != null) {
            try {
                FileOperation.delete(backup);
            } catch (Exception exc) {
                
            }
        }
    }

    // ==================================================================
    // PageSource interface implementation
    // ==================================================================

    @Override
    public boolean isAllowed(String path, String alt) {
        // Without an alternative source, "/navbr/net/" must occur after index 0 of the path.
        return (alt != null || path.indexOf("/navbr/net/") > 0);
    }

    @Override
    public boolean hasMarker(String filePath) {
        return FileOperation.existsSafe(markerPath(filePath));
    }

    @Override
    public byte[] fetch(String path, String alt, int maxSize, LoadResult holder) {
        try {
            // A marker left by an earlier 404 skips the network unless the device forces loading;
            // the caller then sees status 404.
            if (!DeviceInfo.instance.isPc() && hasMarker(path)) {
                if (holder != null) {
                    holder.status = 404;
                }
                return null;
            }
            // An empty alternative counts as none; the maxSize argument is handed on as the
            // maxVersion parameter of the loaders.
            return (alt == null || alt.length() <= 0)
                    ? loadRange(path, 0, maxSize)
                    : loadWith(true, path, alt, 0, maxSize);
        } catch (Exception ex) {
            // interruptions and version conflicts go to the caller
            if (ex instanceof InterruptedException || ex instanceof InvalidVersionException) {
                throw ex;
            }
            if (ex instanceof HttpStatusException) {
                HttpStatusException exc = (HttpStatusException) ex;
                // Only a 404 leaves a marker; other HTTP errors are logged, and both report their
                // status through holder.
                if (exc.statusCode == 404) {
                    createMarkerFile(path, "httprepsonse=" + exc.statusCode);
                } else {
                    Logger2.logErrorDetail("(1)Laden fehlgeschlagen!", exc);
                }
                if (holder != null) {
                    holder.status = exc.statusCode;
                }
                return null;
            }
            // Any other failure is logged and yields null with holder left unchanged.
            Logger2.logErrorDetail("(2)Laden fehlgeschlagen!", ex);
            return null;
        }
    }

    @Override
    public boolean isOnline() {
        return MIDlet.hasNetwork();
    }

    /**
     * Loads a resource URL from the net.
     *
     * @param url
     *            original URL
     */
    public byte[] load(String url) {
        // Passing -1 as maxVersion turns off the version check.
        return loadRange(url, 0, -1);
    }

    /**
     * Loads a resource URL from the net with optional size validation.
     *
     * @param url
     *            original URL
     * @param minSize
     *            minimum expected size (0 = no check)
     * @param maxVersion
     *            max file version to accept (-1 = no check)
     */
    public byte[] loadRange(String url, int minSize, int maxVersion) {
        return loadWith(false, url, null, minSize, maxVersion);
    }

    /**
     * Loads a resource with optional image header masking and alternative URL.
     *
     * @param unmask
     *            whether to toggle the XOR mask on image headers
     * @param url
     *            original URL
     * @param alternativeUrl
     *            alternative URL (null to use default)
     * @param minSize
     *            minimum expected size (0 = no check)
     * @param maxVersion
     *            max file version to accept (-1 = no check)
     */
    public byte[] loadWith(boolean unmask, String url, String alternativeUrl, int minSize, int maxVersion) {
        return loadFull(unmask, url, alternativeUrl, minSize, maxVersion, false);
    }

    /**
     * Full load with all options including force.
     *
     * @param unmask
     *            whether to toggle the XOR mask on image headers
     * @param url
     *            original URL
     * @param alternativeUrl
     *            alternative URL (null to use default)
     * @param minSize
     *            minimum expected size (0 = no check)
     * @param maxVersion
     *            max file version to accept (-1 = no check)
     * @param force
     *            force download even if file exists locally
     */
    @SneakyThrows
    public byte[] loadFull(boolean unmask, String url, String alternativeUrl, int minSize, int maxVersion,
            boolean force) {
        // A file already present in an existing folder is not fetched again unless force is set;
        // null is returned then.
        String dir = FileOperation.parentPath(url);
        if (!FileOperation.existsSafe(dir)) {
            FileOperation.mkdirs(dir);
        } else if (FileOperation.existsSafe(url) && !force) {
            return null;
        }

        // Offline returns null without creating a marker or touching any file.
        if (!isOnline()) {
            return null;
        }
        String netUrl = url;

        // default url?
        if (alternativeUrl == null || alternativeUrl.contains("default")) {
            // resolve
            netUrl = toLocalUrl(url);
        } else {
            netUrl = alternativeUrl;
        }

        HttpClient.ResponseHolder holder = new HttpClient.ResponseHolder();
        final byte[] data = HttpClient.getInstance().fetch(netUrl, null, null, holder);

        if (unmask && data != null && data.length > 4) {
            // XOR the header of PNG and JPEG data
            if ((data[1] == 80 && data[2] == 78 && data[3] == 71)
                    || (data[0] == -1 && data[1] == -40 && data[2] == -1 && data[3] == -32)) {
                MaskedImageStream.unmaskHeader(data);
            }
        }

        PropertyMap2 headers = holder.headers;
        if (headers != null) {
            int fileVersion = headers.getInt("fileversion");
            // A fileversion of 0 (missing) or a maxVersion of -1 skips the check; a newer file
            // raises InvalidVersionException before anything is written.
            if (fileVersion != 0 && maxVersion != -1 && fileVersion > maxVersion) {
                throw new InvalidVersionException(url, maxVersion, fileVersion);
            }
        }

        // Empty data or data shorter than minSize is dropped without being saved.
        if (data == null || minSize > data.length || data.length == 0) {
            return null;
        }
        if (data != null) {
            FileOperation op = new FileOperation(url, 3, null) {
                @Override
                @SneakyThrows
                protected void process(final InputStream in, final OutputStream out, final Object param) {
                    out.write(data);
                }
            };
            // Writes through a temporary file.
            op.useTemp();
            op.execute();
        }
        return data;
    }

    /**
     * Loads a URL from the net and saves it locally, refreshing existing
     * files.
     *
     * @param url
     *            original URL
     */
    public byte[] loadRefresh(String url) {
        return loadFull(false, url, null, 0, -1, true);
    }

    public String getServerBase() {
        return AppInitializer.getSettings().getDataPath();
    }

    public String getMapGroups(final boolean checkCache) {
        PropertyMap2 resourceProps = getProperties(checkCache);
        return resourceProps != null ? resourceProps.getString("map_groups") : "";
    }

    public PropertyMap2 getProperties(final boolean checkCache) {
        // The map is set before loading, so a nested call sees it; on failure it is reset to null
        // and the next call loads again.
        if (properties == null) {
            properties = new PropertyMap2();
            final boolean networkOnly = !checkCache;

            String cachedPath = null;
            try {
                cachedPath = resolveLocalPath(networkOnly);

                // With checkCache, a missing pack is fetched from the net into the cache path
                // first.
                if (checkCache && !FileOperation.existsSafe(cachedPath)) {
                    // store in cache during update
                    load(cachedPath);
                }

                // Reads the properties from the cache path, which resolveLocalPath filled from the
                // bundled resource when networkOnly is set.
                new FileOperation(getPropertiesUrl(false)) {
                    @Override
                    protected void process(final InputStream in, final OutputStream out, final Object param) {
                        properties.load(in);
                    }
                }.execute();

            } catch (Exception e) {
                Logger2.logErrorDetail("Loading \"" + cachedPath + "\" failed!", e);
                properties = null;
            }
        }
        return properties;
    }

    public PropertyMap2 loadDefaultProperties() {
        PropertyMap2 props = new PropertyMap2();

        String completeName = FileOperation
                .joinPath(ServiceUrls.getInstance().buildUrl(ServiceUrls.netApi), "properties15.mf");
        // The content from the net is parsed as it is; no file is written.
        byte[] plain = HttpClient.getInstance().fetch(completeName, null, null, null);
        props.load(new ByteArrayInputStream(plain));
        return props;
    }

    public String resolveLocalPath(boolean startNetDownload) {
        String name = getResourceName();
		String cachePath = FileOperation.joinPath(getServerBase(), name);
        // Copies the bundled pack into the data path only when the local copy is missing.
        if (startNetDownload && !FileOperation.existsSafe(cachePath)) {
            FileOperation.copyFile("res://" + name, cachePath);
        }
        this.currentPath = cachePath;
        return cachePath;
    }

    public String getPropertiesUrl(boolean startDownload) {
        return resolveLocalPath(startDownload) + "/properties15.mf";
    }

    public boolean isCached() {
        boolean exists = false;
        try {
            // Called only so that failures there are caught and isCached returns false.
            getServerBase();
            exists = FileOperation.existsSafe(resolveLocalPath(false));
        } catch (Exception exc) {
        }
        return exists;
    }

    public static String getResolution() {
        // Fixed value; it is part of the resource name and the version suffix.
        return "512x512";
    }

}
