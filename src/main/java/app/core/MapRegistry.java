/*
 * Discovers storage roots, notes which of them hold the app folder (folderSuffix) and the cache
 * folder (cacheSuffix), and chooses the app folder path, persisting it in settings under "app".
 * The most recently constructed registry becomes the static instance that getEntries, refresh and
 * reset act on, so one must be constructed before getEntries is used. Its entry list is scanned
 * lazily and kept until refresh or setAppPath clears it. Static helpers probe, create and test
 * folders through JSR-75 file connections.
 */
package app.core;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import app.archive.FileOperation;
import app.archive.StorageType;
import app.archive.Typed;
import app.util.MessageException;
import app.util.TextUtils2;
import device.info.DeviceInfo;
import shared.onyx.lang.StringTable;

public class MapRegistry {

    /**
     * The constructor replaces the static instance, so the last registry built is the one the
     * static methods use.
     */
    public MapRegistry(String folderSuffix, String cacheSuffix, PropertyManager settings) {
        this.settings = settings;
        this.folderSuffix = folderSuffix;
        this.cacheSuffix = cacheSuffix;
        instance = this;
    }

    public static boolean checkFolder(String path, boolean create) throws IOException {
        return probeFolder(path, create, false);
    }

    /**
     * Returns true for an existing directory or one that mkdir created. A path that exists but is
     * not a directory raises a MessageException, which the catch below turns into an IOException
     * only when create is true. Otherwise every failure simply yields false.
     */
    public static boolean probeFolder(String path, boolean create, boolean reset) throws IOException {
        boolean exists = false;

        try {
            javax.microedition.io.file.FileConnection conn = (javax.microedition.io.file.FileConnection) javax.microedition.io.Connector.open(path);
            boolean result;
            if (conn.exists()) {
                if (!conn.isDirectory()) {
                    throw new MessageException(StringTable.notADirectory, path);
                }
                result = true;
            }
            else {
                result = create ? conn.mkdir() : false;
            }
            if (reset) {
                conn.setOverwrite(true);
            }
            conn.close();
            exists = result;
        }
        catch (Exception e) {
            if (create) {
                throw new IOException(e.getMessage() + " " + path);
            }
        }

        return exists;
    }

    public static boolean exists(String path) {
        boolean found = false;
        // Paths that are null or shorter than two characters are reported missing without opening
        // a connection. Any error also counts as missing.
        if (path != null && path.length() > 1) {
            try {
                javax.microedition.io.file.FileConnection conn = (javax.microedition.io.file.FileConnection) javax.microedition.io.Connector.open(path, 1);
                boolean result = conn.exists();
                conn.close();
                found = result;
            }
            catch (Exception e) {
            }
        }
        return found;
    }

    public static boolean isWritable(String path) {
        boolean writable = false;
        // A path that does not exist, or any error, counts as not writable.
        if (path != null && path.length() > 1) {
            try {
                javax.microedition.io.file.FileConnection conn = (javax.microedition.io.file.FileConnection) javax.microedition.io.Connector.open(path, 1);
                boolean result = conn.exists() ? conn.isWritable() : false;
                conn.close();
                writable = result;
            }
            catch (Exception e) {
            }
        }
        return writable;
    }

    /**
     * The flag name is inverted: true returns the whole shared array, hidden entries included.
     * False builds a new array of size count holding only the non-hidden entries, in sorted order.
     */
    public static MapFileRef[] getEntries(boolean hidden) {
        if (instance.entries == null) {
            instance.entries = instance.scanEntries();
        }
        if (instance.entries == null) {
            // the checked exception is passed on undeclared
            throw sneakyThrow(new Exception(instance.getError()));
        }
        if (hidden) {
            return instance.entries;
        }

        MapFileRef result[] = new MapFileRef[instance.count];
        for (int i = 0, c = 0; c < result.length && i < instance.entries.length; i++) {
            if (!instance.entries[i].hidden) {
                result[c++] = instance.entries[i];
            }
        }
        return result;
    }

    /**
     * Lists every file root as a MapFileRef. The internal root is remembered, read-only external
     * roots are marked hidden, and count tracks the non-hidden entries. Any exception on any root
     * aborts the whole scan, stores an error and returns null.
     */
    private MapFileRef[] scanEntries() {
        Enumeration e = javax.microedition.io.file.FileRoots.getRoots();
        Vector files = new Vector();

        count = 0;
        while (e.hasMoreElements()) {
            Typed sr = (Typed) e.nextElement();
            String root = sr.toString();
            javax.microedition.io.file.FileConnection conn = null;
            try {
                conn = (javax.microedition.io.file.FileConnection) javax.microedition.io.Connector.open(root.startsWith("/")
                        ? "file://" + root
                        : "file:///" + root, 1);
                if (!conn.exists() || !conn.isDirectory()) {
                    continue;
                }
                MapFileRef file = new MapFileRef(conn.getUrl(), conn.getFileId());
                if (sr.getType() == StorageType.TYPE_INTERN) internal = file;
                if (sr.getType() == StorageType.TYPE_EXTERN_READONLY) file.hidden = true;

                // check for duplicates
                int t = files.indexOf(file);
                if (t == -1) {
                    files.addElement(file);
                }
                else if (file.realPath) {
                    files.removeElementAt(t);
                    files.addElement(file);
                }

                // Child names, hidden ones included, are compared in lower case. A match for
                // either suffix with or without a trailing slash becomes a full URL ending in '/'.
                Enumeration folders = conn.list("*", true);
                while (folders.hasMoreElements()) {
                    String f = ((String) folders.nextElement()).toLowerCase();
                    if (f.endsWith(folderSuffix) || f.endsWith(folderSuffix + "/")) {
                        file.appPath = TextUtils2.ensureTrailingSlash(
                                TextUtils2.ensureTrailingSlash(conn.getUrl()) + f);
                    }
                    if (f.endsWith(cacheSuffix)) {
                        file.displayName = TextUtils2.ensureTrailingSlash(
                                TextUtils2.ensureTrailingSlash(conn.getUrl()) + f);
                    }
                }

                conn.close();
            }
            catch (Exception _e) {
                _e.printStackTrace(); 
                if (conn != null) {
                    try { conn.close(); } catch (Exception _e2) {}
                }
                error = StringTable.storageListFailed + " (" + _e.getMessage() + ")";
                return null;
            }
        }

        MapFileRef[] result;
        int c = files.size();
        if (c > 0) {
            result = new MapFileRef[c];
            for (int i = 0; i < c; i++) {
                result[i] = (MapFileRef) files.elementAt(i);
                if (!result[i].hidden) count++;
            }

            // sort by size, largest first
            for (int r = 1; r < result.length; r++) {
                for (int i = 0; i < result.length - 1; i++) {
                    if (result[i].size < result[i + 1].size) {
                        MapFileRef tmp = result[i];
                        result[i] = result[i + 1];
                        result[i + 1] = tmp;
                    }
                }
            }
        }
        else {
            result = new MapFileRef[0];
        }
        return result;
    }

    public static MapRegistry getInstance() {
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    /**
     * Drops the scanned storage entries, so the next getEntries scans the storage roots again.
     */
    public static void refresh() {
        if (instance != null) {
            instance.entries = null;
        }
    }

    /**
     * Tries to create child + folderSuffix under each listed child of path and stops at the first
     * attempt that throws no exception. If an attempt fails and maxDepth allows, it searches
     * inside that child one level deeper. Returns null when nothing works or when listing fails.
     */
    private String findSubfolder(String path, int maxDepth) {
        String newPath = null;
        try {
            javax.microedition.io.file.FileConnection conn = (javax.microedition.io.file.FileConnection) javax.microedition.io.Connector.open(path, 1);

            for (Enumeration<String> e = conn.list("*", true); e.hasMoreElements(); ) {
                String p = e.nextElement().trim();
                p = TextUtils2.ensureTrailingSlash(p);
                newPath = path + p + folderSuffix + "/";
                try {
                    checkFolder(newPath, true);
                    break;
                }
                catch (Exception _e) {
                    if (maxDepth > 0) {
                        newPath = findSubfolder(path + p, maxDepth - 1);
                        if (newPath != null)
                            break;
                    }
                }
                newPath = null;
            }
            conn.close();
        }
        catch (Exception e) {
            return null;
        }
        return newPath;
    }

    public String getHomePath() {
        // A device-level override takes precedence over the stored "app" setting.
        String path = DeviceInfo.getAppPathOverride();
        if (path == null) {
            path = settings.getString("app");
        }
        return path;
    }

    public String getInternPath() {
        String path = settings.getString("intern");
        // When nothing is stored yet, this triggers a scan, which may throw, and persists the
        // internal root's path as "intern".
        if (path == null && (getEntries(true)) != null && internal != null) {
            path = internal.path;
            settings.putString("intern", path);
        }
        if (path != null) {
        	// The cache folder under the chosen path is created on every call before it is
        	// returned.
        	path = FileOperation.joinPath(path, TextUtils2.ensureTrailingSlash(cacheSuffix));
            FileOperation.mkdirs(path);
            return path;
        }
        return null;
    }

    public String getError() {
        return error;
    }

    /**
     * A non-empty stored setting wins without touching storage. Otherwise basePath + fallback +
     * "/" is used, unless base14 is given, that folder is missing, and base14's folder exists. The
     * chosen path is stored before probeFolder creates it, and that creation throws on failure.
     */
    protected String resolvePath(String name, String basePath, String base14, String fallback, boolean cached, boolean reset) throws IOException {
        if (cached) {
            String path = settings.getString(name);
            if (path != null && path.length() > 0) {
                return path;
            }
        }

        String path = basePath + fallback + "/";
        if (base14 != null) {
            if (!probeFolder(path, false, false)) {
                String path14 = base14 + fallback + "/";

                if (probeFolder(path14, false, false)) {
                    path = path14;
                }
            }
        }
        if (cached) {
            settings.putString(name, path);
        }
        probeFolder(path, true, reset);
        return path;
    }

    protected String resolveFolder(String name, String basePath, String fallback, boolean cached) throws IOException {
        return resolvePath(name, basePath, null, fallback, cached, false);
    }

    /**
     * Tries the following in order: an explicit choice; a valid stored folder on a storage larger
     * than 512000000; a listed entry that already has an app folder; the stored folder even if it
     * is small; and finally creating a new folder on the storages. A true result means an app path
     * is set.
     */
    public boolean chooseEntry(boolean opened, MapFileRef choice) {
        try {
            // explicit choice
            if (choice != null) {
                FileOperation.createFile(choice.getNavbrPath());
                setAppPath(choice.getNavbrPath());
                return true;
            }

            error = null;

            // check current path
            String appPath = settings.getString("app");
            boolean validPath = false;
            MapFileRef selectedRef = null;
            if (appPath != null && appPath.length() > 1) {
                try {
                    javax.microedition.io.file.FileConnection conn = (javax.microedition.io.file.FileConnection) javax.microedition.io.Connector.open(appPath);
                    if (conn.exists()) {
                        validPath = conn.isDirectory();
                    }
                    selectedRef = new MapFileRef(appPath, conn.getFileId());
                    conn.close();
                }
                catch (Exception _e) {
                    validPath = false;
                }
                // Only a folder whose size exceeds the 512000000 threshold is kept without looking
                // at the other storages.
                if (validPath && selectedRef.size > 512000000L) {
                    return true;
                }
            }

            // let's get the list
            entries = getEntries(false);
            // With a single small storage and opened false, no search is made, and the result is
            // just whether the stored path is valid.
            if (entries == null || (entries.length == 1 && entries[0].size < 512000000L && !opened)) {
                return validPath;
            }

            // take the first listed entry that already has an app folder
            for (int i = 0; i < entries.length; i++) {
                // A found app folder is accepted if it sits on the only storage or on one larger
                // than the threshold.
                if (entries[i].appPath != null && !entries[i].hidden && (entries.length == 1 || entries[i].size > 512000000L)) {
                    settings.putString("app", entries[i].appPath);
                    return true;
                }
            }

            if (validPath) {
                return true;
            }

            // look for a usable folder on the storages
            appPath = null;
            for (int i = 0; i < entries.length; i++) {
                try {
                    // ignore internal storage as long as other entries exist
                    if (entries.length > 1 && i == 0 && entries[i].internal) {
                        continue;
                    }

                    appPath = TextUtils2.ensureTrailingSlash(entries[i].path) + folderSuffix + "/";
                    try {
                        checkFolder(appPath, true);
                    }
                    catch (Exception _e) {
                        // If creating the folder at the storage root throws, immediate children
                        // are tried first, then grandchildren.
                        appPath = findSubfolder(entries[i].path, 0);
                        if (appPath == null) {
                            appPath = findSubfolder(entries[i].path, 1);
                        }
                    }

                    // Stops at the first store that yields a folder.
                    if (appPath != null) {
                        break;
                    }
                }
                catch (Exception _e) {
                }
            }
            if (appPath == null) {
                return false;
            }

            setAppPath(appPath);

        }
        catch (Exception e) {
            // This also catches the scan failure that getEntries throws, turning it into a
            // storage-selection error.
            error = StringTable.storageSelectFailed + " (" + e.getMessage() + ")";
            return false;
        }

        return true;
    }

    /**
     * The storages were scanned before the app folder was made or chosen, so they are scanned again.
     */
    public void setAppPath(String appPath) {
        settings.putString("app", appPath);
        refresh();
    }

    /**
     * Because of erasure, the cast to T does nothing at runtime, so a checked throwable leaves the
     * method undeclared. The RuntimeException return type only lets callers write "throw".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The most recently constructed registry. It is cleared by reset.
     */
    protected static MapRegistry instance;
    protected PropertyManager settings;

    protected String error;
    protected String folderSuffix;
    protected MapFileRef[] entries;
    protected MapFileRef internal;
    protected String cacheSuffix;
    /**
     * The number of non-hidden entries from the last scan. It sizes getEntries(false)'s result.
     */
    private int count;
}
