/*
 * Runs one open, use and close cycle on a path that names a file, a bundled resource, a package
 * entry or an HTTP connection, and offers static path, copy, delete and listing helpers built on
 * it. A subclass supplies process(). execute() picks a connection from the path and mode, opens
 * the stream that mode needs, calls process(), then closes the streams and the connection and
 * records the lower-cased path in a two-generation existence cache. Helpers such as readLines,
 * readBytes, copyFile and sameContent are anonymous subclasses that run this cycle. The recursive
 * copy and delete helpers report to a ProgressListener and share the static copiedCount counter,
 * and copyRecursive relies on copyFiles having allocated copyBuffer first.
 */
package app.archive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import app.log2.Log2;
import app.resource.ResourceHelper;
import java.util.StringTokenizer;
import app.util.FinishableRunnable;
import app.util.MessageException;
import app.util.ObjectList;
import app.util.TextUtils2;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.file.FileConnection;

import shared.onyx.lang.StringTable;

public abstract class FileOperation implements FinishableRunnable {
  /**
   * Counts cache writes across both existence tables: 0 to 299 go to recentExists, 300 to 599 go
   * to olderExists, and the next write swaps the tables and resets it to 0.
   */
  public static int cacheCount;
  /**
   * Running count of files handled by the current copyFiles or deleteAll call, used only to build
   * progress messages; each of those calls resets it to 0.
   */
  private static int copiedCount;
  /**
   * Chunk buffer for copyRecursive. It exists only while copyFiles runs and is set back to null in
   * its finally block.
   */
  private static byte[] copyBuffer;
  /**
   * Current generation of the existence cache, keyed by lower-cased path with a Boolean value. It
   * is filled by recordExists and emptied by clearCaches.
   */
  public static Hashtable recentExists = new Hashtable<>(301);
  public static Hashtable olderExists = new Hashtable<>(301);
  /**
   * Only bit 1 is tested. When it is set, openInput returns null for a missing file instead of
   * throwing.
   */
  public int flags;
  /**
   * Set by useTemp(). execute() then opens path + ".temp" and renames that file to the path's base
   * name just before closing.
   */
  private boolean useTempFile;
  /**
   * Opened by execute(). It stays null for "res:" paths and package paths read in mode 1, so code
   * that needs a FileConnection checks for null first.
   */
  Connection connection;
  /**
   * When true, a path containing ".pk" that does not start with "res:" is read through
   * ResourceOpener instead of Connector.
   */
  public boolean packageLookup = true;
  public String path;
  public int mode;
  public Object extra;

  /**
   * Thrown by copyStream when its listener asks to stop. It uses a fixed message from StringTable.
   */
  public static class CancelException extends Exception {
    public CancelException() {
      super(StringTable.k);
    }
  }

  /**
   * Uses mode 1, so execute() opens the path read-only and passes process() an input stream and a
   * null output.
   */
  public FileOperation(String path) {
    this(path, 1);
  }

  /**
   * Null-guarded form of existsWith. Without the guard a null path would reach Connector.open,
   * fail there and count as missing.
   */
  public static boolean existsSafe(String path) {
    return path != null && existsWith(path, null);
  }

  public static boolean existsWith(String path, Connection connection) {
    return existsWithConn(path, connection);
  }

  public static boolean exists(String path) {
    return checkExists(path, null, false);
  }

  public static boolean existsWithConn(String path, Connection connection) {
    return checkExists(path, connection, false);
  }

  /**
   * Answers from a FileConnection, using the caller's one when given and otherwise opening one on
   * the path. Any exception, such as an unopenable path or a non-file connection type, gives
   * false. With requireDirectory set, an existing plain file also gives false.
   */
  private static boolean checkExists(String path, Connection connection, boolean requireDirectory) {
    // remote connections are always treated as existing
    if(connection instanceof HttpConnection) {
      return true;
    }
    FileConnection fileConnection = null;
    if(connection instanceof FileConnection) {
      fileConnection = (FileConnection)connection;
    }
    // Only a connection opened here is closed in finally; a connection passed in by the caller
    // stays open for the caller.
    boolean ownsConnection = fileConnection == null;
    boolean result = false;
    try {
      if(ownsConnection) {
        fileConnection = (FileConnection)Connector.open(path);
      }
      result = fileConnection.exists();
      if(result && requireDirectory) {
        result = fileConnection.isDirectory();
      }
    } catch (Exception e) {
      // treated as not existing
    } finally {
      if(fileConnection != null && ownsConnection) {
        try {
          fileConnection.close();
        } catch (Exception ignored) {
        }
      }
    }
    return result;
  }

  /**
   * Reads only the tail of the file: 20 lines means 3000 bytes. For a 10000-byte file it skips
   * 7000 bytes, drops the partial line reached, and keeps the last 20 lines. A negative maxLines
   * gives a negative tail, so the whole file is read and every line is kept.
   */
  public static Vector<String> readLines(String path, final int maxLines) {
    // roughly 150 bytes per line are read from the end of the file
    final long tailBytes = maxLines * 150;
    final Vector<String> lines = new Vector<>();
    (new FileOperation(path) {
      @Override
      protected void process(InputStream input, OutputStream output, Object extra) {
        try {
          // getSize() is 0 when the path was opened without a FileConnection, for example a
          // package entry. The skip is then negative and nothing is skipped.
          long size = this.getSize();
          long skip;
          if(tailBytes < 0L) {
            skip = 0L;
          } else {
            skip = size - tailBytes;
          }
          if(skip > 0L) {
            input.skip(skip);
          }

          LineReader reader = new LineReader(new InputStreamReader(input));
          if(skip > 0L) {
            // drop the partial line after skipping
            reader.readLine();
          }

          while(true) {
            String line = reader.readLine();
            if(line == null) {
              reader.close();
              // Removes lines from the front so that only the last maxLines remain.
              if(maxLines > 0) {
                int excess = lines.size() - maxLines;
                if(excess > 0) {
                  for(int i = 0; i < excess; i++) {
                    lines.removeElementAt(0);
                  }
                }
              }
              return;
            }
            lines.addElement(line);
          }
        } catch (Throwable thrown) {
          throw rethrow(thrown);
        }
      }
    }).execute();
    return lines;
  }

  /**
   * Backslashes count as separators only while searching; the returned prefix keeps the original
   * characters. "a\\b" gives "a", and a path with no separator gives "".
   */
  public static String parentPath(String path) {
    if(path == null) {
      return null;
    }
    int slash = path.replace('\\', '/').lastIndexOf('/');
    if(slash < 0) {
      return "";
    }
    return path.substring(0, slash);
  }

  /**
   * Collects the path itself, if it exists, then path_2, path_3 and so on up to path_maxCount.
   * Collection stops at the first numbered name that does not exist, so a gap hides all later
   * numbers.
   */
  public static ObjectList<String> numberedVariants(String path, int maxCount) {
    ObjectList<String> variants = new ObjectList<>();
    if(exists(path)) {
      variants.add(path);
    }

    for(int number = 2; number < maxCount + 1; ++number) {
      String candidate = numberedName(path, number);
      if(!exists(candidate)) {
        break;
      }

      variants.add(candidate);
    }

    return variants;
  }

  /**
   * Returns everything from the last '.', dot included, so "a.txt" gives ".txt". With no dot it
   * returns "", and with null it returns null.
   */
  public static String extension(String path) {
    if(path == null) {
      return path;
    }
    int dot = path.lastIndexOf('.');
    if(dot >= 0) {
      return path.substring(dot);
    }
    return "";
  }

  public static String numberedName(String path, int number) {
    return joinPath(parentPath(path), stemName(path) + "_" + number + extension(path));
  }

  private FileConnection asFileConnection() {
    Connection current = this.connection;
    if(current instanceof FileConnection) {
      return (FileConnection)current;
    }
    return null;
  }

  public static byte[] readAllBytes(String path) {
    return readBytes(path, -1);
  }

  /**
   * The result is null only when isSuccess() is false, which happens for an HTTP response outside
   * 2xx. Exceptions from execute() reach the caller. readAllBytes passes -1 as the limit.
   */
  public static byte[] readBytes(String path, final int maxBytes) {
    final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    FileOperation operation = new FileOperation(path) {
      @Override
      protected void process(InputStream input, OutputStream output, Object extra) {
        FileOperation.copyStream(LimitedInputStream.limit(input, maxBytes), buffer, null);
      }
    };
    operation.execute();
    if(operation.isSuccess()) {
      return buffer.toByteArray();
    }
    return null;
  }

  public static String baseName(String path) {
    if(path == null) {
      return null;
    }
    if(path.endsWith("/")) {
      path = path.substring(0, path.length() - 1);
    }

    int slash = path.lastIndexOf(47);
    if(slash < 0) {
      return path;
    }
    return path.substring(slash + 1);
  }

  public static String stemName(String path) {
    return stripExtension(baseName(path));
  }

  /**
   * Compares the sizes first. fileSize returns 0 for a missing file, so the exists checks are also
   * needed to tell two missing files apart from two empty ones. The byte comparison runs with both
   * files open at once: the second operation runs inside the first one's process().
   */
  public static boolean sameContent(String first, final String second) {
    if(fileSize(first) != fileSize(second)) {
      return false;
    }
    if(exists(first) && exists(second)) {
      final boolean[] same = new boolean[]{true};
      (new FileOperation(first) {
        @Override
        protected void process(final InputStream firstInput, OutputStream firstOutput, Object firstExtra) {
          (new FileOperation(second) {
            @Override
            protected void process(InputStream secondInput, OutputStream secondOutput, Object secondExtra) {
              try {
                byte[] firstChunk = new byte[2048];
                byte[] secondChunk = new byte[2048];
                int read;
                do {
                  read = firstInput.read(firstChunk);
                  // Reads of different lengths are treated as a difference.
                  if(read != secondInput.read(secondChunk)) {
                    same[0] = false;
                    return;
                  }

                  // Both streams ended on the same read with all earlier chunks equal, so same[0]
                  // stays true.
                  if(read <= 0) {
                    return;
                  }
                } while(TextUtils2.startsWithBytes(firstChunk, secondChunk, read));

                same[0] = false;
              } catch (Throwable thrown) {
                throw rethrow(thrown);
              }
            }
          }).execute();
        }
      }).execute();
      return same[0];
    }
    return false;
  }

  /**
   * Returns 0 both for a missing file and for any failure, so 0 does not mean an empty existing
   * file.
   */
  public static long fileSize(String path) {
    FileConnection fileConnection = null;
    try {
      fileConnection = (FileConnection)Connector.open(path);
      if(!fileConnection.exists()) {
        return 0L;
      }
      return fileConnection.length();
    } catch (Exception e) {
      return 0L;
    } finally {
      if(fileConnection != null) {
        try {
          fileConnection.close();
        } catch (Exception ignored) {
        }
      }
    }
  }

  /**
   * Exactly one '/' ends up between the parts: ("a/", "/b") gives "a/b" and ("a", "b") gives
   * "a/b". Neither argument may be null.
   */
  public static String joinPath(String parent, String child) {
    if(child.startsWith("/")) {
      child = child.substring(1);
    }

    if(parent.endsWith("/")) {
      return parent + child;
    } else {
      return parent + "/" + child;
    }
  }

  public static String parentDir(String path) {
    return parentPath(TextUtils2.stripTrailingSlash(path));
  }

  public static String firstSegment(String path) {
    if(path.startsWith("file:///")) {
      path = path.substring(8);
    }

    if(path.startsWith("file://")) {
      path = path.substring(7);
    } else if(path.startsWith("file:/")) {
      path = path.substring(6);
    }

    int slash = path.indexOf("/", 1);
    return slash >= 0 ? path.substring(path.startsWith("/") ? 1 : 0, slash) : path;
  }

  /**
   * Creates every directory of target, then copies source into it recursively, skipping any entry
   * whose name starts with excludePrefix. The listener gets onStart before the work and onFinish
   * afterwards, even on failure. Empty or null paths do nothing and send no callbacks.
   */
  public static void copyFiles(String source, String target, String excludePrefix, FileOperation.ProgressListener listener) {
    try {
      try {
        if(source == null || source.length() == 0 || target == null || target.length() == 0) {
          return;
        }

        if(listener != null) {
          listener.onStart("Dateien", "Dateien kopieren");
        }

        // create every directory of the target path
        StringTokenizer tokenizer = new StringTokenizer(target, "/");
        String current = "";
        while(tokenizer.hasMoreTokens()) {
          current = current + tokenizer.nextToken() + "/";
          if(!current.endsWith(":/")) {
            FileConnection directory = (FileConnection)Connector.open(current, Connector.READ_WRITE);
            if(!directory.exists()) {
              directory.mkdir();
            }
            directory.close();
            continue;
          }
          current = current + "//";
        }

        // copyRecursive reads chunks into the static copyBuffer, so it must be allocated before
        // the first call.
        copiedCount = 0;
        copyBuffer = new byte[4096];
        copyRecursive((FileConnection)Connector.open(source, Connector.READ), (FileConnection)Connector.open(target, Connector.READ_WRITE), excludePrefix, listener);
      } finally {
        copyBuffer = null;
        if(listener != null) {
          listener.onFinish();
        }
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Copies directories entry by entry and files byte by byte. A cancelled listener stops any new
   * entry from starting and ends the current file's loop early. Missing or unreadable sources
   * throw an IOException naming the directory path.
   */
  private static void copyRecursive(FileConnection source, FileConnection target, String excludePrefix, ProgressListener listener) {
    try {
      if(listener != null && listener.isCancelled()) {
        return;
      }
      if(!source.exists()) {
        throw new IOException("copyFiles: Can not find source: " + source.getDirectoryPath() + ".");
      }
      if(!source.canRead()) {
        throw new IOException("copyFiles: No right to source: " + source.getDirectoryPath() + ".");
      }

      if(source.isDirectory()) {
        if(!target.exists()) {
          target.mkdir();
        }

        // Each child URL is the listed name appended to the parent's URL, for both source and
        // target.
        Enumeration<String> entries = source.list("*", true);
        while(entries.hasMoreElements()) {
          String name = entries.nextElement();
          if(excludePrefix != null && name.startsWith(excludePrefix)) {
            continue;
          }
          FileConnection childTarget = (FileConnection)Connector.open(target.getUrl() + name, Connector.READ_WRITE);
          copyRecursive((FileConnection)Connector.open(source.getUrl() + name, Connector.READ), childTarget, excludePrefix, listener);
        }
      } else {
        InputStream input = null;
        OutputStream output = null;
        try {
          // An existing target file is deleted and created again, so it is always overwritten.
          if(target.exists()) {
            target.delete();
          }
          target.create();
          input = source.openInputStream();
          output = target.openOutputStream();

          long size = source.length();
          // progress in percent only for large files
          boolean reportPercent = size >= 1000000L;
          long copied = 0L;
          // With a 2,000,000-byte file, step is 200,000. Progress at 0% is reported once some
          // bytes have been copied, 10% once more than 200,000 have been copied, and so on. The
          // comparison uses the total before the current chunk is added.
          long step = size / 10L;
          int percentStep = 0;

          while(true) {
            int read = input.read(copyBuffer);
            if(read < 0 || listener != null && listener.isCancelled()) {
              break;
            }

            if(read > 0) {
              output.write(copyBuffer, 0, read);
            }

            if(reportPercent) {
              if(copied > percentStep * step) {
                if(listener != null) {
                  listener.onProgress(" kopiert:" + copiedCount + "(" + percentStep * 10 + "%)");
                }
                ++percentStep;
              }
              copied += (long)read;
            }
          }

          // Without percent reporting, a message goes out on every tenth file copied.
          int count = ++copiedCount;
          if(listener != null && count % 10 == 0) {
            listener.onProgress(" kopiert:" + copiedCount);
          }
        } catch (IOException e) {
          throw new IOException("copyFiles: Unable to copy file: " + source.getUrl() + " to " + target.getUrl());
        } finally {
          if(output != null) {
            try {
              output.flush();
              output.close();
            } catch (Exception ignored) {
            }
          }
          if(input != null) {
            try {
              input.close();
            } catch (Exception ignored) {
            }
          }
          if(target != null) {
            try {
              target.close();
            } catch (Exception ignored) {
            }
          }
          if(source != null) {
            try {
              source.close();
            } catch (Exception ignored) {
            }
          }
        }
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * False for an empty directory, a plain file, or any failure to open or list the path.
   */
  public static boolean hasChildren(String path) {
    FileConnection fileConnection = null;
    try {
      fileConnection = (FileConnection)Connector.open(path);
      return fileConnection.listEntries().hasMoreElements();
    } catch (Exception e) {
      return false;
    } finally {
      if(fileConnection != null) {
        try {
          fileConnection.close();
        } catch (Exception ignored) {
        }
      }
    }
  }

  /**
   * The target is opened in mode 3, so an existing file is replaced. The target operation runs
   * inside the source's process(), so both streams are open while the bytes move.
   */
  public static void copyFile(String source, final String target) {
    (new FileOperation(source) {
      @Override
      protected void process(final InputStream input, OutputStream unusedOutput, Object extra) {
        (new FileOperation(target, 3) {
          @Override
          protected void process(InputStream unusedInput, OutputStream output, Object targetExtra) {
            try {
              byte[] chunk = new byte[2048];

              while(true) {
                int read = input.read(chunk);
                if(read > 0) {
                  output.write(chunk, 0, read);
                  continue;
                }
                // A read of 0 neither writes nor stops; the loop simply reads again.
                if(read == -1) {
                  return;
                }
              }
            } catch (Throwable thrown) {
              throw rethrow(thrown);
            }
          }
        }).execute();
      }
    }).execute();
  }

  /**
   * Returns the name the content ends up under. If target is missing, source is copied there.
   * Otherwise the existing numbered copies are searched from the highest number down for identical
   * content, and a match is reused without copying.
   */
  public static String uniqueName(String source, String target) {
    if(!exists(target)) {
      copyFile(source, target);
      return target;
    }

    // reuse an existing numbered copy with identical content
    ObjectList<String> variants = numberedVariants(target, 16);
    for(int i = variants.size() - 1; i >= 0; --i) {
      String candidate = variants.elementAt(i);
      if(sameContent(source, candidate)) {
        return candidate;
      }
    }

    // If target and target_2 exist, variants holds 2 entries and the copy goes to target_3.
    String fresh = numberedName(target, variants.size() + 1);
    copyFile(source, fresh);
    return fresh;
  }

  public static boolean isDir(String path) {
    return checkExists(path, null, true);
  }

  /**
   * Copies in 4096-byte chunks until end of stream. When the listener's onBytes returns true, a
   * CancelException is thrown. Checked exceptions pass through undeclared by way of rethrow.
   */
  public static long copyStream(InputStream input, OutputStream output, ProgressListener2 listener) {
    try {
      byte[] chunk = new byte[4096];
      long total = 0L;

      while(true) {
        int zeroReads = 0;
        int read;
        while(true) {
          read = input.read(chunk);
          if(read != 0) {
            break;
          }

          // The zero-read counter restarts for each chunk, so only more than 100 consecutive
          // zero-byte reads abort the copy.
          if(++zeroReads > 100) {
            throw new Exception("Read 0 bytes for too long!");
          }
        }

        if(read < 0) {
          return total;
        }

        output.write(chunk, 0, read);
        if(listener != null) {
          long chunkLength = read;
          total += chunkLength;
          if(listener.onBytes(chunkLength, total)) {
            throw new FileOperation.CancelException();
          }
        }
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  public static void transfer(InputStream input, OutputStream output) {
    copyStream(input, output, null);
  }

  /**
   * Despite its name, it creates a directory with mkdir. It returns false if anything already
   * exists at the path or if creation fails, and true only after mkdir succeeded.
   */
  public static boolean createFile(String path) {
    if(existsSafe(path)) {
      return false;
    }

    FileConnection fileConnection = null;
    try {
      fileConnection = (FileConnection)Connector.open(path, Connector.READ_WRITE);
      if(existsWith(path, fileConnection) && fileConnection.isDirectory()) {
        return false;
      }
      fileConnection.mkdir();
      // Marks the new path as existing in the cache under its lower-cased form, the same key
      // execute() uses.
      recordExists(path.toLowerCase(), true);
      return true;
    } catch (Exception e) {
      return false;
    } finally {
      if(fileConnection != null) {
        try {
          fileConnection.close();
        } catch (Exception ignored) {
        }
      }
    }
  }

  /**
   * With no connection, the stream comes from ResourceOpener for package paths or ResourceHelper
   * otherwise, and a missing stream throws. With a connection, a missing file throws unless bit 1
   * of flags is set, in which case the result is null.
   */
  private InputStream openInput(boolean fromPackage) {
    try {
      Connection current = this.connection;
      InputStream input;
      if(current == null) {
        if(fromPackage && this.packageLookup) {
          LimitedInputStream packaged = ResourceOpener.openStreamDefault(this.path, null, 10);
          input = packaged;
          if(input == null || packaged.isEmpty()) {
            throw new IOException("File not found \"" + this.path + "\"!");
          }
        } else {
          input = ResourceHelper.openStream(this.path);
        }

        if(input == null) {
          throw new IllegalArgumentException(TextUtils2.substitute(StringTable.R + " (istream == null)", new String[]{this.path}));
        }
      } else {
        // An HttpConnection always passes this check, because checkExists treats it as existing.
        if(!existsWith(this.path, current)) {
          if((this.flags & 1) == 0) {
            throw new IllegalArgumentException(TextUtils2.substitute(StringTable.R + " (!exists)", new String[]{this.path}));
          }
          return null;
        }

        Connection opened = this.connection;
        if(opened instanceof FileConnection) {
          input = ((FileConnection)opened).openInputStream();
        } else {
          input = ((StreamConnection)opened).openInputStream();
        }
      }

      return input;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Creates missing ancestors first, recursing on parentPath until a prefix without ':' (character
   * code 58) is reached. Each level is created as a directory with a trailing slash.
   */
  public static void mkdirs(String path) {
    if(path != null && path.indexOf(58) != -1) {
      if(existsSafe(TextUtils2.ensureTrailingSlash(path))) {
        return;
      }
      mkdirs(parentPath(path));
      createFile(TextUtils2.ensureTrailingSlash(path));
    }
  }

  public static void delete(String path) {
    deleteFiles(path, null);
  }

  public static String stripExtension(String path) {
    if(path == null) {
      return path;
    }
    int dot = path.lastIndexOf(46);
    return dot >= 0 ? path.substring(0, dot) : path;
  }

  public static void deleteFiles(String path, FileOperation.ProgressListener listener) {
    deleteAll(new String[]{path}, listener);
  }

  /**
   * Deletes depth-first, children before their directory. Only the top-level call requires the
   * path to exist. Child URLs are the listed names appended to the directory's URL.
   */
  private static void deleteRecursive(String path, boolean mustExist, FileOperation.ProgressListener listener) {
    try {
      FileConnection fileConnection = (FileConnection)Connector.open(path, Connector.READ_WRITE);
      try {
        if(mustExist && !fileConnection.exists()) {
          throw new MessageException(StringTable.S, path);
        }

        if(fileConnection.isDirectory()) {
          Enumeration<String> entries = fileConnection.list("*", true);
          while(entries.hasMoreElements()) {
            String name = entries.nextElement();
            deleteRecursive(fileConnection.getUrl() + name, false, listener);
          }
        }

        // This check runs after the children are handled, so once the listener is cancelled a
        // directory is left in place with whatever children remain.
        if(listener != null && listener.isCancelled()) {
          return;
        }

        fileConnection.delete();
        if(++copiedCount % 10 == 0 && listener != null) {
          listener.onProgress(" gel\u00f6scht:" + copiedCount);
        }
      } finally {
        if(fileConnection != null) {
          fileConnection.close();
        }
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Resets both counters and empties the existence cache before deleting. Null paths and paths of
   * length 0 or 1 are skipped. The half-second sleep comes right after onStart and before any
   * deletion begins.
   */
  public static void deleteAll(String[] paths, FileOperation.ProgressListener listener) {
    try {
      try {
        if(paths == null || paths.length == 0) {
          return;
        }

        if(listener != null) {
          listener.onStart("Dateien", "Dateien l\u00f6schen");
          Thread.sleep(500L);
        }

        int i = 0;
        copiedCount = 0;
        cacheCount = 0;
        clearCaches();
        for(; i < paths.length; i++) {
          if(paths[i] != null && paths[i].length() > 1) {
            deleteRecursive(paths[i], true, listener);
          }
        }
      } finally {
        if(listener != null) {
          listener.onFinish();
        }
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  public static void clearCaches() {
    recentExists.clear();
    olderExists.clear();
  }

  /**
   * Clears the existence cache first, because the cached entries may still name the old path. A
   * missing path throws a MessageException.
   */
  public static void renameTo(String path, String newName) {
    try {
      clearCaches();
      FileConnection fileConnection = (FileConnection)Connector.open(path, Connector.READ_WRITE);
      try {
        if(!fileConnection.exists()) {
          throw new MessageException(StringTable.T, path);
        }

        fileConnection.rename(newName);
        fileConnection.getDirectoryPath();
      } finally {
        if(fileConnection != null) {
          fileConnection.close();
        }
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Any exception from the existence check or the delete is swallowed, including checked ones that
   * rethrow lets through.
   */
  public static void deleteIfExists(String path) {
    try {
      if(existsSafe(path)) {
        delete(path);
      }
    } catch (Exception ignored) {
    }
  }

  public static void listFiles(String directory, ObjectList<String> result, String filter) throws IOException {
    listInto(directory, result, filter, null);
  }

  public static String findMatch(String path) {
    FileConnection fileConnection = null;
    try {
      int slash = path.lastIndexOf(47);
      String namePart;
      if(slash != -1) {
        String directory = path.substring(0, slash);
        namePart = path.substring(slash + 1);
        path = directory;
      } else {
        namePart = path;
      }

      fileConnection = (FileConnection)Connector.open(path);
      if(fileConnection.isDirectory()) {
        Enumeration<String> entries = fileConnection.list("*", true);
        while(entries.hasMoreElements()) {
          String entry = entries.nextElement();
          if(entry.contains(namePart)) {
            return TextUtils2.ensureTrailingSlash(path) + entry;
          }
        }
      }
      return null;
    } catch (Exception e) {
      return null;
    } finally {
      if(fileConnection != null) {
        try {
          fileConnection.close();
        } catch (Exception ignored) {
        }
      }
    }
  }

  /**
   * Appends full entry paths, made from directory plus a trailing slash plus the name. A missing
   * directory adds nothing. A failure to open the directory throws IOException, and the connection
   * is closed in every case where it was opened.
   */
  public static void listInto(String directory, ObjectList<String> result, String filter, String exclude) throws IOException {
    FileConnection fileConnection = (FileConnection)Connector.open(directory);
    try {
      if(fileConnection.exists()) {
        Enumeration entries = fileConnection.list(filter, true);
        if(entries != null) {
          while(entries.hasMoreElements()) {
            String entry = TextUtils2.ensureTrailingSlash(directory) + (String)entries.nextElement();
            // A filter without a wildcard must also appear in the full entry path.
            if(filter != null && filter.indexOf('*') == -1 && entry.indexOf(filter) == -1) {
              continue;
            }
            // Entries whose full path contains exclude are dropped.
            if(exclude != null) {
              if(entry.indexOf(exclude) == -1) {
                result.append(entry);
              }
              continue;
            }
            result.append(entry);
          }
        }
      }
    } finally {
      fileConnection.close();
    }
  }

  // two generations of cached paths; the older one replaces the recent one when full
  private static void recordExists(String key, boolean exists) {
    // The 601st call makes the former older table the recent one, puts the key there and resets
    // cacheCount. The next 300 calls then add to that same table.
    if(cacheCount < 300) {
      ++cacheCount;
      if(exists) {
        recentExists.put(key, Boolean.TRUE);
      } else {
        recentExists.put(key, Boolean.FALSE);
      }
    } else if(cacheCount < 600) {
      ++cacheCount;
      if(exists) {
        olderExists.put(key, Boolean.TRUE);
      } else {
        olderExists.put(key, Boolean.FALSE);
      }
    } else {
      cacheCount = 0;
      recentExists = olderExists;
      olderExists = new Hashtable<>(301);
      if(exists) {
        recentExists.put(key, Boolean.TRUE);
      } else {
        recentExists.put(key, Boolean.FALSE);
      }
    }
  }

  /**
   * Writes data in mode 3, so any existing file at path is replaced.
   */
  public static void writeBytes(String path, final byte[] data) {
    final ByteArrayInputStream input = new ByteArrayInputStream(data);
    (new FileOperation(path, 3) {
      @Override
      protected void process(InputStream unusedInput, OutputStream output, Object extra) {
        FileOperation.copyStream(input, output, null);
      }
    }).execute();
  }

  /**
   * Returns 0 when there is no FileConnection: for resources, package entries, HTTP, or before
   * execute() has run.
   */
  public long getSize() {
    FileConnection fileConnection = this.asFileConnection();
    if(fileConnection == null) {
      return 0L;
    }
    return fileConnection.length();
  }

  public boolean isSuccess() {
    try {
      if(this.connection instanceof HttpConnection) {
        int code = ((HttpConnection)this.connection).getResponseCode();
        // Only HTTP connections have a status code, and success is the 2xx range; every
        // other connection counts as success.
        return 200 <= code && code <= 299;
      }
      return true;
    } catch (Exception e) {
      Log2.printError("isSuccess " + this.path, e);
      return false;
    }
  }

  // modes: 1 read, 3 overwrite, 259 write only if missing, 515 append, 1027 read and delete afterwards
  public void execute() {
    try {
      InputStream input = null;
      OutputStream output = null;
      FileConnection fileConnection = null;
      try {
        try {
          boolean isResource = this.path.startsWith("res:");
          // Package lookup needs packageLookup set, a path that does not start with "res:", and
          // ".pk" somewhere in the path.
          boolean fromPackage = this.packageLookup && !isResource && this.path.indexOf(".pk") != -1;

          // Mode 3 always opens through Connector. Other modes open through Connector only for
          // plain paths, which leaves connection null for resources and package entries.
          if(this.mode == 3 || !isResource && !fromPackage) {
            this.connection = Connector.open(this.useTempFile ? this.path + ".temp" : this.path, this.mode & 0xff);
          }

          fileConnection = this.asFileConnection();

          switch(this.mode) {
          case 1:
            input = this.openInput(fromPackage);
            break;
          case 3:
            if(fileConnection != null) {
              if(existsWith(this.path, fileConnection)) {
                try {
                  fileConnection.delete();
                } catch (Exception e) {
                  System.out.println("Delete failed? " + e);
                }
              }
              fileConnection.create();
              output = fileConnection.openOutputStream();
            }
            break;
          case 259:
            if(fileConnection != null) {
              if(existsWith(this.path, fileConnection)) {
                // This early return still passes through the finally blocks, which run onClose,
                // close the connection again and record the path in the cache.
                fileConnection.close();
                return;
              }
              fileConnection.create();
              output = fileConnection.openOutputStream();
            }
            break;
          case 515:
            if(fileConnection != null) {
              if(!existsWith(this.path, fileConnection)) {
                fileConnection.create();
                output = fileConnection.openOutputStream();
              } else {
                // Appending opens the output at the current file length.
                output = fileConnection.openOutputStream(fileConnection.length());
              }
            }
            break;
          case 1027:
            input = this.openInput(fromPackage);
            break;
          default:
            break;
          }

          // A null input or output reaches process() whenever the mode or the missing connection
          // did not call for one.
          this.process(input, output, this.extra);
        } catch (Exception e) {
          e.printStackTrace();
          throw e;
        }
      } finally {
        try {
          if(input != null) {
            input.close();
          }
          if(output != null) {
            output.flush();
            output.close();
          }
        } finally {
          // Input is closed and output flushed and closed before the connection. Then come
          // onClose, the delete for mode 1027, the temp rename and finally the close, in that
          // order.
          if(fileConnection != null) {
            this.onClose(fileConnection);
            if(this.mode == 1027) {
              fileConnection.delete();
            }
            // The connection was opened on path + ".temp", so renaming it to the path's file name is the last
            // step before close. Nothing is renamed if process threw, because the exception is
            // rethrown after this block finishes.
            if(this.useTempFile) {
              fileConnection.rename(baseName(this.path));
            }
            fileConnection.close();
            // Records the lower-cased path as existing, even in mode 1027 right after the file was
            // deleted.
            recordExists(this.path.toLowerCase(), true);
          }
        }
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Runs execute() but logs any failure instead of throwing it, so a thread or runner sees no
   * exception.
   */
  @Override
  public void run() {
    try {
      this.execute();
    } catch (Throwable e) {
      Log2.error("FILE_IO Error " + e + " " + this.path);
    }
  }

  /**
   * Returns this so the call can be chained before execute().
   */
  public FileOperation useTemp() {
    this.useTempFile = true;
    return this;
  }

  public FileOperation(String path, int mode) {
    this(path, mode, null);
  }

  public FileOperation(String path, int mode, Object extra) {
    this.path = path;
    this.mode = mode;
    this.extra = extra;
  }

  /**
   * Hook that runs after the streams are closed and before the delete, rename or close of the file
   * connection. It runs only when a FileConnection was opened.
   */
  protected void onClose(FileConnection fileConnection) {
  }

  @Override
  public void finish() {
  }

  /**
   * Gets the streams execute() opened for the mode. Either may be null, and neither should be
   * closed here, because execute() closes both.
   */
  protected abstract void process(InputStream input, OutputStream output, Object extra);

  // rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The RuntimeException return type lets callers write "throw rethrow(e)", so the compiler
    // treats the call as ending the method.
    throw (T)thrown;
  }

  /**
   * Receives the start, progress text and finish of copyFiles and deleteAll. isCancelled is polled
   * between entries and between file chunks.
   */
  public interface ProgressListener {
    void onFinish();

    void onProgress(String message);

    void onStart(String title, String message);

    boolean isCancelled();
  }
}
