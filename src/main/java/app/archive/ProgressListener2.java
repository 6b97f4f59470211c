/*
 * Callback receiving total and loaded byte counts as a transfer progresses.
 */
package app.archive;

public interface ProgressListener2 {
  boolean onBytes(long total, long loaded);
}
