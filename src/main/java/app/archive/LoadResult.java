package app.archive;

/**
 * Result holder for page loads.
 * Used to return HTTP status codes from PageCache.fetch().
 */
public class LoadResult {

    /** HTTP status code of a failed load (404 for not found). */
    public int status;
}
