/*
 * Builds one combined paint callback from a list of file names. A MapOverlayTileSource is created
 * for each name whose lower-cased form ends in a registered suffix. A name that fails, through an
 * unknown suffix or a constructor exception, is logged and left out. The returned group may
 * therefore be empty, but it is always created.
 */
package fendelor.map.overlay;

import app.airspace.overlay.PaintCallback;
import app.airspace.overlay.PaintCallbackGroup;
import app.overlay.loader.LoaderRegistry;
import app.util.Logger2;
import app.util.ObjectList;

public class OverlayTileSourceFactory
{
    private static PaintCallback createTileSourceForFile(String file) throws Exception
    {
        for (String suffix : LoaderRegistry.SUFFIXES) {
            if (file.toLowerCase().endsWith(suffix)) {
                return new MapOverlayTileSource(file);
            }
        }
        throw new Exception("No overlay tile source created for file \"" + file + "\", unknown file type!");
    }

    public static PaintCallback createTileSources(String[] fullNames)
    {
        ObjectList<PaintCallback> out = new ObjectList<>();
        for (String fullName : fullNames) {
            try {
                out.add(createTileSourceForFile(fullName));
            } catch (Exception err) {
                Logger2.logErrorDetail("createOverlayTileSource file=\"" + fullName + "\"!", err);
            }
        }
        return new PaintCallbackGroup(out);
    }
}
