package app.cache;

import app.ui.PlatformHost;
import app.util.Logger2;
import app.util.ObjectList;

/**
 * Refresh task.
 * <p/>
 * The task executes loading cached data in background
 */
class RefreshTask<T> implements Runnable {

    /**
     * Callback that receives the result
     */
    private RefreshCallback<T> callback;

    /**
     * The loader that supplies the data
     */
    private AbstractLoader<T> loader;

    /**
     * Creates the refresh task
     *
     * @param callback is a Loader callback
     * @param loader   is the loader instance
     */
    RefreshTask(RefreshCallback<T> callback, AbstractLoader<T> loader) {
        this.callback = callback;
        this.loader = loader;
    }

    @Override
    public void run() {
        try {
            // On failure the error is logged and an empty result is delivered, so the callback
            // is still notified.
            ObjectList<T> result = loader.loadData();
            PlatformHost.getInstance(null).runOnUiThread(new ResultDeliveryTask<>(callback, result));
        } catch (Exception e) {
            Logger2.logErrorDetail("RefreshFailed \"" + e.getMessage() + "\"!", e);
            PlatformHost.getInstance(null).runOnUiThread(new ResultDeliveryTask<>(callback, new ObjectList<T>()));
        }
    }
}
