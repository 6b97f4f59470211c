/*
 * Enumerates two map cache operations, Delete and ClearCache; the type has no fields or behavior
 * of its own.
 */
package app.map4;

public enum MapCacheAction {
  Delete,
  ClearCache
}
