package app.ftp.server;

import java.io.Reader;
import java.io.Writer;

/**
 * Closes session streams quietly; a null stream is skipped.
 */
class IoUtils {

    /**
     * Any exception from close is ignored, so cleanup in the caller cannot fail here.
     */
    static void closeReader(Reader in) {
        try {
            if (in != null)
                in.close();
        } catch (Exception ex) {
        }
    }

    static void closeWriter(Writer out) {
        try {
            if (out != null)
                out.close();
        } catch (Exception ex) {
        }
    }
}
