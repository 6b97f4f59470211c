/*
 * Stand-in for the map engine's frame hook (the modified vector-map engine the app was built on is
 * not in this project): an EngineView hands each new map position to it.
 */
package engine.core;

import org.oscim.core.MapPosition;

public interface GraphicsContext {
    void onFrame(MapPosition camera);
}
