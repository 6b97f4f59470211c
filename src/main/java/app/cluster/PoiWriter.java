/*
 * Write side of POI storage; save and delete can both fail with I/O or SQL errors.
 */
package app.cluster;

import java.io.IOException;
import java.sql.SQLException;

import app.poi.Poi;
import app.poi.PoiBase;

public interface PoiWriter {
    void save(Poi poi)              throws IOException, SQLException;
    void delete(PoiBase poi)          throws IOException, SQLException;
}
