/*
 * Opens each file through LoaderRegistry with no projection, uses sources that are already indexes
 * as they are, and pools the rest into one GridOverlayIndex built with the given options.
 */
package app.airspace.overlay;

import app.overlay.loader.FeatureSource;
import app.overlay.loader.LoaderRegistry;
import app.geo.Projection;
import app.util.ObjectList;

public class OverlayLoader {
    public static OverlayIndex loadIndex(String[] fileNames, GridOverlayIndex.IndexOptions opts) throws Exception {
        ObjectList<OverlayIndex> indices = new ObjectList();
        ObjectList<FeatureSource> tempSources = new ObjectList();

        for (String fileName : fileNames) {
            FeatureSource fs = LoaderRegistry.createSource(fileName, Projection.none, false);
            // A file no loader accepts stops the load, and the message names the file.
            if (fs == null) {
                String msg = "Creating overlay reader for file \"" + fileName + "\" failed!";
                throw new Exception(msg);
            }

            if (fs instanceof OverlayIndex) {
                indices.append((OverlayIndex) fs);
            } else {
                tempSources.append(fs);
            }
        }

        if (tempSources.size() > 0) {
            FeatureSource[] sources = new FeatureSource[tempSources.size()];
            tempSources.toArray(sources);

            indices.append(new GridOverlayIndex(sources, opts));
        }

        // Exactly one index must result: a single plain file works, but a ready index plus a plain
        // file gives two and an empty file list gives none, and both cases throw.
        if (indices.size() == 1) {
            return indices.elementAt(0);
        } else {
            throw new Exception("Multi overlay sources need to be implemented!");
        }
    }
}
