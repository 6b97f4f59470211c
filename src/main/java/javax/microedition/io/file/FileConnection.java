/*
 * Wraps a java.io.File resolved from a file URI and offers connection-style calls for streams,
 * listing, renaming and queries. Read-only connections read through RandomAccessInputStream and
 * refuse openOutputStream and openDataOutputStream. The most recently opened tracked input and
 * output streams are kept so close() can close them. close() then passes the file to the static
 * listener if create() succeeded. Checked exceptions leave unchecked through rethrow.
 */
package javax.microedition.io.file;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Vector;

import app.storage.Storage;
import app.util.Receiver;

public class FileConnection implements javax.microedition.io.Connection {
	/**
	 * Static, so one receiver serves every connection.
	 */
	private static Receiver<File> listener;
	private InputStream inputStream;
	private OutputStream outputStream;
	private File file;
	/**
	 * Set only by create(), so close() notifies the listener only for files this connection
	 * created.
	 */
	private boolean written;
	private boolean readOnly;

	/**
	 * Any failure to resolve the URI becomes an IOException, thrown unchecked, that carries the
	 * URI and the cause text.
	 */
	public FileConnection(String uri, boolean readonly) {
		try {
			String path = FileUriUtils.toAbsolutePath(uri);			
			this.file = new File(path);
			this.readOnly = readonly;
		} catch (Exception ex) {
			throw rethrow(new IOException("invalid URI = " + uri+"("+ex+")"));
		}
	}

	public static void setListener(Receiver<File> listener) {
		FileConnection.listener = listener;
	}

	public static String toFileUrl(String path) {
		if (!path.startsWith("file://")) {
			return "file://" + path;
		}
		return path;
	}
 
	public String[] list() {
		return file.list();
	}

	public boolean mkdir() {
		return file.mkdir();
	}

	/**
	 * In read-only mode a missing file fails at once. Each call replaces the stream that close()
	 * will close.
	 */
	public InputStream openInputStream() {
		try {
			if (readOnly ) {
				if(!file.exists()) {
					throw new IOException("invalid URI_3("+file.getAbsolutePath()+")");
				}		 
				
				RandomAccessFile raf = new RandomAccessFile(file, "r");
				inputStream = new RandomAccessInputStream(raf); 
			}
			else {
				inputStream = new DataInputStream(new FileInputStream(file));
			}
			return inputStream;
		} catch (Exception ex) {
			throw rethrow(ex);
		}
	}

	public OutputStream openDataOutputStream() throws IOException {
        if (readOnly) {
            throw new IOException("Not supported");
        }
		return (outputStream = new DataOutputStream(new FileOutputStream(file)));
	}

	/**
	 * Always appends, whatever the argument or readOnly says. The stream is not stored, so close()
	 * does not close it.
	 */
	public OutputStream openOutputStream(long oopset) {
		try {
			return new FileOutputStream(file, true);
		} catch (Exception ex) {
			throw rethrow(ex);
		}
	}

	/**
	 * Uses the last '/' or, failing that, the last '\\'; with neither, nothing happens. A name
	 * containing '/' is resolved as a full path, and any other name stays in the same directory:
	 * "/sdcard/a.txt" with "b.txt" becomes "/sdcard/b.txt". The file field keeps the old path.
	 */
	public void rename(String filename) {
		String path = file.getPath();
		int pos = path.lastIndexOf("/");

		if (pos < 0) {
			pos = path.lastIndexOf("\\");
		}

		if (pos != -1) {
			if (filename.contains("/")) {
				path = FileUriUtils.toAbsolutePath(filename);
			} else {
				path = path.substring(0, pos + 1) + filename;
				path = FileUriUtils.toAbsolutePath(path);
			}
			file.renameTo(new File(path));
		}
	}

	public boolean setLastModified(long time) {
		return file.setLastModified(time);
	}

	public void setOverwrite(boolean b) {
	}

	/**
	 * Returns the total space reported for the path, the same value StorageRootRegistry uses to
	 * build root IDs.
	 */
	public long getFileId() {
		return Storage.getTotalSpace(file.getPath());
	}

	/**
	 * Each close has its own try, so a failure on one stream still lets the other close before the
	 * listener runs.
	 */
	@Override
	public void close() {
		
		try{
			if (inputStream != null) inputStream.close();
		}catch(Exception ex) {}
		
		try{
			if (outputStream != null) outputStream.close();
		}catch(Exception ex) {}

		inputStream = null;
		outputStream = null;
		notifyWritten();
	}

	public OutputStream openOutputStream() {
		try {
            if (readOnly) {
                throw new IOException("Not supported");
            }
			return (outputStream = (new FileOutputStream(file)));
		} catch (Exception ex) {
			throw rethrow(ex);
		}
	}

	public InputStream openStream() throws IOException {
		if (readOnly) {
			if(!file.exists()) {
				throw new IOException("invalid URI_1("+file.getAbsolutePath()+")");
			}		 
			
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			inputStream = new RandomAccessInputStream(raf);
		}else {
			inputStream = new FileInputStream(file);
		}
		return inputStream;
	}

	public boolean canRead() {
		return file.canRead();
	}

	public boolean isWritable() {
		return FileRoots.isWritable(file);
	}

	public void create() {
		try {		
			file.createNewFile();
			written = true;
		} catch (Exception ex) {
			throw rethrow(ex);
		}
	}

	public void delete() {
		file.delete();
	}

	public boolean exists() {
		return file.exists();
	}

	public long length() {
		return file.length();
	}

	public String getName() {
		return file.getName();
	}

	/**
	 * A directory yields its own path plus a slash, and a file yields its parent: "/sdcard/a.txt"
	 * gives "/sdcard/".
	 */
	public String getDirectoryPath() {
		return isDirectory() ? (file.getPath() + "/") : (file.getParent() + "/");
	}

	public String getUrl() {
		String path = file.toURI().getPath();
		if (path.charAt(0) == '/' && path.charAt(1) == '/') {
			return "file:" + path;
		}
		
		if (path.charAt(0) == '/') {
			return "file:/" + path;
		}

		return "file://" + path;
	}

	public boolean isDirectory() {
		return file.isDirectory();
	}

	public boolean isHidden() {
		return file.isHidden();
	}

	public long lastModified() {
		return file.lastModified();
	}

	/**
	 * File.list returns null for a non-directory or an I/O error, which gives an empty
	 * enumeration.
	 */
	public Enumeration<String> listEntries() {
		String children[] = file.list();
		Vector<String> v = new Vector<String>();
		if (children != null) {
			for (String item : children) {
				v.add(item);
			}
		}

		return v.elements();
	}

	/**
	 * Both arguments are ignored.
	 */
	public Enumeration<String> list(String item, boolean hidden) {
		return listEntries();
	}

	private void notifyWritten() {
		if ((file != null) && (written) && (!file.isDirectory())) {
			if (listener != null) {
				listener.accept(file);
			}
		}
	}

	/**
	 * Erasure makes the cast a no-op, so checked exceptions escape without a throws clause.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
