package app.util;

/**
 * A Runnable that an executor can also run with the id of the thread it runs on.
 */
public interface PrioritizedRunnable extends Runnable {
	/**
	 * priority is the id of the running thread, not a priority level.
	 */
	boolean runWithPriority(ElementId priority);
}
