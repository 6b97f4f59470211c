package app.callback;

/**
 * Receives the one result of an asynchronous request.
 */
public interface ResultCallback<T> {
	/**
	 * Called once with the result of the request the callback was given to.
	 */
	void onResult(T result);
}
