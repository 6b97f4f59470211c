package app.map2;

import app.ui2.InputTarget;
import app.map4.MapDataSource;
import app.map4.MapView3;
import fendelor.map.descriptor.MapDescriptor;

public class MapPanel extends MapView3 {

    public MapPanel(MapDataSource elevationData, MapDescriptor currentMap, InputTarget mainCanvas) {
        super(elevationData, currentMap, mainCanvas);
    }
}
