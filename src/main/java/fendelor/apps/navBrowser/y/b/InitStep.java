/*
 * Base for named startup steps. dispatch wraps the step's work in a Runnable and hands it to the
 * step's dispatcher. runStep runs doExecute and logs any exception with the step's name instead of
 * letting it escape. Subclasses report through isRunOnce whether StepRunner should record them and
 * skip them later.
 */
package fendelor.apps.navBrowser.y.b;

import app.util.Logger2;

public abstract class InitStep {

    private String name;
    private StepDispatcher dispatcher;

    protected InitStep(String name, StepDispatcher dispatcher) {
        this.name = name;
        this.dispatcher = dispatcher;
    }

    private void runStep(StepContext context) {
        try {
            doExecute(context);
        } catch (Exception e) {
            Logger2.logErrorDetail("Step execution failed " + this, e);
        }
    }

    protected abstract void doExecute(StepContext stepContext) throws Exception;

    public abstract boolean isRunOnce();

    public String getName() {
        return name;
    }

    public void dispatch(final StepContext context) {
        this.dispatcher.dispatch(context, new Runnable() {
            @Override
            public void run() {
                InitStep.this.runStep(context);
            }
        });
    }

    @Override
    public String toString() {
        return "InitStep@" + getName();
    }

}
