package app.archive;

/**
 * Interface for page source access.
 */
public interface PageSource {

    /** Checks if a path may be loaded: an alternative source is given or the path lies in the net folder. */
    boolean isAllowed(String path, String alt);

    /** Checks if a file has been marked as not found. */
    boolean hasMarker(String filePath);

    /** Fetches a page, storing to file, returns content bytes. */
    byte[] fetch(String url, String alt, int maxSize, LoadResult holder);

    /** Checks if app has network connectivity. */
    boolean isOnline();
}
