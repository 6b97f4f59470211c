package app.plugin.download;

/**
 * Supplies the downloadable items for one service.
 */
public interface DownloadSource {

	/**
	 * @return service, server, provider...
	 */
	public String getName();

	/**
	 * @return items of this service-manager.
	 */
	public DownloadItem[] getItems();
}
