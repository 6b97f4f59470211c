/*
 * Contract every history item meets: naming, opening, saving as one line, merging.
 */
package app.history;

public interface Entry {

	String getName();

	void open();

	String toSaveString();

	void setOwner(EntryStore historyStore);

	void mergeFrom(Entry earlierVersion);

	boolean isFolder();

}
