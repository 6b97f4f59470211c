/*
 * Runs a subclass's execute step as a Runnable, logging any exception with the task name instead
 * of letting it propagate.
 */
package app.util;

import app.log2.Log2;

public abstract class NamedTask implements Runnable {
	private String taskName;
	public NamedTask(String taskName) {
		this.taskName = taskName;
	}

	@Override
	public void run() {
		try {
			execute();
		} catch (Exception e) {
			Log2.errorWithCause(taskName+" "+e.getMessage(), e);
		}

	}

	protected abstract void execute() throws Exception;
}
