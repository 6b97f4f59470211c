/*
 * A named history folder holding an ordered list of child entries; two folders are equal when
 * their non-null names match.
 */
package app.history;

import app.util.ObjectList;

public class FolderEntry extends BaseEntry {

	private ObjectList<Entry> children = new ObjectList<Entry>();
	private String name;

	public FolderEntry(String name2) {
		name = name2;
	}

	public String getName() {
		return name;
	}

	public String toSaveString() {
		return "FolderEntry;" + this.name;
	}

	@Override
	public void mergeFrom(Entry earlierVersion) {
		// Copies the earlier folder's children into this one; the identity check skips the case
		// where both are the same list, which would add the list to itself.
		if (earlierVersion != null && earlierVersion instanceof FolderEntry) {
			FolderEntry rec = ((FolderEntry)earlierVersion);
			if (children != rec.getChildren()) {				
				children.addAll(rec.getChildren());
			}
		}
	}
	
	public boolean equals(Object other) {
		if (other instanceof FolderEntry) {
			String a = this.name;
			String b = ((FolderEntry)other).name;
			if (a != null && b != null) {
				return (b.equals(a));
			}
		}
		return false;
	}

	public ObjectList<Entry> getChildren() {
		return children;
	}

	public void setName(String name2) {
		this.name = name2;
	}

	public int hashCode() {
		return name.hashCode();
	}

	public boolean isFolder() {
		return true;
	}

	public void open() {
	}

}
