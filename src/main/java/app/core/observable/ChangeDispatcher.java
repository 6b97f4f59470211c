/*
 * Keeps a list of listeners and passes the value given to fireChanged() to each one's changed().
 * Adding a listener that is already present is ignored, and an error thrown by one listener is
 * logged without stopping the rest.
 */
package app.core.observable;

import app.util.Logger2;
import app.util.ObjectList;

/**
 * Dispatches changes to the registered listeners.
 *
 */
public class ChangeDispatcher<TChangedValue> implements ChangeSource<TChangedValue> {

    private ObjectList<ChangeListener<TChangedValue>> listeners = new ObjectList<ChangeListener<TChangedValue>>();

    @Override
    public void removeListener(ChangeListener<TChangedValue> listener) {
        listeners.removeItem(listener);
    }

    @Override
    public void addListener(ChangeListener<TChangedValue> listener) {
        if (!listeners.contains(listener))
            listeners.addItem(listener);
    }

    public void fireChanged(TChangedValue param) {
        try {
            for (int i = 0; i < listeners.size(); i++) {
                try {
                    listeners.elementAt(i).changed(param);
                } catch (Exception e) {
                    // One failing listener is logged here, and the loop goes on to the next.
                    Logger2.logErrorDetail("notifyAll(1)", e);
                }
            }
        } catch (Exception e) {
            Logger2.logErrorDetail("notifyAll(2)", e);
        }
    }

}
