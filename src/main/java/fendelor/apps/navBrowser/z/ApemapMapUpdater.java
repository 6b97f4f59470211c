/*
 * Interaction that, once performed, listens on the app event bus at low priority and tries to
 * refresh each opened map from the online maps service. Only atlas maps are handled, and only
 * while the app is online. The local map info is read from the file, the file's base name is
 * joined to the online maps API URL, and the remote bytes are fetched. If the fetched info differs
 * from the local one, the file is overwritten and reopened with an updating ticker.
 */
package fendelor.apps.navBrowser.z;

import java.io.ByteArrayInputStream;

import app.archive.ServiceUrls;
import app.archive.FileOperation;
import app.util.ElementId;
import app.util.Logger2;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppEvent;
import fendelor.apps.common.AppEventListener;
import fendelor.apps.navBrowser.MapLoader;
import fendelor.apps.navBrowser.startup.interaction.Interaction;
import fendelor.apps.navBrowser.startup.interaction.InteractionContext;
import app.map4.MapInfo;
import fendelor.map.descriptor.AtlasMap;
import fendelor.map.descriptor.MapDescriptor2;

public class ApemapMapUpdater extends Interaction implements AppEventListener {

    private InteractionContext app;

    public ApemapMapUpdater() {
        super("ApemapMapUpdater");
    }

    private String buildUrl(MapInfo sourceInfo) {
        String fileName = FileOperation.baseName(sourceInfo.getFile());
        // The service URL is the online maps API URL with the local file's base name joined on, so
        // the remote copy must share that name.
        return FileOperation.joinPath(ServiceUrls.getInstance().buildUrl(ServiceUrls.onlineMapsApi), fileName);
    }

    private void updateMap(MapDescriptor2 md) {
        byte[] newData = null;
        if (!this.app.getContext().isOnline()) {
            return;
        }
        if (!(md instanceof AtlasMap)) {
            return;
        }
        String fileLocation = ((AtlasMap) md).getFilePath();
        MapInfo oldMapInfo = AtlasMap.readInfo(fileLocation);
        String url = buildUrl(oldMapInfo);
        newData = FileOperation.readAllBytes(url);
        // A null result means nothing was fetched, and the local file is left as it is.
        if (newData == null) {
            Logger2.errorLine("Map not updated no data on our server " + url);
            return;
        }
        byte[] data = newData;
        MapInfo newMapInfo = new MapInfo();
        newMapInfo.readFrom(new ByteArrayInputStream(data), url);
        StringBuilder reason = new StringBuilder();
        // isSameAs writes the difference into reason, which is logged when the file is replaced.
        if (!oldMapInfo.isSameAs(newMapInfo, reason)) {
            Logger2.info("Updated " + url + " to " + fileLocation + " reason: " + reason, 0);
            FileOperation.writeBytes(fileLocation, data);
            reopenMap(fileLocation);
        }
    }

    @Override
    public void onEvent(AppEvent event, Object md) {
        if (event == AppEventListener.MAP_OPENED) {
            updateMap((MapDescriptor2) md);
        }
    }

    @Override
    public void perform(InteractionContext context) {
        // perform must run before any event arrives, since updateMap reads this field.
        this.app = context;
        this.app.getContext().getEventBus().addFilteredListener(this, ElementId.LOW_PRIORITY);
    }

    /**
     * Overridable, so reopening can be replaced.
     */
    protected void reopenMap(String fileLocation) {
        MapLoader.openMap(StringTable.mapUpdating, fileLocation);
    }

}
