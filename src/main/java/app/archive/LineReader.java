/*
 * Buffers characters from another Reader and splits them into lines ended by CR, LF or CR LF, with
 * mark and reset support within a read-ahead limit. fillBuffer is the one place that refills the
 * char buffer. It also keeps marked characters alive by moving or enlarging the buffer. A CR at
 * the end of a line sets skipLF, and the next read, readLine, ready or skip call drops one
 * following LF. readEntry builds on readLine to parse sectioned key=value text.
 */
package app.archive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import app.util.TextUtils2;

public class LineReader extends Reader {
   private Reader source;
   /**
    * Holds valid characters from index 0 up to bufferLength; bufferPos is the next character to
    * hand out, and a fill happens once bufferPos reaches bufferLength.
    */
   private char[] buffer;
   private int bufferLength;
   private int bufferPos;
   private static int defaultBufferSize = 2048;
   private static int defaultLineSize = 80;
   private boolean skipLF = false;
   /**
    * -1 means no mark; -2 means the mark was dropped because reading passed readAheadLimit, which
    * makes reset report "Mark invalid".
    */
   private int markPosition = -1;
   private boolean markedSkipLF = false;
   private int readAheadLimit = 0;
   int idleCount = 0;
   private InputStream inputStream;

   public LineReader(Reader source) {
      this(source, defaultBufferSize);
   }

   public LineReader(Reader source, int length) {
      super(source);
      if(length <= 0) {
         throw new IllegalArgumentException("Buffer size <= 0");
      } else {
         this.source = source;
         this.buffer = new char[length];
         this.bufferLength = 0;
         this.bufferPos = 0;
      }
   }

   public LineReader(InputStream streamIn) throws UnsupportedEncodingException {
      // ISO-8859-1 maps each input byte to exactly one char, so no byte sequence fails to decode.
      this(new InputStreamReader(streamIn, "ISO-8859-1"));
   }

   private int readChars(char[] cbuf, int off, int len) throws IOException {
      if(this.bufferPos >= this.bufferLength) {
         // Large requests skip the internal buffer and read directly into the caller's array, but
         // only when no mark must be kept and no pending LF must be checked.
         if(len >= this.buffer.length && this.markPosition <= -1 && !this.skipLF) {
            return this.source.read(cbuf, off, len);
         }

         this.fillBuffer();
      }

      if(this.bufferPos >= this.bufferLength) {
         return -1;
      } else {
         // The LF after a CR was already counted as part of the line ending, so it is consumed
         // here instead of being returned as data.
         if(this.skipLF) {
            this.skipLF = false;
            if(this.buffer[this.bufferPos] == 10) {
               ++this.bufferPos;
               if(this.bufferPos >= this.bufferLength) {
                  this.fillBuffer();
               }

               if(this.bufferPos >= this.bufferLength) {
                  return -1;
               }
            }
         }

         int n = Math.min(len, this.bufferLength - this.bufferPos);
         System.arraycopy(this.buffer, this.bufferPos, cbuf, off, n);
         this.bufferPos += n;
         return n;
      }
   }

   private void ensureOpen() {
      try {
          if(this.source == null) {
             throw new IOException("Stream closed");
          }
      } catch (Throwable e) {
          throw sneakyThrow(e);
      }
   }

   private void fillBuffer() throws IOException {
      int w = 0;
      // While a mark is active, characters from markPosition onward must survive the refill so
      // reset can return to them.
      if(this.markPosition > -1) {
         w = this.bufferPos - this.markPosition;
         // Once more than readAheadLimit characters have been read past the mark, the mark is
         // dropped (-2) and the whole buffer is reused.
         if(w >= this.readAheadLimit) {
            this.markPosition = -2;
            this.readAheadLimit = 0;
            w = 0;
         } else {
            char[] enlarged;
            // If the limit fits, the marked characters slide to the front; otherwise the buffer
            // grows to readAheadLimit, for example from 2048 to 4096 chars after mark(4096).
            if(this.readAheadLimit <= this.buffer.length) {
               System.arraycopy(this.buffer, this.markPosition, this.buffer, 0, w);
               this.markPosition = 0;
            } else {
               enlarged = new char[this.readAheadLimit];
               System.arraycopy(this.buffer, this.markPosition, enlarged, 0, w);
               this.buffer = enlarged;
               this.markPosition = 0;
            }

            this.bufferLength = w;
            this.bufferPos = w;
         }
      }

      do
      {
         // Reads after the w preserved characters; a count of 0 loops and tries again, while a
         // negative count leaves bufferPos at bufferLength, which callers treat as end of input.
         int count = this.source.read(this.buffer, w, this.buffer.length - w);
         if(count != 0) {
            if(count <= 0) {
               break;
            }

            this.bufferLength = count + w;
            this.bufferPos = w;
            break;
         }
      }
      while(true);

   }

   public String readLine() {
      return this.readLineInternal(false);
   }

   /**
    * Returns the next line without its terminator, or null at end of input when no characters are
    * pending; ignoreLF forces a leading LF to be dropped.
    */
   String readLineInternal(boolean ignoreLF) {
      try {
          // Read before the lock is taken; the lock guards the buffer state below.
          boolean omitLF = ignoreLF || this.skipLF;
          synchronized(this.lock) {
             this.ensureOpen();
             StringBuffer s = null;

             while(true) {
                boolean eol = false;
                if(this.bufferPos >= this.bufferLength) {
                   if(this.inputStream == null) {
                      this.fillBuffer();
                   } else {
                      if(this.inputStream.available() > 0) {
                         this.fillBuffer();
                      } else {
                         // Nothing available yet: give up after too many idle rounds
                         if(this.idleCount > 100) {
                            return null;
                         }

                         try {
                            if(this.idleCount > 10) {
                               Thread.sleep(5L);
                            }
                         } catch (Exception e) {
                            ;
                         }

                         ++this.idleCount;
                      }
                   }
                }

                if(this.bufferPos >= this.bufferLength) {
                   // Text collected before end of input is still returned as a last line even
                   // without a terminator.
                   if(s != null && s.length() > 0) {
                      return s.toString();
                   }

                   return null;
                }

                // Drops the LF half of a CR LF pair split across two calls, so "a\r\nb" yields "a"
                // then "b" and no empty line.
                if(omitLF && this.buffer[this.bufferPos] == 10) {
                   ++this.bufferPos;
                }

                this.skipLF = false;
                char chars = 0;

                int i;
                // Scans the buffered text for the first CR or LF; if none is found, the whole rest
                // of the buffer is appended to s and the loop refills.
                for(i = this.bufferPos; i < this.bufferLength; ++i) {
                   chars = this.buffer[i];
                   if(chars == 10 || chars == 13) {
                      eol = true;
                      break;
                   }
                }

                int startChar = this.bufferPos;
                this.bufferPos = i;
                if(eol) {
                   String line;
                   if(s == null) {
                      line = new String(this.buffer, startChar, i - startChar);
                   } else {
                      line = s.append(this.buffer, startChar, i - startChar).toString();
                   }

                   ++this.bufferPos;
                   // After a CR the next character may be its LF, which is not buffered yet, so it
                   // is flagged to be dropped on the next call.
                   if(chars == 13) {
                      this.skipLF = true;
                   }

                   return line;
                }

                if(s == null) {
                   s = new StringBuffer(defaultLineSize);
                }

                s.append(this.buffer, startChar, i - startChar);
                // Only the first chunk of a line can start with the pending LF, so later chunks
                // keep theirs.
                omitLF = false;
             }
          }
      } catch (Throwable e) {
          throw sneakyThrow(e);
      }
   }

   /**
    * Returns {name} for a line such as "[Maps]", or the result of splitting a key=value line;
    * blank lines and lines starting with ';' are skipped, and end of input or a line starting with
    * "--end--" yields null.
    */
   public String[] readEntry() {
      String line;
      do {
         line = this.readLine();
         if(line == null) {
            return null;
         }

         if(line.startsWith("[")) {
            // The '[' test looks at the untrimmed line, but the name comes from the trimmed one,
            // so "[Maps]  " still gives "Maps".
            return new String[]{line.trim().substring(1, line.trim().length() - 1)};
         }

         if(line.startsWith("--end--")) {
            return null;
         }
      } while(line.startsWith(";") || line.trim().length() == 0);

      String[] values = TextUtils2.splitOnce(line, '=');
      // A line whose split gives fewer than two parts, such as one with no '=', ends the scan with
      // null rather than being skipped.
      return values.length > 1?values:null;
   }

   @Override
   public void close() throws IOException {
      synchronized(this.lock) {
         if(this.source != null) {
            this.source.close();
            // Clearing source makes later ensureOpen calls throw "Stream closed" and makes a
            // second close do nothing.
            this.source = null;
            this.buffer = null;
         }

      }
   }

   @Override
   public void mark(int readAheadLimitIn) {
      if(readAheadLimitIn < 0) {
         throw new IllegalArgumentException("Read-ahead limit < 0");
      } else {
         synchronized(this.lock) {
            this.ensureOpen();
            this.readAheadLimit = readAheadLimitIn;
            // Stores the current buffer index together with the pending-LF flag, so reset also
            // restores whether an LF is about to be dropped.
            this.markPosition = this.bufferPos;
            this.markedSkipLF = this.skipLF;
         }
      }
   }

   @Override
   public boolean markSupported() {
      return true;
   }

   @Override
   public int read() throws IOException {
       int toProxy;
       synchronized(this.lock) {
           this.ensureOpen();

           do {
               if(this.bufferPos >= this.bufferLength) {
                   this.fillBuffer();
                   if(this.bufferPos >= this.bufferLength) {
                       return -1;
                   }
               }

               // The dropped LF is not returned, and the loop goes on to fetch the next real
               // character, refilling if needed.
               if(this.skipLF) {
                   this.skipLF = false;
                   if(this.buffer[this.bufferPos] == 10) {
                       ++this.bufferPos;
                       continue;
                   }
               }
               break;
           } while(true);
           toProxy = this.buffer[this.bufferPos++];
       }
       return toProxy;
   }

   @Override
   public int read(char[] cbuf, int off, int len) throws IOException {
       synchronized(this.lock) {
           this.ensureOpen();
           // Rejects offsets or lengths outside cbuf, including int overflow of off + len.
           if(off >= 0 && off <= cbuf.length && len >= 0 && off + len <= cbuf.length && off + len >= 0) {
               if(len == 0) {
                   return 0;
               } else {
                   int n = this.readChars(cbuf, off, len);
                   if(n <= 0) {
                       return n;
                   } else {
                       // After the first chunk, keeps reading only while the source reports ready,
                       // so the call returns what is at hand instead of blocking to fill len.
                       while(n < len && this.source.ready()) {
                           int n1 = this.readChars(cbuf, off + n, len - n);
                           if(n1 <= 0) {
                               return n;
                           } else {
                               n += n1;
                           }
                       }

                       return n;
                   }
               }
           } else {
               throw new IndexOutOfBoundsException();
           }
       }
   }

   @Override
   public boolean ready() throws IOException {
       boolean toProxy;
       synchronized(this.lock) {
           this.ensureOpen();
           // A pending LF may be the only character left; resolving it first means a lone LF after
           // a CR does not make the reader report ready.
           if(this.skipLF && this.bufferPos >= this.bufferLength && this.source.ready()) {
               this.fillBuffer();
           }

           if(this.skipLF) {
               if(this.bufferPos < this.bufferLength) {
                   if(this.buffer[this.bufferPos] == 10) {
                       ++this.bufferPos;
                   }

                   this.skipLF = false;
               }
           }

           toProxy = this.bufferPos < this.bufferLength || this.source.ready();
       }
       return toProxy;
   }

   @Override
   public void reset() {
       try {
           synchronized(this.lock) {
               this.ensureOpen();
               // Reports "Mark invalid" or "Stream not marked" through sneakyThrow, so the checked
               // IOException escapes a method that does not declare it.
               if(this.markPosition < 0) {
                   throw new IOException(this.markPosition == -2?"Mark invalid":"Stream not marked");
               }

               this.bufferPos = this.markPosition;
               this.skipLF = this.markedSkipLF;
           }
       } catch (Throwable e) {
           throw sneakyThrow(e);
       }
   }

   /**
    * Returns how many characters were skipped; a dropped LF after a CR does not count toward n.
    */
   @Override
   public long skip(long n) throws IOException {
       if(n < 0L) {
           throw new IllegalArgumentException("skip value is negative");
       }

       long skipped;
       synchronized(this.lock) {
           this.ensureOpen();

           long r = n;

           while(true) {
               if(r <= 0L) {
                   n -= r;
                   break;
               }

               if(this.bufferPos >= this.bufferLength) {
                   this.fillBuffer();
               }

               if(this.bufferPos >= this.bufferLength) {
                   // At end of input the result is n minus what is still left: asking for 10 with
                   // only 4 left returns 4.
                   n -= r;
                   break;
               }

               if(this.skipLF) {
                   this.skipLF = false;
                   if(this.buffer[this.bufferPos] == 10) {
                       ++this.bufferPos;
                   }
               }

               // Stops inside the buffer when the rest of the request fits; otherwise uses up the
               // buffer and loops to refill.
               long d = (long)(this.bufferLength - this.bufferPos);
               if(r <= d) {
                   this.bufferPos += (int)r;
                   break;
               }

               r -= d;
               this.bufferPos = this.bufferLength;
           }

           skipped = n;
       }
       return skipped;
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at run time, so the original throwable propagates unchanged;
      // callers write "throw sneakyThrow(e)" so the compiler sees the path end.
      throw (T) thrown;
   }
}
