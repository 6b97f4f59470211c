/*
 * A landmark source backed by a store at a file path and named after the path's base name. The
 * store is opened on the first lookup and reused after that.
 */
package app.location.store;

import app.archive.FileOperation;
import app.location.LandmarkCursor;
import app.location.LandmarkSource;

public class FileLandmarkSource extends LandmarkSource {

    private String path;
    private LandmarkStore store;

    public FileLandmarkSource(String path) {
        super(FileOperation.baseName(path));
        this.path = path;
    }

    @Override
    public LandmarkCursor lookup(String key) throws Exception {
        LandmarkStore store = this.store;
        if (store == null) {
            store = LandmarkStore.open(path);
            this.store = store;
        }
        return store.find(key);
    }
}
