/*
 * Abstracts a readable byte source with readiness, skipping and a total length.
 */
package app.archive;

import java.io.IOException;

public interface DataSource {

  boolean isReady();

  int read(byte[] buf, int off, int len) throws IOException;

  void skip(long n) throws IOException;

  long length();
}
