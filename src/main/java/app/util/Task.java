package app.util;

import app.ui.PlatformHost;

/**
 * Task state: 0 - new, 1 - start done, 2 - threaded part done, 3 - completed (then reset to 0)
 */
public abstract class Task implements PrioritizedRunnable {
	/**
	 * Counts steps run so far; run() pre-increments it. The first call runs start() and the threaded
	 * part, the next one the UI part.
	 */
	protected int state;
	public Throwable error;
	protected ElementId priority = ElementId.DEFAULT_THREAD;
	private boolean deferred; // when set, the UI part is only posted after an error

	public Task() {
	}

	/**
	 * Dispatches the next step: the threaded part to the executor, the UI part to the UI thread.
	 */
	public void dispatch() {
		// Does nothing in states 0 and 3; start() must have run before the threaded part is
		// dispatched.
		switch (state) {
		case 1:
			TaskExecutor.executeOn(this, priority);
			break;
		case 2:
			PlatformHost.getInstance(null).runOnUiThread(this);
			break;
		}
	}

	public void reset() {
		state = 0;
		error = null;
	}

	protected void postRunnable(Runnable r) {
		PlatformHost.getInstance(null).runOnUiThread(r);
	}

	/**
	 * The callback function which is executed on the correct thread and in the correct order.
	 */
	@Override
	public final void run() {
		// Step 1 calls start(), step 2 calls init() on the executor, and step 3 calls complete()
		// on the UI thread.
		switch (++state) {
		case 1:
			start();
			// the threaded part follows on the same executor thread
			++state;
		case 2:
			try {
				init();
			} catch (Throwable t) {
				Logger2.logErrorDetail("Init Error!", t);
				error = t;
			}
			// A deferred task only posts its UI step on failure; otherwise something else must
			// call run() once more.
			if ((!deferred) || (error != null))
				postRunnable(this);
			break;
		case 3:
			try {
				complete();
				// The reset is skipped when complete() throws, which leaves state at 3.
				reset();
			} catch (Exception ex) {
				Logger2.error("Aktion fehlgeschlagen!", ex);
			}
			break;
		}
	}

	/**
	 * Executes the threaded task providing the thread priority for a threaded execution
	 */
	@Override
	public boolean runWithPriority(ElementId priority) {
		// Stores the executor's priority for any later dispatch, then runs the next step.
		this.priority = priority;
		run();
		return true;
	}

	public Task(boolean deferred) {
		this.deferred = deferred;
	}

	/**
	 * Callback to run something before the threaded part
	 */
	public void start() {
	}

	/**
	 * Threaded Task; will not be started directly!
	 *
	 * @throws Exception on failure; stored in {@link #error}
	 */
	public void init() throws Exception {
	}

	/**
	 * UI Task; will be executed after the threaded one within the UI thread;
	 */
	public abstract void complete();
}
