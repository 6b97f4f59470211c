package app.map2;

import fendelor.apps.common.MapViewControl;
import app.map4.MapLayer2D;
import fendelor.map.descriptor.MultiMap;

public class MapScreen extends MapLayer2D {
    public MapScreen(MapViewControl mapViewControl) {
        super(mapViewControl);
    }

    @Override
    public boolean isVisible2() {
        // Visible only when the current map is a MultiMap showing its first sub-map and the view
        // mode is 2 or 4; any other map type or index hides the layer.
        if (currentMap instanceof MultiMap) {
            MultiMap mmap = (MultiMap) currentMap;
            if (mmap.getCurrentIndex() == 0 && (getLayerMode() == 4 || getLayerMode() == 2)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void update2() {
        canvas2.refreshView();
    }

    @Override
    public void setActive(boolean active) {
        if (zoomOverlay != null) {
            zoomOverlay.requestReload(active);
        }
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void setLoading(boolean loading) {
        // While the layer loads, the POI pane reloads with it.
        setActive(loading);
    }
}
