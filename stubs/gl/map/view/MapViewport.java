/*
 * Stand-in for the map engine's viewport (the modified engine is not in this project), built on
 * VTM's ViewController: a frame takes the map's position and then lets subclasses rebuild the
 * view matrices in updateMatrix(); a drag moves the map.
 */
package gl.map.view;

import org.oscim.core.MapPosition;
import org.oscim.map.ViewController;

import engine.core.GraphicsContext;

public class MapViewport extends ViewController implements GraphicsContext {

    protected void updateMatrix() {
    }

    public synchronized void onPress(float x, float y) {
    }

    public boolean onDrag(float x, float y, float a) {
        moveMap(x, y);
        return true;
    }

    @Override
    public void onFrame(MapPosition camera) {
        setMapPosition(camera);
        updateMatrix();
    }
}
