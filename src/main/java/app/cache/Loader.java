package app.cache;

/**
 * Intefrace for data loaders.
 */
public interface Loader<T> {
	/**
	 * Starts loading the data. Beware, that callback methods may be called in
	 * a different thread.
	 */
	void load(RefreshCallback<T> callback);
}
