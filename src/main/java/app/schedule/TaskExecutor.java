package app.schedule;

/**
 * TaskExecutor is an interface that can execute a Runnable task in its
 * execution context.
 *
 */
public interface TaskExecutor {
	
	/**
	 * Executes a Runnable task in the execution context
	 * @param command
	 */
	void execute(Runnable command);

}
