/*
 * Download item for one URL and target path. The installed flag comes from whether the path
 * existed when the item was built. download starts a FileDownloader that writes through a temp
 * file, and it reports progress only when size is positive and the value in tenths of a percent
 * has changed. cancel stops the most recently started downloader.
 */
package app.plugin.download;

import app.archive.FileDownloader;
import app.archive.FileOperation;
import app.archive.ProgressListener;
import app.archive.TransferStats;

/**
 * Client-Downloadmanager
 */
class UrlDownloadItem implements DownloadItem {

	private String name;
	private String description;
	private String url;
	private String path;
	private long size;
	private boolean installed;

	private FileDownloader downloadTask = null;

	/**
	 * @param description Descr auf der Oberfläche
	 * @param url where to download
	 * @param path vollstaendiger Ort
	 * @param size Größe in Byte
	 */
	public UrlDownloadItem(String name, String description, String url, String path, long size) {
		this.name = name;
		this.description = description;
		this.url = url;
		this.path = path;
		this.size = size;
		// Evaluated once; a later download or delete does not update it.
		this.installed = FileOperation.exists(path);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public void download(final ProgressListener listener) throws Exception {
		final int[] lastPercent = new int[]{0};
		final TransferStats stats = new TransferStats();
		FileDownloader downloader = new FileDownloader(url, path, true) {
			@Override
			protected void onComplete() {
				// Completion always reports 100 with a freshly created stats object rather than
				// the running one.
				listener.onProgress(100, TransferStats.create());
			}
			@Override
			protected boolean onProgress(long entry, long progress) {
				// A size of zero or less skips reporting entirely, which also avoids dividing by
				// zero.
				if (listener != null && size > 0) {
					// progress in tenths of a percent
					int percent = (int) ((progress * 1000L) / size);
					// Compared in tenths, so the listener can receive the same whole percent
					// several times in a row.
					if (lastPercent[0] != percent) {
						stats.progressTenths = percent;
						stats.speedKbps = (int) getSpeed() / 1024;
						listener.onProgress(percent/10, stats);
						lastPercent[0] = percent;
					}
				}
				return false;
			}
		};
		downloader.useTempFile();
		this.downloadTask = downloader;
		downloader.start();
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public long getSize() {
		return size;
	}

	@Override
	public boolean isInstalled() {
		return installed;
	}

	@Override
	public void cancel() {
		if (downloadTask!=null) {
			downloadTask.cancel();
		}
	}
}
