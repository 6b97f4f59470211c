/*
 * Runs as a FileOperation on the download's target path, copying the HTTP response stream to the
 * file output, storing the copied byte count in lengths[0] and reporting progress through a
 * ProgressRelay.
 */
package app.archive;

import java.io.InputStream;
import java.io.OutputStream;

class ResumeTransfer extends FileOperation {
  final FileDownloader downloader;
  final long[] lengths;
  final InputStream source;
  final long offset;

  ResumeTransfer(FileDownloader downloader, String path, int i, long[] lengths, InputStream source, long offset) {
    super(path, i);
    this.downloader = downloader;
    this.lengths = lengths;
    this.source = source;
    this.offset = offset;
  }

  @Override
  protected void process(InputStream x, OutputStream out, Object transferHash) {
    lengths[0] = copyStream(source, out, new ProgressRelay(this));
  }
}
