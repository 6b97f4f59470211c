/*
 * Operations on a folder-organised history: listing, adding, removing and clearing entries, and
 * switching the current folder.
 */
package app.history;

public interface EntryStore {

	void clearHistory();

	Entry[] getEntries();

	void recordEntry(Entry e);

	void setCurrentFolder(FolderEntry targetEntry);

	void removeEntry(Entry e);

	FolderEntry getRootFolder();

	FolderEntry[] getFolders();

	void addEntry(Entry e);

	FolderEntry getCurrentFolder();
	
}
