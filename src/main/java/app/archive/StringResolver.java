/*
 * Maps a string key to a string value through a single lookup.
 */
package app.archive;

public interface StringResolver {
  String lookup(String key);
}
