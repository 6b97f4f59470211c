package app.schedule;

import app.util.ElementId;

/**
 * Provides the TaskExecutor for an ElementId
 *
 */
public interface ExecutorProvider {
	/**
	 * SchedulerBase asks again on every execute and caches nothing.
	 */
	public TaskExecutor executorFor(ElementId measureId);
}
