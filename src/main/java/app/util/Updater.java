/*
 * Callback that refreshes data for a provider, filtered by location and genre.
 */
package app.util;

public interface Updater {
    void update(String providerId, String locationFilter, String genreFilter);
}
