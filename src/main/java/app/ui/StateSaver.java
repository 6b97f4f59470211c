/*
 * Declares one callback, onRefresh, for implementers to run on refresh.
 */
package app.ui;

public interface StateSaver {
  void onRefresh();
}
