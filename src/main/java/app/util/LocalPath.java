/*
 * Holds a directory with a trailing slash and makes paths under it relative by removing file: and
 * the directory's length.
 */
package app.util;

public class LocalPath {
	private int prefixLength;
	private String path;
	public LocalPath(String dir) {
		this.path = TextUtils2.ensureTrailingSlash(dir);
		this.prefixLength = stripFilePrefix(path).length();
	}
	
	public static String stripFilePrefix(String courseDir) {
		
		if(courseDir.startsWith("file:")) {
			int len = courseDir.length();
			int i = 4;
			int last = i;
			for(i++; i < len; i++) {
				if(courseDir.charAt(i) != '/') {
					i = len;
				}
				else {
					last = i;
				}
			}
			
			if(last > 0) {
				if(last + 1 < len) {
					courseDir = courseDir.substring(last + 1);
				}
				else {
					courseDir = "";
				}
			}
		}
		
		return courseDir;
	}

	public String relativePath(String courseDir) {
		return stripFilePrefix(courseDir).substring(prefixLength);
	}

	public String getPath() {
		return path;
	}

}
