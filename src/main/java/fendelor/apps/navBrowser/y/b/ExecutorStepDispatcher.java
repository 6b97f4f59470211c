/*
 * Dispatches a step's task by handing it to TaskExecutor with the ElementId given at construction,
 * which picks where the task runs.
 */
package fendelor.apps.navBrowser.y.b;

import app.util.ElementId;
import app.util.TaskExecutor;

class ExecutorStepDispatcher extends StepDispatcher {

    private ElementId executor;

    public ExecutorStepDispatcher(ElementId executor) {
        this.executor = executor;
    }

    @Override
    public void dispatch(StepContext context, Runnable task) {
        TaskExecutor.executeOn(task, this.executor);
    }

}
