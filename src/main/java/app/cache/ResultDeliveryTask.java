package app.cache;

import app.util.ObjectList;

/**
 * Result handling task.
 * <p/>
 * The task handles the result of loading the data
 */
class ResultDeliveryTask<T> implements Runnable {
	/**
	 * Callback that receives the result
	 */
	private RefreshCallback<T> callback;

	/**
	 * The loading result
	 */
	private ObjectList<T> result;

	/**
	 * Creates the handling task
	 * 
	 * @param callback
	 *            is refresh callback
	 * @param result
	 *            is the loading result
	 */
	ResultDeliveryTask(RefreshCallback<T> callback, ObjectList<T> result) {
		this.callback = callback;
		this.result = result;
	}

	@Override
	public void run() {
		// The result is delivered before the ticker is cleared.
		callback.onLoaded(result);
		callback.setTicker(null);
	}

}
