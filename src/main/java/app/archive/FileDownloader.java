/*
 * Downloads a URL into a file over an HttpConnection, optionally resuming from an existing file
 * and optionally writing to a ".temp" path that is renamed to the final path on success. start()
 * calls downloadFile, which reads the existing file's last bufferSize bytes with readTail and
 * requests the body from that position with a Range header. It then checks that the first returned
 * bytes equal that tail and hands the rest of the stream to ResumeTransfer to write. Progress
 * flows through ProgressRelay into reportProgress and onProgress, and cancel() sets a flag that
 * readBytes and the relay check. A failed resume falls back to a full download, and other errors
 * are retried a limited number of times.
 */
package app.archive;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import app.util.Logger2;
import app.util.TextUtils2;

public class FileDownloader {
  private String url;
  /**
   * Time and byte count of the last speed sample; lastTime 0 means no sample yet, so the first
   * sample only sets the baseline and computes no speed.
   */
  private long lastTime;
  private long lastBytes;
  private boolean complete;
  private String filePath;
  private boolean useTempFile;
  /**
   * Length of the file tail compared when resuming; it is also added to both values of the final
   * onProgress call.
   */
  private int bufferSize = 16384;
  private long speed;
  private boolean resumable;
  /**
   * Counts failed attempts in start(); ProgressRelay resets it to 0 whenever bytes arrive, so only
   * failures with no progress between them reach the limit.
   */
  int retryCount;
  /**
   * Set by cancel(); ProgressRelay returns true while it is set, and readBytes clears it when it
   * throws InterruptedException.
   */
  boolean cancelled;

  protected void onComplete() {
  }

  /**
   * Hook receiving total and loaded byte counts; ProgressRelay returns its result to the copy.
   */
  protected boolean onProgress(long total, long loaded) {
    return false;
  }

  /**
   * Consulted after the status check; returning false leaves downloadFile before the body is read,
   * so complete stays false and onComplete is not called.
   */
  protected boolean shouldDownload(long offset, long length) {
    return true;
  }

  public FileDownloader(String url, String filePath, boolean resumable) {
    this.url = url;
    this.filePath = filePath;
    this.resumable = resumable;
    this.cancelled = false;
  }

  private String getTempPath() {
    return this.useTempFile ? this.filePath + ".temp" : this.filePath;
  }

  /**
   * Updates speed in bytes per second at most once per 2000 ms. Example: 500000 bytes more than
   * the last sample after 2500 ms gives 500000 * 1000 / 2500 = 200000.
   */
  final void reportProgress(long total, long loaded) {
    long ct = System.currentTimeMillis();
    long delta = ct - this.lastTime;
    if (delta > 2000) {
      try {
        if (this.lastTime != 0) {
          this.speed = (loaded - this.lastBytes) * 1000 / delta;
        }

        this.lastTime = ct;
        this.lastBytes = loaded;
      } catch (Exception e) {
        Logger2.error("onProgressInternal ", e);
      }

    }
  }

  private static void checkResponseCode(int code, String URL) throws Exception {
    if (code < 200 || code > 299) {
      throw new Exception("Downloading file \"" + URL + "\" failed, ResponseCode: " + code);
    }
  }

  /**
   * 416 (range not satisfiable) becomes an OffsetException so start() retries without resuming;
   * any other non-2xx code is an ordinary failure.
   */
  private static void checkResumeResponse(int code, long offset, String url) throws Exception {
    if (code == 416) {
      Logger2.errorLine("Resume not possible, HTTP-Response: " + code + " Offset: " + offset);
      throw new FileDownloader.OffsetException("Offset out of range, offset: " + offset);
    } else {
      checkResponseCode(code, url);
    }
  }

  /**
   * Runs one download attempt; complete is cleared first and set again only after the file is
   * finished and both streams are closed.
   */
  private void downloadFile(boolean resume) throws Exception {
    this.complete = false;
    // With a temp file, a file already at the final path is moved to the temp path first, so its
    // tail can be read for resuming and the final rename puts it back.
    if (FileOperation.existsSafe(this.filePath)) {
      if (this.useTempFile) {
        FileOperation.renameTo(this.filePath, this.getTempPath());
      }
    }

    InputStream responseStream = null;
    HttpConnection con = null;

    try {
      long offset = 0L;
      FileDownloader.ResumeState resumeState = null;
      if (resume) {
        // offset stays 0 when the file is missing or not longer than bufferSize, which turns this
        // into a full download.
        resumeState = readTail(this.getTempPath(), this.bufferSize);
        if (resumeState != null) {
          offset = resumeState.offset;
        }
      }

      con = (HttpConnection) Connector.open(this.url);
      con.setRequestMethod(HttpConnection.GET);
      if (offset > 0L) {
        // Requests bytes from offset on; offset 10000 sends "Bytes=10000-".
        con.setRequestProperty("Range", "Bytes=" + offset + "-");
      }

      checkResumeResponse(con.getResponseCode(), offset, this.url);
      long length = con.getLength();
      if (!this.shouldDownload(offset, length)) {
        return;
      }

      responseStream = con.openInputStream();
      byte[] compare;
      // The response begins with the tail already on disk. Its first buffer.length bytes must
      // equal that tail or the stream is not a continuation, and any failure here becomes an
      // OffsetException so start() restarts from scratch. Reading them also consumes them, so the
      // copy continues at the old end of the file.
      if (offset > 0L) {
        try {
          compare = readBytes(responseStream, resumeState.buffer.length);
          if (!TextUtils2.startsWithBytes(resumeState.buffer, compare, compare.length)) {
            throw new Exception("#Data at the end of the existing file does not match downloaded data.");
          }
        } catch (Exception e) {
          throw new FileDownloader.OffsetException(e.toString());
        }
      }

      // One-element array in which the transfer stores the number of bytes it copied.
      long[] fileLength = new long[1];
      FileOperation op = new ResumeTransfer(this, this.getTempPath(), offset > 0L ? 515 : 3, fileLength, responseStream, offset);
      op.packageLookup = false;
      op.execute();
      // Checked only when the server sent a length; the file must hold offset plus that length.
      // Example: offset 10000 and length 5000 require a 15000-byte file.
      if (length > 0L) {
        long fileSize = FileOperation.fileSize(this.getTempPath());
        if (fileSize != length + offset) {
          throw new Exception("Download size mismatch content: \"" + length + "\" offset: \"" + offset + "\" file: \"" + fileSize + "\"!");
        }
      }

      if (this.useTempFile) {
        FileOperation.renameTo(this.getTempPath(), this.filePath);
      }

      // Reports total equal to loaded so that listeners see the download as finished.
      this.onProgress(fileLength[0] + offset + (long) this.bufferSize, fileLength[0] + offset + (long) this.bufferSize);
    } finally {
      if (responseStream != null) {
        try {
          responseStream.close();
        } catch (Exception e) {
        }
      }

      if (con != null) {
        try {
          con.close();
        } catch (Exception e) {
        }
      }

    }

    this.complete = true;
    this.onComplete();
  }

  /**
   * Reads exactly toread bytes in steps of at most a tenth of toread. End of stream throws
   * EOFException, and more than 1000 zero-byte reads throw. After a cancel the flag is cleared and
   * InterruptedException is thrown.
   */
  private byte[] readBytes(InputStream b, int toread) throws Exception {
    byte[] ret = null;
    if (b != null) {
      ret = new byte[toread];
      int bytesRead = 0;
      int maxbuffer = toread / 10;
      int emergancy = 0;

      int count;
      while (!this.cancelled && bytesRead < toread) {
        int rest = toread - bytesRead;
        if (rest > maxbuffer) {
          count = b.read(ret, bytesRead, maxbuffer);
        } else {
          count = b.read(ret, bytesRead, rest);
        }

        if (count < 0) {
          throw new EOFException("count err");
        }

        bytesRead += count;
        if (count == 0) {
          ++emergancy;
        }

        if (emergancy > 1000) {
          throw new Exception("readBlockFromStream - Ermergeny exit, read 0 bytes to often!");
        }
      }

      if (this.cancelled) {
        this.cancelled = false;
        throw new InterruptedException();
      }
    }

    return ret;
  }

  /**
   * Reads the last size bytes of the file at path into a ResumeState whose offset is file length
   * minus size. Example: a 50000-byte file with size 16384 gives offset 33616. A missing file, a
   * file of at most size bytes, or a short read leaves offset 0 and buffer null. Failures that
   * reach this method become OffsetException.
   */
  private static FileDownloader.ResumeState readTail(String path, final int size) throws FileDownloader.OffsetException {
    try {
      final FileDownloader.ResumeState state = new FileDownloader.ResumeState();
      if (FileOperation.exists(path)) {
        FileOperation op = new FileOperation(path, 1) {
          protected void process(InputStream in, OutputStream out, Object transferHash) {
            try {
              long length = this.getSize();
              if (length > (long) size) {
                state.offset = length - (long) size;
                in.skip(state.offset);
                state.buffer = new byte[size];
                int bytesRead = in.read(state.buffer);
                if (bytesRead != state.buffer.length) {
                  state.buffer = null;
                  state.offset = 0L;
                }
              }

            } catch (Throwable e) {
              // Lets the checked exception leave process, whose signature declares none.
              throw sneakyThrow(e);
            }
          }
        };
        op.packageLookup = false;
        op.execute();
      }

      return state;
    } catch (Exception e) {
      throw new FileDownloader.OffsetException(e.toString());
    }
  }

  /**
   * Switches writing to filePath + ".temp"; it also makes start() rethrow general errors at once
   * instead of retrying.
   */
  public FileDownloader useTempFile() {
    this.useTempFile = true;
    return this;
  }

  /**
   * Bytes per second from the latest sample; 0 until a second sample has been taken.
   */
  public long getSpeed() {
    return this.speed;
  }

  public boolean isComplete() {
    return this.complete;
  }

  /**
   * An OffsetException leads to one download without resume; that call runs inside the handler, so
   * its errors propagate. FileOperation.CancelException is logged and rethrown. Other errors start
   * over by recursion until retryCount passes 2, unless a temp file is in use.
   */
  public void start() throws Exception {
    try {
      this.downloadFile(this.resumable);
    } catch (FileDownloader.OffsetException e) {
      Logger2.error("#Resume Failed.", e);
      this.downloadFile(false);
    } catch (FileOperation.CancelException e) {
      Logger2.error("#Interrupted", e);
      throw e;
    } catch (Exception e) {
      if (this.useTempFile) {
        throw e;
      }

      ++this.retryCount;
      if (this.retryCount > 2) {
        throw e;
      }

      this.start();
    }

  }

  /**
   * Only sets the flag; the running transfer notices it through ProgressRelay or readBytes.
   */
  public void cancel() {
    this.cancelled = true;
  }

  /**
   * Throws any Throwable without declaring it by casting to the type parameter; the
   * RuntimeException return type lets callers write throw sneakyThrow(e).
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Tail bytes of the existing file and the file position where they start.
   */
  static class ResumeState {
    public byte[] buffer;
    public long offset;
  }

  /**
   * Signals that resuming is impossible; start() answers it with a full download.
   */
  static class OffsetException extends Exception {
    public OffsetException(String message) {
      super(message);
    }
  }
}
