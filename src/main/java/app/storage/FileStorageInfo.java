/*
 * Answers free and total space queries by turning a file URL into an absolute path and asking
 * java.io.File, which reports 0 when that path does not exist.
 */
package app.storage;

import java.io.File;

import javax.microedition.io.file.FileUriUtils;

public class FileStorageInfo implements StorageInfo {
	@Override
	public long getFreeSpace2(String resURL) {
		return new File(FileUriUtils.toAbsolutePath(resURL)).getFreeSpace();
	}

	@Override
	public long getTotalSpace2(String resURL) {
		return new File(FileUriUtils.toAbsolutePath(resURL)).getTotalSpace();
	}
}
