package app.cache;

import app.ui.ProgressToast;
import app.util.ObjectList;

/**
 * Refresh callback.
 */
public interface RefreshCallback<T> {

    /**
     * Called with the loaded data.
     */
    void onLoaded(ObjectList<T> result);

    /**
     * A null toast clears the ticker.
     */
    void setTicker(ProgressToast toast);
}
