/*
 * Maps a record offset to a relative .bin path. Offsets with any bit of 0x03e00000 set are split
 * into a directory part and a file part.
 */
package app.location.store;

// The base directory path is prepended at runtime

public class RecordPath {

    public static String pathFor(int offset) {
        boolean subdivided = isSubdivided(offset);
        if (subdivided) {
            int high;
            int low;

            // Compute the directory and file numbers
            high = (offset & 0x7c000000) >> 26;
            low = (offset & 0x03e00000) >> 21;
            return "/" + Integer.toHexString(high) + "/" + Integer.toHexString(low) + ".bin";
        }
        else {
            return "/" + Integer.toHexString(offset >> 26) + ".bin";
        }
    }

    public static boolean isSubdivided(int offset) {
        if ((offset & 0x03e00000) != 0) {
            return true;
       }
        else {
            return false;
        }
    }
}
