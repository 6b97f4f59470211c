/*
 * Runs the startup steps each time run is called, building a StepContext from the two versions.
 * Run-once steps are tracked in storage under "prop.step.alreadyrun" as a string of quoted names.
 * A step whose quoted name is already present is skipped; otherwise its name is appended and the
 * step is dispatched. The string is written back only if it grew.
 */
package fendelor.apps.navBrowser.y.b;

import app.core.Version;
import app.util.Storage;
import app.util.TextUtils2;

import fendelor.apps.common.AppHost;
import fendelor.apps.navBrowser.y.DownloadOnlineMapStep;

public class StepRunner {

    private AppHost context;
    private Storage storage;
    private InitStep[] steps;

    public StepRunner(AppHost context, Storage storage) {
        this.context = context;
        this.storage = storage;
        steps = new InitStep[]{new DownloadOnlineMapStep(context)};
    }

    private StringBuilder loadAlreadyRun() {
        StringBuilder alreadyRunAsString = new StringBuilder();
        String run = this.storage.getString("prop.step.alreadyrun");
        if (!TextUtils2.isNullOrEmpty(run)) {
            alreadyRunAsString.append(run);
        }
        return alreadyRunAsString;
    }

    private void runSteps(StepContext context, InitStep[] steps) {
        StringBuilder alreadyRun = loadAlreadyRun();
        int before = alreadyRun.length();
        for (InitStep step : steps) {
            if (shouldRun(step, alreadyRun)) {
                executeStep(context, step);
            }
        }
        // Example: from an empty stored value, downloadOnlineMap runs and its quoted name is
        // appended, so the length changes and the value is saved. On the next run the name is
        // found, nothing is appended and nothing is written.
        if (before != alreadyRun.length()) {
            this.storage.putString("prop.step.alreadyrun", alreadyRun.toString());
        }
    }

    // run-once steps are remembered by their quoted name
    private boolean shouldRun(InitStep step, StringBuilder alreadyRun) {
        if (!step.isRunOnce()) {
            return true;
        }
        // Quoting keeps a short name from matching inside a longer one.
        String stepId = "\"" + step.getName() + "\"";
        if (alreadyRun.indexOf(stepId) >= 0) {
            return false;
        }
        // The name is recorded before the step is dispatched, so a step that fails still counts as
        // run.
        alreadyRun.append(stepId);
        return true;
    }

    public void run(Version lastVersion, Version currentVersion) {
        runSteps(new StepContext(this.context, lastVersion, currentVersion), this.steps);
    }

    /**
     * Overridable hook for how a chosen step is started.
     */
    protected void executeStep(StepContext context, InitStep step) {
        step.dispatch(context);
    }

}
