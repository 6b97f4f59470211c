/*
 * Keeps history entries in memory as a root folder with one level of folders, and persists them to
 * one text file with one saveable line per entry. insertEntry is the one path by which entries
 * enter the tree: it puts them at the front of their list and trims the list's tail. load replays
 * the file through insertEntry at construction, and save rewrites the whole file after each
 * change.
 */
package app.history;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Iterator;

import app.archive.FileOperation;
import app.archive.LineReader;
import app.geo.Coordinate;
import app.util.Logger2;
import app.util.ObjectList;
import app.util.TextUtils2;
import lombok.SneakyThrows;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;

public class HistoryStore implements EntryStore 
{
	
	private FolderEntry root = new FolderEntry(StringTable.rootFolderName);
	private FolderEntry current = root;
	private final Object lock = new Object();
	/**
	 * Per-list limit; zero or less means no limit.
	 */
	private int maxSize;
	private String path;
 	private boolean keepHistory;

	public HistoryStore(String pathCtx, int maxSize, boolean keepHistory) {
		this.maxSize = maxSize;
		this.path = pathCtx;
		this.keepHistory = keepHistory;
		load();
	}
	
	private void insertEntry(Entry entry, boolean shouldSave) {
		synchronized (lock) {
			entry.setOwner(this);
			FolderEntry parentContext = current;
			// Folders always go to the root, so folders never nest.
			if (entry.isFolder()) {
				parentContext = root;
			}
			ObjectList<Entry> list = parentContext.getChildren();
			// An equal entry already in the list is looked up by equals, merged into the new one,
			// then removed, so re-adding moves an item to the top instead of duplicating it.
			int i = list.indexOf(entry);
			Entry earlierVersion = null;
			if (i >= 0) {
				earlierVersion = list.elementAt(i);
			}
			entry.mergeFrom(earlierVersion);
			list.removeItem(entry);
			list.insertItemAt(entry, 0);
			int m = list.size();
			// Only one item is trimmed, which suffices as each insert adds at most one. Example:
			// maxSize 3, list [A,B,C], inserting D gives [D,A,B,C], size 4, so C is dropped.
			if ((this.maxSize > 0) && (m > this.maxSize)) {
				list.removeItemAt(m - 1);
			}
			if (shouldSave) {
				save();
			}
		}
	}
	private Entry parseEntry(String line) {
		
		// A limit of three parts keeps any ';' after the second field inside the name. Lines with
		// an unknown type give null and are skipped by load.
		String[] parts = TextUtils2.splitString(line, ';', 3);
		Entry rec = null;
		String type = parts[0];
		if (type.equals("TourEntry")) {
			rec = new TourEntry(parts[1]);
		} else if (type.equals("TrackEntry")) {
			rec = new TrackEntry(parts[1]);
		} else if (type.equals("LocationEntry")) {
			rec = new LocationEntry(parts[2], new Coordinate(parts[1]));
		} else if (type.equals("LastLocationEntry")) {
			rec = new LastLocationEntry(parts[2], new Coordinate(parts[1]));
		} else if (type.equals("FolderEntry")) {
			rec = new FolderEntry(parts[1]);
		}
		return rec;
	}
	
	private String getHistoryPath() 
	{
		AppHost ctx = AppContext.getApp();
		String prefixAlt = ctx.resolveName("app");
		return FileOperation.joinPath(prefixAlt, this.path);
	}
	
	private void load()
	{
		try
		{
			String fname = getHistoryPath();
			if (FileOperation.existsSafe(fname))
			{
				long fsize = FileOperation.fileSize(fname);
				// Files above 1 MiB (1048576 bytes) are deleted and the history starts empty.
				if (fsize > 1024 * 1024)
				{
					Logger2.errorLine("HistoryFile oversize: " + fsize + "file: " + fname);
					FileOperation.deleteIfExists(fname);
					return;
				}
				FileOperation fop = new FileOperation(fname, 1)
				{
					@SneakyThrows
					protected void process(InputStream sourceStream, OutputStream targetStream, Object targetPartition)
					{
						LineReader reader = new LineReader(sourceStream);
						for (;;)
						{
							String line = reader.readLine();
							if (line == null) {
								break;
							}
							Entry e = parseEntry(line);
							if (e != null)
							{
								// A folder line is filed into root, then becomes current so the
								// lines after it land in that folder, matching the order save
								// writes.
								if (e.isFolder()) {
									setCurrentFolder(root);
								}
								insertEntry(e, false);
								if (e.isFolder()) {
									current = (FolderEntry)e;
								}
							}
						} 
					}
				};
				fop.execute();
			} 
			// Browsing always starts at the root, whatever the last loaded folder was.
			current = root;
		} catch (Exception ex) {
			Logger2.logErrorDetail("load History failed!", ex);
		}
	}
	
	private void save()
	{
		
		try
		{
			final String fname = getHistoryPath();
			FileOperation fop = new FileOperation(fname, 3)
			{
				@SneakyThrows
				protected void process(InputStream sourceStream, OutputStream targetStream, Object targetPartition) {
					PrintStream writer = new PrintStream(targetStream, true, "ISO-8859-1");
					// Loose entries are written before the folders, so on load they land in root
					// before any folder line moves current. Lists are written oldest first, as
					// load puts each line it reads on top.
					ObjectList<Entry> top = root.getChildren();
					for (int i = top.size() - 1; i >= 0; i--) {
						Entry child = top.elementAt(i);
						if (!(child instanceof FolderEntry)) {
							writer.println(child.toSaveString());
						}
					} 
					for (int i = top.size() - 1; i >= 0; i--) {
						Entry child = top.elementAt(i);
						if ((child instanceof FolderEntry)) {
							ObjectList<Entry> nested = ((FolderEntry)child).getChildren();
							writer.println(child.toSaveString());
							for (int j = nested.size() - 1; j >= 0; j--) {
								writer.println(nested.elementAt(j).toSaveString());
							} 
						}
					}
					writer.flush();
				}
			};
			fop.execute();
		} catch (Exception ex) {
			Logger2.logErrorDetail("save History failed!", ex);
		}
	}
	
	public void clearHistory() {
		synchronized (lock) {
			// Clears only the current folder's children; the other folders and their contents
			// survive.
			current.getChildren().clearItems();
			save();
		}
	}
	public Entry[] getEntries() {
		synchronized (lock) {
			ObjectList<Entry> l = current.getChildren();
			Entry[] result = new Entry[l.size()];
			l.toArray(result);
			return result;
		}
	}
	
	public void recordEntry(Entry e) {
		if (keepHistory) {
			addEntry(e);
		}
	}

	/**
	 * A folder not yet among root's children is added and saved before becoming current; root
	 * itself is set directly.
	 */
	public void setCurrentFolder(FolderEntry targetEntry) {
		if (targetEntry != root) {
			if (!root.getChildren().contains(targetEntry)) {
				addEntry(targetEntry);
			}
		}
		current = targetEntry;
	}

	public void removeEntry(Entry e) {
		synchronized (lock) {
			current.getChildren().removeItem(e);
			save();
		}
	}

	public FolderEntry getRootFolder() {
		return root;
	}

	/**
	 * Only root is scanned, since insertEntry puts every folder there.
	 */
	public FolderEntry[] getFolders() {
		ObjectList<FolderEntry> l = new ObjectList<FolderEntry>();
		Iterator<Entry> it = root.getChildren().iterator();
		while (it.hasNext()) {
			Entry e = it.next();
			if (e.isFolder()) {
				l.add((FolderEntry)e);
			}
		}
		FolderEntry[] result = new FolderEntry[l.size()];
		l.toArray(result);
		return result;
	}

	public void addEntry(Entry e) {
		insertEntry(e, true);
	}

	public FolderEntry getCurrentFolder() {
		return current;
	}

}
