package app.plugin.download;

import app.archive.ProgressListener;

/**
 * Client-Downloadmanager-IF
 */
public interface DownloadItem {

	/**
	 * Name shown in the ticker and the delete prompt.
	 */
	public String getName();

	/**
	 * install-directory
	 */
	public String getPath();

	/**
	 * @param listener für daten/anzeige des dl-status
	 */
	public void download(ProgressListener listener) throws Exception;

	public String getDescription();

	/**
	 * Größe in Bytes
	 */
	public long getSize();

	/**
	 * @return true wenn bereits existiert
	 */
	public boolean isInstalled();

	/**
	 * Stops a running download; has no effect before download started.
	 */
	public void cancel();
}
