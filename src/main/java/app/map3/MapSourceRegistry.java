/*
 * Scans a directory tree for .map files, opens each one as a MapFileTileSource and keeps them in a
 * table keyed by lower-cased file name, so tile queries can pick the files whose bounds overlap an
 * area. open() must run before findOverlapping() or close(), since both walk the table it builds.
 * The opened file with the smallest modification stamp is marked primary. Every lookup passes that
 * flag to acceptFile(), which a subclass supplies, as TileLayer does.
 */
package app.map3;

import org.oscim.core.BoundingBox;
import org.oscim.tiling.TileSource;
import org.oscim.tiling.source.mapfile.MapFileTileSource;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.file.FileUriUtils;

import app.util.Logger2;
import app.archive.FileList;
import app.archive.FileOperation;

public class MapSourceRegistry {
    /**
     * Null until open() gets a file list; each successful scan replaces the whole table.
     */
    private Hashtable<String, MapEntry> sources = null;
    private MapEntry primarySource;
    /**
     * Empty selects every .map file; otherwise only the file named mapName plus ".map" is used,
     * compared without case.
     */
    private String mapName;


    public MapSourceRegistry(String path, String mapName) {
        this.mapName = mapName;
    }

    /**
     * The base version throws NullPointerException, so instances are created as subclasses that
     * override it.
     */
    protected boolean acceptFile(String name, boolean isPrimary) {
        throw new NullPointerException();
    }

    public void close() {
        // Closes every opened map file; needs open() to have set sources.
        Enumeration<MapEntry> elements = sources.elements();
        while(elements.hasMoreElements()) {
            MapEntry entry = elements.nextElement();
            entry.mapFile.close();

            Logger2.write("---> closed TS: " + entry.name);
        }

    }

    public ArrayList<MapFileTileSource> findOverlapping(double x1, double y1, double x2, double y2) {
        ArrayList<MapFileTileSource> mapList = new ArrayList<MapFileTileSource>();
        Enumeration<MapEntry> elements = sources.elements();
        while(elements.hasMoreElements()) {
            MapEntry entry = elements.nextElement();

            // A file is returned only if the subclass accepts it and its header bounds intersect
            // the box from x1,y1 to x2,y2; the list follows the table's enumeration order, not the
            // primary flag.
            if(acceptFile(entry.name, entry == primarySource)) {
                if(entry.intersects(new BoundingBox(x1, y1, x2, y2))) {
                    mapList.add(entry.mapFile);
                }
            }
        }
        return mapList;

    }

    public void open(String path) {
        System.nanoTime();

        FileList files2 = null;
        // If building the list fails, files2 stays null and the previous sources table is kept
        // unchanged.
        try {
            files2 = new FileList(2, new String[] {path}, 1) {
                @Override
                protected boolean shouldScan(String name, int depth) {
                    // below the top level only "vt*" entries are scanned
                    return depth > 0 ? (FileOperation.baseName(name).toLowerCase().startsWith("vt") ? true : false) : true;
                }
            };
        } catch(Exception e) {

        }

        Hashtable<String, MapEntry> tempsources = new Hashtable<String, MapEntry>();
        MapEntry latestMapEntry = null;
        if(files2 != null) {
            // Example: mapName "Alps" gives "alps.map", which matches only a file of that name,
            // while mapName "" matches all.
            String targetMapName = mapName.length() > 0 ? mapName.toLowerCase() + ".map" : null;

            // Starting at the largest long lets the first opened file always win; the comparison
            // below then keeps the smallest modified value.
            long latestTimestamp = Long.MAX_VALUE;
            for(int i = 0, nn = files2.size(); i < nn; i++) {
                FileList.FileEntry entry2 = files2.entryAt(i);
                String name = entry2.shortName().toLowerCase();

                if(name.endsWith(".map")) {

                    if(targetMapName == null || (targetMapName != null && targetMapName.equalsIgnoreCase(name))) {
                        String entryFileName = FileUriUtils.toAbsolutePath(entry2.url);
                        final MapFileTileSource mapFile = new MapFileTileSource();
                        mapFile.setMapFile(entryFileName);

                        // Files that fail to open are skipped without a message.
                        TileSource.OpenResult state = mapFile.open();
                        if(TileSource.OpenResult.SUCCESS == state) {
                            BoundingBox epsg = mapFile.getMapInfo().boundingBox;
                            // With two files of the same short name in different folders, only the
                            // first one that opens is kept.
                            if(!tempsources.containsKey(name)) {
                                final MapEntry mapEntry = new MapEntry(name, epsg, mapFile);
                                // Example: files modified 200 and then 150 leave the 150 one as
                                // primary; a later equal value does not replace it.
                                if(entry2.modified < latestTimestamp) {
                                    latestMapEntry = mapEntry;
                                    latestTimestamp = entry2.modified;
                                }
                                tempsources.put(name, mapEntry);
                            }
                        }
                    }
                }

            }

            if(latestMapEntry != null) {
                final MapEntry mapEntry = latestMapEntry;
                mapEntry.isPrimary = true;
                this.primarySource = mapEntry;
            }

            this.sources = tempsources;

        }

        System.nanoTime();
    }

    public class MapEntry {
        public BoundingBox epsg;
        public MapFileTileSource mapFile;
        public boolean isPrimary;
        public String name;

        public MapEntry(String name, BoundingBox epsg, MapFileTileSource mapFile) {
            this.name = name;
            this.epsg = epsg;
            this.mapFile = mapFile;
        }

        /**
         * Returns false when the map header gave no bounding box, so such files are never
         * selected.
         */
        public boolean intersects(BoundingBox xy2) {
            final BoundingBox xy = this.epsg;
            if(xy != null) {
                boolean res = xy.intersects(xy2);

                return res;
            } else {
                return false;
            }
        }
    }
}
