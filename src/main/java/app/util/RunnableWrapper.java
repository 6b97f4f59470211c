package app.util;

import app.ui.PlatformHost;

/**
 * Utility wrapper around a runnable that execute every
 * run() invocation on UI thread.
 */
public class RunnableWrapper implements Runnable {

	private Runnable delegate;

	public RunnableWrapper(Runnable delegate) {
		this.delegate = delegate;
	}

	@Override
	public void run() {
		PlatformHost.getInstance(null).runOnUiThread(delegate);
	}
}
