/*
 * Holds one step's URL text and builds a fresh MapFileUrl from it on each getUrl call.
 */
package fendelor.apps.navBrowser.x;

import shared.onyx.web.MapFileUrl;

public class ConfigStep {

    private String url;

    public ConfigStep(String url) {
        this.url = url;
    }

    public MapFileUrl getUrl() {
        return new MapFileUrl(url);
    }

    @Override
    public String toString() {
        return url;
    }

}
