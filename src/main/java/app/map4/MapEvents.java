package app.map4;

import engine.view.input.InputEvent;

/**
 * The map's input bus: a posted event goes at once to the listener set by the map engine, if any,
 * since the sender reuses one event object for every post.
 */
public final class MapEvents {
    public interface Listener {
        void onInput(Object target, InputEvent event);
    }

    public static final MapEvents bus = new MapEvents();
    public volatile Listener listener;

    public void post(Object target, InputEvent event) {
        // The volatile field is read once, so a listener cleared in between is never called as
        // null.
        Listener l = listener;
        if (l != null) {
            // Runs on the posting thread; the event must be used before returning, because the
            // sender reuses the object.
            l.onInput(target, event);
        }
    }
}
