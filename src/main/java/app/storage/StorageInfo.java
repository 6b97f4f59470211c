/*
 * Lookups of free and total storage space for a resource URL.
 */
package app.storage;

public interface StorageInfo {
	public long getFreeSpace2(String resURL);
	public long getTotalSpace2(String resURL);
}
