/*
 * Lets an object report the StorageType it is kept as.
 */
package app.archive;

public interface Typed {

      StorageType getType();
}
