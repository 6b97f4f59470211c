package app.archive;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Counts bytes read and skipped so the position and end can be told without asking the stream.
 */
public class ConnectionInput implements DataSource {
   private FileConnection connection;
   private InputStream stream;
   private long bytesRead;

   public ConnectionInput(String url) throws IOException {
      this.connection = (FileConnection)Connector.open(url);
      this.stream = this.connection.openInputStream();
   }

   @Override
   public boolean isReady() {
      // Despite its name, this reports whether all bytes of the file have been consumed.
      return this.bytesRead >= this.getLength();
   }

   @Override
   public void skip(long count) throws IOException {
      // Counts the requested amount even if the stream skipped fewer bytes.
      this.stream.skip(count);
      this.bytesRead += count;
   }

   @Override
   public int read(byte[] targetBuffer, int offset, int length) throws IOException {
      int readen = this.stream.read(targetBuffer, offset, length);
      if(readen > 0) {
         this.bytesRead += (long)readen;
      }

      return readen;
   }

   @Override
   public long length() {
      // Returns the position so far, not the file size; getLength gives the size.
      return this.bytesRead;
   }

   public long getLength() {
      return this.connection.length();
   }
}
