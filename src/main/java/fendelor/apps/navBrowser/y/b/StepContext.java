/*
 * Carries per-run facts for steps. A run counts as the first when no last version is known or its
 * master version is zero.
 */
package fendelor.apps.navBrowser.y.b;

import app.core.Version;

import fendelor.apps.common.AppHost;

public class StepContext {

    private AppHost gui;
    private boolean firstRun;

    public StepContext(AppHost gui, Version lastVersion, Version currentVersion) {
        this.gui = gui;
        this.firstRun = lastVersion == null || lastVersion.masterVersion == 0;
    }

    public boolean isFirstRun() {
        return this.firstRun;
    }

}
