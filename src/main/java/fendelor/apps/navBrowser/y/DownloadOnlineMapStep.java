/*
 * Startup step that downloads the online maps listed in the cached default properties. Each listed
 * map is checked against the first-run flag, downloaded under the app's "temp" location, and
 * handed to NetMapFileHandler with map opening prevented. Maps are therefore installed without
 * switching the view. A failed download throws, which stops the remaining entries; InitStep then
 * logs the error.
 */
package fendelor.apps.navBrowser.y;

import app.archive.FileDownloader;
import app.archive.OnlineMap;
import app.archive.PageCache;

import shared.onyx.web.MapFileUrl;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.navBrowser.NetMapFileHandler;
import fendelor.apps.navBrowser.y.b.InitStep;
import fendelor.apps.navBrowser.y.b.StepContext;
import fendelor.apps.navBrowser.y.b.StepDispatcher;

public class DownloadOnlineMapStep extends InitStep {

    public DownloadOnlineMapStep(AppHost appHost) {
        super("downloadOnlineMap", StepDispatcher.DEFAULT);
    }

    private void downloadMap(MapFileUrl source) throws Exception {
        String destination = AppContext.getApp().resolveName("temp");
        // Only the first element of the returned array is used. It serves as both the download
        // target and the URL handed on.
        String[] dlData = source.buildDefaultPageUrls(destination);
        FileDownloader dl = new FileDownloader(source.getUrl(), dlData[0], true);
        dl.start();
        // An incomplete download ends the step with an exception.
        if (!dl.isComplete()) {
            throw new RuntimeException("Download '" + source + "' failed!");
        }
        NetMapFileHandler mapDownload = new NetMapFileHandler();
        MapFileUrl fullUrl = new MapFileUrl(dlData[0]);
        // Stops the handler from opening the map, so the current view stays as it is.
        fullUrl.setPreventOpenMap(true);
        mapDownload.handle(null, fullUrl, null);
    }

    // update-only maps are downloaded only when this is not the first run
    private boolean needsDownload(StepContext context, OnlineMap onlineMap2) {
        // Example: a normal map returns true on every run, while an update-only map returns false
        // on the first run and true afterwards.
        if (!onlineMap2.isUpdateOnly() || !context.isFirstRun()) {
            return true;
        }
        return false;
    }

    @Override
    protected void doExecute(StepContext context) throws Exception {
        for (OnlineMap next : OnlineMap.parseOnlineMaps(PageCache.getInstance().loadDefaultProperties())) {
            if (needsDownload(context, next)) {
                downloadMap(new MapFileUrl(next.getUrl()));
            }
        }
    }

    @Override
    public boolean isRunOnce() {
        return true;
    }

}
