/*
 * Four constants for a storage kind, from TYPE_UNKNOWN to TYPE_EXTERN_READONLY.
 */
package app.archive;

public enum StorageType {
   TYPE_UNKNOWN,
   TYPE_INTERN,
   TYPE_EXTERN,
   TYPE_EXTERN_READONLY;
}
