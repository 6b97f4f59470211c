/*
 * Passes copy progress on to a FileDownloader, adding the resume offset to loaded, clearing its
 * retry count, and returning true while the download is cancelled.
 */
package app.archive;

class ProgressRelay implements ProgressListener2 {
  final ResumeTransfer transfer;

  ProgressRelay(ResumeTransfer transfer) {
    this.transfer = transfer;
  }

  public boolean onBytes(long total, long loaded) {
    if (transfer.downloader.cancelled) {
      return true;
    }
    transfer.downloader.retryCount = 0;
    transfer.downloader.reportProgress(total, transfer.offset + loaded);
    return transfer.downloader.onProgress(total, transfer.offset + loaded);
  }
}
