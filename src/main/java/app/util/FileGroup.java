/*
 * Sorts file paths into groups by suffix: distribute clears every group, then puts each path into
 * the first group, in array order, with a matching suffix. A path that no group takes makes it
 * throw a RuntimeException.
 */
package app.util;

public class FileGroup {
	private ObjectList<String> matched = new ObjectList<String>();
	private String[] suffixes;
	public FileGroup(String[] endingWith) {
		suffixes = endingWith;
	}

	
	
	private boolean matches(String path) {
		// A group with no suffixes accepts every path, so when placed last it catches the rest.
		if(suffixes == null || suffixes.length == 0) {
			return true;
		}
		for(String suffix : suffixes) {
			if(path.endsWith(suffix)) {
				return true;
			}
		}
		return false;
	}


	public static void distribute(String[] paths, FileGroup[] groups) {
		for(FileGroup group : groups) {
			group.matched.clear();
		}
		
		for(String path : paths) {
			boolean found = false;
			for(FileGroup group : groups) {
				if(group.matches(path)) {
					group.matched.add(path);
					found = true;
					break;
				}
			}
			
			if(!found) {
				throw new RuntimeException("File did not match in any group '"+path+"'.");
			}
		}
	}
	
	
	public ObjectList<String> getMatched() {
		return matched;
	}


	public String[] getFileArray() {
		String[] files = new String[matched.size()];
		matched.toArray(files);
		return files;
	}
}
