/*
 * Splits a path into the archive file, the folder inside it and the entry's file name. It chooses
 * the format from a .pk2 or .mbtiles extension and otherwise defaults to PK1. It also carries a
 * caller-set source object and lists the numbered files of a split archive.
 */
package k.a.p.pk;

import app.archive.FileOperation;
import app.util.ObjectList;

public class PkLocator {
    private String file, folder, fullPath;
    private Format format;
    private Object source;

    public enum Format {
        PK1, PK2, MBTILES;
    }


    public ObjectList<String> getFileNames() {
        String path = fullPath;
        ObjectList<String> names = new ObjectList<>();
        names.add(path);
        String dir = FileOperation.parentPath(path);
        String simpleName = FileOperation.stemName(path);

        String extension = getExtension();

        // Collects up to 15 more files named stem_2 through stem_16 with the same extension,
        // stopping at the first one that does not exist.
        for (int i = 1; i < 16; i++) {
            int fileNumber = i + 1;
            String newPath = FileOperation.joinPath(dir, simpleName + "_" + fileNumber + extension);

            if (FileOperation.exists(newPath)) {
                names.add(newPath);
            } else
                break;
        }
        return names;
    }

    private static Format detectFormat(String path) {
        if (path.contains(".pk2/") || path.endsWith(".pk2"))
            return Format.PK2;
        else if (path.contains(".mbtiles/") || path.endsWith(".mbtiles")) {
            return Format.MBTILES;
        }
        return Format.PK1;
    }

    public PkLocator(String path) {
        this.format = detectFormat(path);
        String extension = getExtension();

        String subPath = null;
        String pk = null;
        // For maps/a.pk2/tiles/12/f.png, file is f.png, the archive path is maps/a.pk2 and the
        // folder is .pk2/tiles/12, keeping the extension and dropping the trailing slash.
        if (path.contains(extension + "/")) {
            int fileNameStart = path.lastIndexOf('/');

            if (fileNameStart != -1) {
                file = path.substring(fileNameStart + 1);
                subPath = path.substring(0, fileNameStart + 1);
                int pkEnd = subPath.indexOf(extension + "/");
                if (pkEnd != -1) {
                    pk = subPath.substring(0, pkEnd + extension.length());
                    subPath = subPath.substring(pkEnd, subPath.length() - 1);
                    fullPath = pk;
                    folder = subPath;
                }
            }
        } else {
            // A path with no entry part points at the archive itself, and the folder is then just
            // the extension.
            file = null;
            fullPath = path;
            folder = extension;
        }
    }

    public String getFile() {
        return file;
    }

    public String getFolder() {
        return folder;
    }

    public String getExtension() {
        return this.format == Format.PK2 ? ".pk2" : this.format == Format.MBTILES ? ".mbtiles" : ".pk";
    }

    public String getPath() {
        return fullPath;
    }

    public Object getSource() {
        return source;
    }

    public Format getFormat() {
        return format;
    }

    public boolean isSameSource(PkLocator other) {
        if (other == null)
            return false;
        // Compares only the archive paths, not the source objects; two null paths count as the
        // same.
        if (other.getPath() != null)
            return other.getPath().equals(getPath());
        else
            return other.getPath() == getPath();
    }

    /**
     * Returns this so a locator can go straight into a cache lookup, as MbTiles.readTile does.
     */
    public PkLocator setSource(Object sourceInstance) {
        this.source = sourceInstance;
        return this;
    }

    @Override
    public String toString() {
        return getPath() + " folder:" + getFolder() +" file:" + getFile();
    }
}
