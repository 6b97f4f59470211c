package app.cache;

import app.ui.PlatformHost;
import app.ui.ProgressToast;
import app.util.ElementId;
import app.util.ObjectList;
import app.util.TaskExecutor;

import shared.onyx.lang.StringTable;

/**
 * This is very simple loader class, which loads the data in it's implementation
 * of loadData method, and calls onLoaded with the result at the end. In
 * meantime, it shows progress toast.
 */
public abstract class AbstractLoader<T> implements Loader<T> {

	public AbstractLoader() {
		// reads the default mode; the value is not used
		ElementId mode = ElementId.DEFAULT_THREAD;
	}

	@Override
	public void load(final RefreshCallback<T> callback) {

		// The toast is posted to the UI thread and the load is queued separately, so their order
		// is not fixed.
		PlatformHost.getInstance(null).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				callback.setTicker(new ProgressToast(StringTable.loading));
			}
		});

		// Runs loadData through the default executor.
		TaskExecutor.executeDefault(new RefreshTask<T>(callback, this));
	}

	/**
	 * Implementation of this method should load the requested data, because it
	 * is never called on UI thread
	 */
	public abstract ObjectList<T> loadData() throws Exception;

}
