/*
 * Runs on a task thread, asks the default elevation source again for the task's coordinate and
 * stores the answer in the task's lookupResult; any exception is only printed.
 */
package app.map4;

import app.elevation.ElevationRegistry;
import app.elevation.ElevationSource;

class LookupResultRunnable implements Runnable {
  private final LookupTask lookupTask;

  LookupResultRunnable(LookupTask task) {
    this.lookupTask = task;
  }

  @Override
  public void run() {
    try {
      ElevationSource mgr = ElevationRegistry
          .getDefault();
      lookupTask.lookupResult = mgr
          .getSize(lookupTask.coordinate);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
