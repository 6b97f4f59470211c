/*
 * Receives a percentage and optional statistics; ProgressReporter discards the returned boolean.
 */
package app.archive;

public interface ProgressListener {
   boolean onProgress(int percent, TransferStats stats);
}
