/*
 * Background task that finds the elevation for a map position and then shows the position as an
 * alert. init asks the default elevation source and, if the value is positive, writes it into the
 * coordinate as its altitude before complete formats the coordinate. complete then appends the
 * suffix and logs any error.
 */
package app.map4;

import app.elevation.ElevationRegistry;
import app.geo.Coordinate;
import app.location2.CoordFormatter;
import app.ui2.Alerts;
import app.util.ElementId;
import app.util.Logger2;
import app.util.Task;
import app.util.TaskExecutor;

import shared.onyx.lang.StringTable;

class LookupTask extends Task {
  final MapView owner;
  final Coordinate coordinate;
  final String suffix;
  /**
   * Elevation from the last query; 0 means none was found, and a LookupResultRunnable may
   * overwrite it later.
   */
  int lookupResult = 0;

  LookupTask(MapView owner, Coordinate coords, String suffix) {
    this.owner = owner;
    this.coordinate = coords;
    this.suffix = suffix;
  }

  @Override
  public void init() {
    this.lookupResult = ElevationRegistry.getDefault()
        .getSize(coordinate);
    
    if (lookupResult > 0) {
      coordinate.setAltitude(lookupResult);
    }
  }

  @Override
  public void complete() {
    Alerts.showAlert(StringTable.positionInfo,
        CoordFormatter.describe(coordinate) + suffix);

    if (this.error == null) {
      // A zero result also leaves the altitude untouched, so one more elevation query is queued on
      // a task thread.
      if (lookupResult == 0)
        TaskExecutor.executeOn(new LookupResultRunnable(this),
            ElementId.NULL_THREAD);

    }

    if (error != null) {
      Logger2.logErrorDetail(StringTable.errOperationFailed, error);

    }
  }

}
