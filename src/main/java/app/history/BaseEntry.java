/*
 * Base for history entries: holds the owning store, merges nothing, is never a folder.
 */
package app.history;

public abstract class BaseEntry implements Entry {

	protected EntryStore owner;

	public void setOwner(EntryStore historyStore) {
		this.owner = historyStore;
	}

	public void mergeFrom(Entry earlierVersion) {
	}

	public boolean isFolder() {
		return false;
	}
}
