/*
 * Declares the operations for adding, removing and clearing application event listeners and for
 * firing events to them; addFilteredListener takes an ElementId, which EventDispatcher uses to
 * choose where the listener runs.
 */
package fendelor.apps.common.event;

import app.util.ElementId;

import fendelor.apps.common.AppEvent;
import fendelor.apps.common.AppEventListener;

public interface ListenerRegistry {
    
    public void addListener(AppEventListener listener);
    
    public void addFilteredListener(AppEventListener listener, ElementId executor);
    
    public void fireEvent(AppEvent event, Object arg);

    public void removeListener(AppEventListener listener);
    
    public void clearListeners();
    
}
