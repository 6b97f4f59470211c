/*
 * Strategy for running a step's task. DEFAULT sends tasks to the executor for
 * ElementId.DEFAULT_THREAD.
 */
package fendelor.apps.navBrowser.y.b;

import app.util.ElementId;

public abstract class StepDispatcher {

    static {
        ElementId elementId = ElementId.UI_THREAD;
    }
    public static StepDispatcher DEFAULT = new ExecutorStepDispatcher(ElementId.DEFAULT_THREAD);

    public abstract void dispatch(StepContext stepContext, Runnable runnable);

}
