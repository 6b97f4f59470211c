/*
 * Extracts a zip archive file into a target directory while reporting progress. request measures
 * the archive, opens it through FileOperation and hands the stream to extractZip. extractZip walks
 * the entries, rejects names that would land outside the target, creates directories and copies
 * file entries through extractEntry. Progress is the position already read from the underlying
 * archive file, not a count of uncompressed bytes.
 */
package app.audio;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.archive.FileOperation;
import app.archive.ProgressListener;
import app.archive.ProgressListener2;
import app.archive.ProgressReporter;
import app.archive.RateLimiter;
import k.a.service.Requester;

public class ZipExtractor implements Requester {

    /**
     * Only a FileInputStream exposes a channel position; any other stream, or an IOException,
     * gives 0.
     */
    private long filePosition(InputStream is) {
        long p = 0;
        if( is instanceof FileInputStream) {
            FileInputStream fi = (FileInputStream) is;
            try {
                p = fi.getChannel().position();
            }
            catch (IOException e) {}
        }
        return p;
    }


    private void extractZip(final InputStream input, final String targetDir, final long totalSize,  final ProgressListener listener) {
        try {
            ZipInputStream zipInput = new ZipInputStream(new BufferedInputStream(input));

            final ProgressReporter reporter = new ProgressReporter(listener);
            reporter.setMinStep(1);

            for(;;) {
                ZipEntry entry = zipInput.getNextEntry();
                if(entry == null)
                    break;

                // The name is checked before the path is joined, so no file is written for a
                // rejected entry, and the IOException ends the whole extraction.
                if (!isContainedEntryName(entry.getName())) {
                    throw new IOException("Invalid zip entry name: " + entry.getName());
                }

                String entryName =  FileOperation.joinPath(targetDir, entry.getName());

                if(entry.isDirectory()) {
                    FileOperation.createFile(entryName);
                }
                else {
                    // Each file entry gets its own limiter, and the reporter is called only when
                    // that limiter allows it.
                    final RateLimiter limiter = new RateLimiter(1024*128);

                    extractEntry(zipInput, entryName, new ProgressListener2() {

                        @Override
                        public boolean onBytes(long complete, long total) {
                            if (limiter.shouldRun(total) ) {
                                reporter.report(filePosition(input), totalSize, null);
                            }
                            return false;
                        }
                    });
                }
            }

            // One last report after the final entry, with position 0 against the archive size.
            reporter.report(0, totalSize , null);
        }
        catch (Throwable e){
            throw rethrow(e);
        }

    }

    /**
     * Rejects a leading slash or backslash and a drive letter. It then counts depth over segments
     * split on either separator and skips empty and "." parts: "a/../../b" goes 1, 0, -1 and is
     * refused, and "a/./b/../c" ends at depth 2 and is accepted.
     */
    private static boolean isContainedEntryName(String name) {
        if (name.startsWith("/") || name.startsWith("\\") || (name.length() > 1 && name.charAt(1) == ':')) {
            return false;
        }
        int depth = 0;
        for (String part : name.split("[/\\\\]")) {
            if (part.equals("..")) {
                if (--depth < 0) {
                    return false;
                }
            } else if (part.length() > 0 && !part.equals(".")) {
                depth++;
            }
        }
        return true;
    }

    private void extractEntry(final ZipInputStream zip, String  entryName, final ProgressListener2 progress){
        new FileOperation(entryName, 3) {
            @Override
            protected void process(InputStream input, OutputStream output, Object context) {
                // The operation's own input is unused. Reading from the ZipInputStream stops at
                // the end of the current entry, so getNextEntry can follow.
                FileOperation.copyStream(zip, output, progress);
            }
        }.execute();

    }



    @Override
    public void request(final String file,  final String targetDir, final ProgressListener listener) {
        final long totalSize = FileOperation.fileSize(file);

        new FileOperation(file) {
            @Override
            protected void process(InputStream input, OutputStream output, Object context) {
                extractZip(input, targetDir, totalSize, listener);
            }
        }.execute();
    }

    /**
     * Erasure makes the cast a no-op, so checked exceptions pass through without being declared.
     * The method never returns; its RuntimeException type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
