/*
 * Stand-in for the map engine's Android view (the modified engine is not in this project), built
 * on VTM's MapView: every map update is handed to the GraphicsContext given at construction.
 */
package engine.view;

import android.content.Context;
import android.util.AttributeSet;

import org.oscim.core.MapPosition;
import org.oscim.event.Event;
import org.oscim.map.Map;

import engine.core.GraphicsContext;

public class EngineView extends org.oscim.android.MapView {

    public EngineView(Context context, AttributeSet attrs, final GraphicsContext gc) {
        super(context, attrs);
        map().events.bind(new Map.UpdateListener() {
            @Override
            public void onMapEvent(Event e, MapPosition mapPosition) {
                gc.onFrame(mapPosition);
            }
        });
    }

    public Map getMap() {
        return map();
    }
}
