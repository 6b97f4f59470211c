/*
 * Extracts a source into a scratch directory named "unziptemp" under baseDir through the
 * Requester, hands that path to the subclass's onExtracted, then deletes the directory. Call
 * setListener before execute to pass a ProgressListener to the request; otherwise null is passed.
 */
package app.util;

import app.archive.FileList;
import app.archive.FileOperation;
import app.archive.ProgressListener;

import k.a.service.Requester;

/**
 * Subclass this task to extract an archive into a temporary directory
 * and process its content.
 */
public abstract class ArchiveExtractTask {

	private Requester requester;
	private String baseDir;
	private String source;

	private ProgressListener listener;

	public ArchiveExtractTask(Requester requester, String baseDir,
			String source) {
		this.requester = requester;
		this.baseDir = baseDir;
		this.source = source;
	}

	public void execute() throws Exception {
		final String dir = FileOperation.joinPath(baseDir, "unziptemp");
		try {
			// Removes anything left over from an earlier run before the directory is created
			// again.
			FileOperation.deleteIfExists(dir);
			FileOperation.createFile(dir);
			requester.request(source, dir, listener);

			onExtracted(dir, new ValueProvider<FileList>() {

				@Override
				public FileList getValue() {
					try {
						// The list is built only when the subclass asks for it, and any checked
						// failure is rethrown as a RuntimeException.
						return new FileList(99, new String[] { dir });
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}

			});
		} finally {
			// Runs even when the request or onExtracted throws, so the scratch directory is
			// removed in either case.
			FileOperation.deleteIfExists(dir);
		}
	}

	public ArchiveExtractTask setListener(ProgressListener listener) {
		this.listener = listener;
		return this;
	}

	protected abstract void onExtracted(String path,
			ValueProvider<FileList> fileListProvider) throws Exception;
}
