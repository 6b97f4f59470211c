/*
 * Opens resources as LimitedInputStream objects, choosing by the low two flag bits: mode 0 reads a
 * local file and may fall back to bytes fetched from the static PageSource, and mode 2 reads a PK
 * or MBTiles package. The page source and registry are static, set by setHandlers and shared by
 * every call. Streams that come back empty are closed and replaced by null.
 */
package app.archive;

import java.io.InputStream;
import java.util.Hashtable;

import k.a.p.mbtiles.MbTiles;
import lombok.SneakyThrows;
import k.a.p.pk.PkLocator;
import k.a.p.pk.PkReader;
import app.database.ResourceRegistry;

public final class ResourceOpener {
    private javax.microedition.io.file.FileConnection connection;
    private InputStream stream;
    private static PageSource source;
    private static ResourceRegistry registry;
    /**
     * Created on the first mode-0 open and released by shutdown.
     */
    public static ResourceOpener instance;

    static {
        // The table is created but never kept.
        new Hashtable<>();
    }

    public static void shutdown() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
        PkReader.clearCache();
        MbTiles.clearCache();
    }

    /**
     * A null folder, or modes 1 and 3, give null. Bit 0x10 allows the page-source fallback, kept
     * only when no source is set or it reports online; bit 0x4 is passed to the package readers.
     * An unrecognized package throws. Example: loadPackage's flags 10 give mode 2 with bits 0x4
     * and 0x10 clear.
     */
    public static LimitedInputStream openStream(String folder, String path, LimitedInputStream reader, int flags, int limit, LoadResult result) {
        LimitedInputStream r = null;
        if (folder != null) {
            int mode = flags & 0x3;
            if (mode == 0) {
                if (instance == null) {
                    instance = new ResourceOpener();
                }
                boolean usePage = source == null || source.isOnline();
                usePage = usePage && (flags & 0x10) != 0;
                r = instance.openSource(folder, path, reader, limit, usePage, result);
            } else if (mode == 2) {
                PkLocator loc = new PkLocator(folder);
                if (PkReader.isPk(loc)) {
                    r = PkReader.getFile(loc, (flags & 0x4) != 0, reader);
                } else {
                    if (!MbTiles.isMbTiles(loc)) {
                        throw new RuntimeException("Unsupported PK file type '" + folder + "'!");
                    }
                    r = MbTiles.readTile(registry, loc, (flags & 0x4) != 0, reader);
                }
            }
        }
        if (r != null && r.isEmpty()) {
            if (r != null) {
                r.close();
            }
            r = null;
        }
        return r;
    }

    /**
     * Calls openStreamWithStatus with no result, which calls openStreamLimited with limit 0 and
     * then openStream with a null path.
     */
    public static LimitedInputStream openStreamDefault(String folder, LimitedInputStream reader, int flags) {
        return openStreamWithStatus(folder, reader, flags, null);
    }

    public static LimitedInputStream openStreamLimited(String folder, LimitedInputStream reader, int flags, int size, LoadResult result) {
        return openStream(folder, null, reader, flags, size, result);
    }

    public static LimitedInputStream openStreamWithStatus(String folder, LimitedInputStream reader, int flags, LoadResult result) {
        return openStreamLimited(folder, reader, flags, 0, result);
    }

    /**
     * Tries the local file first and hands its open connection to the stream, which closes it
     * later. Otherwise the connection is closed and, if page use is on, the source must allow the
     * path before fetch is asked for bytes. With page use off, a source marker for the path sets
     * result status 404. On any exception the stream and connection are closed and the exception
     * is rethrown.
     */
    @SneakyThrows
    private LimitedInputStream openSource(String filePath, String packageName, LimitedInputStream r, int size, boolean usePageSource, LoadResult result) {
        javax.microedition.io.file.FileConnection con = null;
        if (r == null) {
            r = new LimitedInputStream();
        }
        r.connection = connection;
        try {
            con = (javax.microedition.io.file.FileConnection) javax.microedition.io.Connector.open(filePath, 1);
            if (FileOperation.existsWithConn(filePath, con)) {
                r.openConnection(con);
                r.fromNetwork = false;
                return r;
            }
            con.close();
            con = null;
            if (usePageSource) {
                if (source == null || !source.isAllowed(filePath, packageName)) {
                    return null;
                }
                byte[] data = source.fetch(filePath, packageName, size, result);
                if (data != null) {
                    r.openBytes(data);
                    r.fromNetwork = true;
                    return r;
                }
            } else if (result != null && source != null && source.hasMarker(filePath)) {
                result.status = 404;
            }
            return null;
        } catch (Exception e) {
            try {
                if (r != null) {
                    r.close();
                }
            } catch (Exception e1) {
            }
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception e2) {
            }
            throw e;
        }
    }

    /**
     * Only paths containing ".pk2" are opened. The stream is read fully and closed, and its data
     * field is returned; readAll itself does not set that field.
     */
    public static Resource loadPackage(String path) {
        LimitedInputStream f = null;
        if (path.indexOf(".pk2") != -1) {
            f = openStreamDefault(path, null, 10);
        }
        if (f != null) {
            f.readAll();
            f.close();
            return f.data;
        }
        return null;
    }

    public static void setHandlers(PageSource pageSource, ResourceRegistry resourceRegistry) {
        source = pageSource;
        registry = resourceRegistry;
    }

    /**
     * Does nothing unless a stream is held; close errors are ignored and both references are
     * cleared.
     */
    public void release() {
        if (this.stream != null) {
            try {
                this.stream.close();
            } catch (Exception e) {
            }
            try {
                if (this.connection != null) {
                    this.connection.close();
                }
            } catch (Exception e2) {
            }
            this.stream = null;
            this.connection = null;
        }
    }

    @Override
    public void finalize() {
        release();
    }
}
