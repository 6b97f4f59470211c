/*
 * Keeps a set of event listeners and calls each one when an event is fired, either directly on the
 * caller's thread or through TaskExecutor on the ElementId given at registration. Entries match by
 * listener alone, so each listener is registered at most once and removal needs no executor. Every
 * call goes through dispatchSafely, which logs an exception instead of passing it on.
 */
package fendelor.apps.common.event;

import java.util.HashSet;
import java.util.Set;

import app.util.ElementId;
import app.util.Logger2;
import app.util.TaskExecutor;

import fendelor.apps.common.AppEvent;
import fendelor.apps.common.AppEventListener;

public class EventDispatcher implements ListenerRegistry {
    
    private Set<ListenerEntry> listeners = new HashSet<ListenerEntry>();
    
    /**
     * Pairs a listener with its optional executor; equals and hashCode use only the listener, so
     * re-adding a listener with another executor keeps the first entry.
     */
    private static class ListenerEntry {

        private AppEventListener listener;
        private ElementId executor;
        
        public ListenerEntry(AppEventListener listener, ElementId executor) {
            this.listener = listener;
            this.executor = executor;
        }

        public boolean equals(Object obj) {
            if(obj instanceof ListenerEntry) {
                ListenerEntry other = (ListenerEntry) obj;
                return listener.equals(other.listener);
            }
            return false;
        }

        public int hashCode() {
            return listener.hashCode();
        }
        
        public String toString() {
            return "Callback" + listener + "/" + executor;
        }
    }
    
    /**
     * Catching here lets the remaining listeners of a synchronous fireEvent still run when one
     * throws an Exception.
     */
    private void dispatchSafely(AppEvent event, Object arg, AppEventListener listener) {
        try {
            listener.onEvent(event, arg);
        }
        catch(final Exception e) {
            e.printStackTrace();
            Logger2.errorLine("application event listener failed '" + listener + "' " + event + "/" + arg + " " + e.getMessage());
        }
    }

    public void addListener(AppEventListener listener) {
        addFilteredListener(listener, null);
    }

    public void addFilteredListener(AppEventListener listener, ElementId executor) {
        listeners.add(new ListenerEntry(listener, executor));
    }

    public void fireEvent(final AppEvent event, final Object arg) {
        // Iterates over a copy, so listeners may add or remove listeners during dispatch; such
        // changes take effect from the next event, and the call order is not defined.
        for (ListenerEntry entry : new HashSet<ListenerEntry>(listeners)) {
            final AppEventListener listener = entry.listener;
            // A null executor, as set by addListener, runs the listener before fireEvent moves on;
            // otherwise the call is handed to TaskExecutor and may run later.
            if(entry.executor == null) {
                dispatchSafely(event, arg, listener);
            }
            else {
                TaskExecutor.executeOn(new Runnable() {
                    public void run() {
                        dispatchSafely(event, arg, listener);
                    }
                }, entry.executor);
            }
        }
    }

    public void removeListener(AppEventListener listener) {
        // The null executor does not matter here because matching ignores it.
        listeners.remove(new ListenerEntry(listener,null));
    }

    public void clearListeners() {
        listeners.clear();
    }

}
