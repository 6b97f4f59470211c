/*
 * Describes a map file by path and size, turning the path into a file URL and deriving two flags
 * from it.
 */
package app.core;

import app.archive.FileOperation;

public class MapFileRef {

	public MapFileRef(String path, long size) {
		if (!path.startsWith("file")) {
			path = "file:///" + path;
		}
		this.path = path;
		this.size = size;
		realPath = path.indexOf(':') != this.path.lastIndexOf(':');
		internal = this.path.indexOf("C:") != -1 || this.path.indexOf("c:") != -1;
	}

	public String appPath;

	public String displayName;

	public boolean realPath;

	public boolean hidden;

	public boolean internal;

	public String path;

	public long size;

	public String getNavbrPath() {
		return FileOperation.joinPath(path, "navbr/");
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof MapFileRef) {
			MapFileRef o = (MapFileRef) other;
			return o.size > 0 && o.size == size && path.equals(o.path);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return 1;
	}
	
	@Override
	public String toString() {
		return path + " size:" + size + " realPath:" + realPath + " internal:" + internal + " appPath:" + appPath;
	}
}
