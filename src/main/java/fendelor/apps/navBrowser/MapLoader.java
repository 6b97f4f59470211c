/*
 * Static helpers that bring a downloaded map into view. openMap shows a ticker and looks up the
 * map descriptor by file name. For an overlay it only resets the map control; otherwise it zooms
 * out and switches the app to that map. The ticker is cleared in every case. openMapFromAtlas
 * reads "MapRelatedName" from the atlas manifest inside the given file and, when it is present,
 * opens that map through openMap.
 */
package fendelor.apps.navBrowser;

import app.archive.FileOperation;
import app.archive.LimitedInputStream;
import k.a.p.pk.PkLocator;
import k.a.p.pk.PkReader;
import app.ui2.DisplayController2;
import app.util.Logger2;
import app.util.PropertyMap2;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;
import app.map4.MapView2;
import fendelor.map.descriptor.MapDescriptor2;
import fendelor.map.descriptor.MultiMap;

public final class MapLoader {

    public static void openMap(final String title, final String fileName) {
        try {
            // With no title, the ticker shows the localized open-maps text followed by the quoted
            // file name.
            DisplayController2.setTicker(true, title == null ? StringTable.openMaps + " '" + fileName + "'" : title);
            MapDescriptor2 downloadedDescriptor = MultiMap.findByFileName(fileName);
            // A file name that matches no known descriptor changes nothing besides the ticker.
            if (downloadedDescriptor != null) {
                // An overlay is not switched to as the map, the view is only reset. Otherwise the
                // view zooms out before switching to the new descriptor.
                if(downloadedDescriptor.isOverlay()) {
                    AppContext.getApp().getMapControl().reset();
                } else {
                    AppContext.getApp().getMapControl().zoomOut();
                    AppContext.getApp().switchMap(downloadedDescriptor, null, MapView2.Kind.MAP_TYPE_FROM_DESCRIPTOR);
                }
            }
        } catch(Exception e) {
            // Errors are logged and not rethrown, and the finally block still clears the ticker.
            Logger2.logErrorDetail("Open downloaded map failed " +e.getMessage(), e);
        } finally {
            DisplayController2.setTicker(false, "");
        }
    }

    public static void openMapFromAtlas(final String downloadFile) {
        try {
            if (FileOperation.existsSafe(downloadFile)) {
                // The manifest is read as the "atlas.mf" entry under the download path. A null
                // stream means there is nothing to open.
                LimitedInputStream stream = PkReader.getFile(new PkLocator(downloadFile + "/atlas.mf"), false, null);
                if (stream != null) {
                    String fileFileName = null;
                    // An empty manifest leaves the name null, so no map is opened, but the stream
                    // is still closed.
                    if (!stream.isEmpty()) {
                        PropertyMap2 props = new PropertyMap2();
                        props.load(stream);
                        fileFileName = (String)props.get("MapRelatedName");
                    }
                    stream.close();
                    if(fileFileName != null) {
                        openMap(null, fileFileName);
                    }
                }
            }
        } catch(Exception e) {
            // Failures are only printed, not rethrown.
            e.printStackTrace();
        }
    }

}
