/*
 * Runs a ".config" file as a chain of steps. StepConfig reads the step URLs from the file, and
 * each URL is forwarded in turn. The next step starts from the callback set on the URL currently
 * being handled. Every line reported to the listener during the run is also stored in
 * receivedLines. When no steps remain, the map view zooms out. If nothing was stored, an info
 * alert reports success; otherwise the stored lines are logged as a warning. receivedLines is
 * replaced at the start of each handle call.
 */
package fendelor.apps.navBrowser.x;

import java.util.Enumeration;

import app.ui2.Alerts;
import app.util.Callback;
import app.util.Logger2;
import app.util.ObjectList;
import app.util.ObjectUtils;
import app.util.Receiver;

import shared.onyx.web.MapFileUrl;

import fendelor.apps.common.MapViewControl;
import fendelor.apps.navBrowser.UrlForwarder;
import fendelor.apps.navBrowser.UrlHandler;

public class ConfigReceiver implements UrlHandler {

    private ObjectList<String> receivedLines;
    private MapViewControl gui;

    public ConfigReceiver(MapViewControl gui) {
        // A null gui is refused here because reportResult always calls it.
        ObjectUtils.requireNonNull(gui, "gui must not be null!");
        this.gui = gui;
    }

    /**
     * Wraps the caller's listener so each line is recorded first. A null listener is allowed, in
     * which case lines are only recorded.
     */
    private Receiver<String> wrapLogger(final Receiver<String> listener) {
        return new Receiver<String>() {
            @Override
            public void accept(String line) {
                ConfigReceiver.this.receivedLines.add(line);
                if (listener != null) {
                    listener.accept(line);
                }
            }
        };
    }

    /**
     * Steps advance through callbacks rather than a loop. This call forwards one URL and returns,
     * and that URL's callback re-enters here for the next one. Example: with two steps, step0 is
     * forwarded; its callback forwards step1; step1's callback finds no elements left and reports
     * the result.
     */
    private void processNext(final UrlForwarder forwarder, final Enumeration<ConfigStep> steps, final Receiver<String> listener) {
        if (steps.hasMoreElements()) {
            final MapFileUrl nextUrl = steps.nextElement().getUrl();
            // continue with the next step once this URL has been handled
            nextUrl.setCallback(new Callback() {
                @Override
                public void run2() {
                    ConfigReceiver.this.processNext(forwarder, steps, listener);
                }
            });
            try {
                forwarder.handle(forwarder, nextUrl, listener);
                return;
            } catch (Exception e) {
                // A forwarding failure is rethrown unchecked, so reportResult is not reached on
                // that path.
                throw new RuntimeException(e);
            }
        }
        // Also reached immediately for a config with no steps.
        reportResult();
    }

    private void reportResult() {
        gui.zoomOut();
        ObjectList<String> lines = this.receivedLines;
        // No lines collected means no handler reported anything, and that counts as success.
        if (lines == null || lines.size() <= 0) {
            showInfo("Configuration erfolgreich durchgeführt!");
            return;
        }
        String[] msgs = new String[lines.size()];
        lines.toArray(msgs);
        Logger2.warn("Configuration fehlgeschlagen!\n\n" + String.join("\n", msgs));
    }

    @Override
    public void handle(UrlForwarder forwarder, MapFileUrl fullUrl, Receiver<String> listener) {
        String url2 = fullUrl.getOriginalUrl();
        if (url2 == null) {
            return;
        }
        try {
            this.receivedLines = new ObjectList();
            StepConfig config = new StepConfig(url2);
            processNext(forwarder, config.getSteps().elements(), wrapLogger(listener));
        } catch (Exception e) {
            Logger2.logErrorDetail("#config received '" + fullUrl + "'!", e);
        }
    }

    @Override
    public boolean accepts(MapFileUrl fullUrl) {
        // Only "file" scheme URLs whose file name ends in ".config" are accepted.
        return fullUrl.getScheme().equals("file") && fullUrl.getFileName().endsWith(".config");
    }

    /**
     * Overridable, so the alert can be replaced.
     */
    protected void showInfo(String message) {
        Alerts.showInfoAlert("Info", message);
    }

}
