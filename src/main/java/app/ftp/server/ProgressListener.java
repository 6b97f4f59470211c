/*
 * Callback through which a running task reports its integer progress.
 */
package app.ftp.server;

public interface ProgressListener {
	public void onProgress( int taskProgress );
}
