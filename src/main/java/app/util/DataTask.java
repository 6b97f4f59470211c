/*
 * Task whose threaded step computes a value and whose UI step receives it together with any error.
 */
package app.util;

public abstract class DataTask<TData> extends Task {

	private TData result;

	@Override
	public void init() throws Exception {
		result = null;
		result = compute();
	}

	protected abstract TData compute() throws Exception;

	@Override
	public void complete() {
		onComplete(error, result);
	}

	protected abstract void onComplete(Throwable error, TData result);
}
