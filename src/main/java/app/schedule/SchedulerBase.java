package app.schedule;

import app.util.ElementId;

import app.util.ObjectUtils;

/**
 * Base class implementations for schedulers
 *
 */
public abstract class SchedulerBase {
	
	/**
	 * The executor provider
	 */
	private ExecutorProvider executorProvider;
	
	/**
	 * Initializes the scheduler base with an executor provider
	 * @param executorProvider
	 */
	public SchedulerBase (ExecutorProvider executorProvider) {
		// Fails at construction instead of on the first execute.
		ObjectUtils.requireNonNull(executorProvider, "executorProvider must not be null!");
		this.executorProvider = executorProvider;
	}

	/**
	 * Executes a Runnable on the executor for ElementId.UI_THREAD
	 */
	protected void executeDefault(Runnable command) {
		executeOn(ElementId.UI_THREAD, command);
	}

	/**
	 * Executes the command after clearing the queue of its executor,
	 * if that executor has one
	 */
	protected void executeWithFlush(ElementId measure, Runnable command) {
		// Only executors that also implement app.util.TaskExecutor have their pending tasks
		// dropped. Others just run the command.
		TaskExecutor executor = executorProvider.executorFor(measure);
		if (executor instanceof app.util.TaskExecutor) {
			((app.util.TaskExecutor)executor).clearQueue();
		}
		executor.execute(command);
	}
	
	/**
	 * Executes a Runnable on the executor for the given ElementId
	 */
	protected void executeOn(ElementId measureId, Runnable command) {
		// A null executor from the provider makes this throw NullPointerException.
		executorProvider.executorFor(measureId).execute(command);
	}
}
