/*
 * Handles map URLs that point at ZIP archives. Only ZIP URLs are accepted, and only when a
 * transfer context is present. An ArchiveExtractTask unpacks the archive into the app's "temp"
 * location while a progress widget tracks it. Once the task reports the file list, the entry found
 * by the ".map" suffix is passed back through the forwarder as a new MapFileUrl so another handler
 * can open it. Errors raised while the task is set up or executed are logged, not returned to the
 * caller.
 */
package fendelor.apps.navBrowser;

import app.archive.FileList;
import app.archive.ProgressListener;
import app.archive.TransferStats;
import k.a.service.Requester;
import app.util.ArchiveExtractTask;
import app.util.Logger2;
import app.util.Receiver;
import app.util.ValueProvider;

import shared.onyx.microedition.lcdui.WidgetHost;
import shared.onyx.web.MapFileUrl;

import fendelor.apps.common.AppHost;

public class MapArchiveReceiver implements UrlHandler {

    private AppHost appHost;
    private Requester transferContext;

    public MapArchiveReceiver(AppHost appHost, Requester transferContext) {
        this.appHost = appHost;
        this.transferContext = transferContext;
    }

    /**
     * Runs from the task's onExtracted callback. The forwarder is handed itself, so the new URL
     * goes through the same handler chain. When no entry ends in ".map", a MissingMapException is
     * thrown whose message includes the file list.
     */
    private void extractMapFromZip(final UrlForwarder forwarder, final String extractLocation, final FileList list, final Receiver<String> listener) throws Exception {
        FileList.FileEntry mapEntry = list.findByNameSuffix(".map");
        if(mapEntry == null) {
            throw new MissingMapException("No supported file found within ZIP. Expected *.map! '" +list+ "'");
        } else {
            String mapUrl = mapEntry.url;
            forwarder.handle(forwarder, new MapFileUrl(mapUrl), listener);
        }
    }

    @Override
    public void handle(final UrlForwarder forwarder, final MapFileUrl fullUrl2, final Receiver<String> listener) {
        final WidgetHost window = createProgressWindow();
        try {
            String url2 = fullUrl2.getOriginalUrl();
            String tempDirectory = appHost.resolveName("temp");
            window.createWidgetAsync("Unzip", fullUrl2.getFileName(), "");
            window.showOrHideWidget(false);
            // The anonymous subclass sends the extracted file list straight to extractMapFromZip,
            // keeping the caller's forwarder and listener.
            ArchiveExtractTask task = new ArchiveExtractTask(transferContext, tempDirectory, url2) {
                @Override
                protected void onExtracted(String extractLocation, ValueProvider<FileList> fileList) throws Exception {
                    extractMapFromZip(forwarder, extractLocation, fileList.getValue(), listener);
                }
            };
            // Each progress report sets the widget to the reported value against a fixed maximum
            // of 100, and the listener always returns false.
            task.setListener(new ProgressListener() {
                @Override
                public boolean onProgress(int ok, TransferStats stats) {
                    window.setWidgetSize(ok, 100);
                    return false;
                }
            });
            task.execute();
        } catch (Exception e3) {
            Logger2.logErrorDetail("#fileReceived", e3);
        } finally {
            window.showOrHideWidget(true);
        }
    }

    @Override
    public boolean accepts(MapFileUrl fullUrl) {
        // An ArchiveExtractTask needs the transfer context, so without one no URL is accepted.
        if(transferContext == null) {
            return false;
        }
        return fullUrl.isZip();
    }

    /**
     * Overridable factory, so subclasses can supply their own progress widget.
     */
    protected WidgetHost createProgressWindow() {
        return new WidgetHost();
    }

    /**
     * Checked exception for an archive that holds no ".map" entry.
     */
    public static class MissingMapException extends Exception {

        public MissingMapException(String message) {
            super(message);
        }

    }

}
