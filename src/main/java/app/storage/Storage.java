/*
 * Static entry point for storage space queries, forwarding to a replaceable StorageInfo that
 * starts out as the file-based one.
 */
package app.storage;

public class Storage {
	private static StorageInfo provider = new FileStorageInfo();
	
	public static long getFreeSpace(String resURL){
		return provider.getFreeSpace2(resURL);
	}
	
	public static long getTotalSpace(String resURL){
		return provider.getTotalSpace2(resURL);
	}
	
	public static void setProvider(StorageInfo memoryStatusImpl){
		// Rejecting null keeps the provider non-null for every later query.
		if(memoryStatusImpl == null){
			throw new NullPointerException("memoryStatus must not be null!");
		}
		provider = memoryStatusImpl;
	}

}
