/*
 * Caches TrackInfo summaries in a binary file so tracks need not be reopened on each scan. The
 * constructor loads the file if it is present. getTrackInfo serves cached entries or builds new
 * ones from the track file and marks the cache dirty. flush writes the whole cache back only when
 * something changed. The file holds FILE_MAGIC, VERSION and an entry count, then for each entry
 * ENTRY_MAGIC followed by the fields TrackInfo.write emits.
 */
package track.info;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import app.archive.FileList.FileEntry;
import app.archive.FileOperation;
import app.log2.Log2;
import app.track.QueryOptions;
import app.track.Track;
import lombok.SneakyThrows;

public class TrackInformationStorage {
	private String path;
	private boolean dirty;
	
	private HashMap<String, TrackInfo> cache=new HashMap<String, TrackInfo>();

	private static final int FILE_MAGIC=0xFFAAFF;
	private static final int ENTRY_MAGIC=0xAABBCC;
	private static final int VERSION=2;

	private void load()  {
		if (!FileOperation.exists(path)) {
			return;
		}
		new FileOperation(path) {
			
			@Override
			protected void process(InputStream src, OutputStream dest, Object destLink) {
				readEntries(src);
			}
		}.execute();
	}

	@SneakyThrows
	private void readEntries(InputStream src) {
		DataInputStream dis=new DataInputStream(src);
		int magic=dis.readInt();
		// A wrong file marker or version leaves the cache empty; the mismatch is logged, not
		// thrown.
		if (magic!=FILE_MAGIC) {
			Log2.error("TrackInformationStorage FILE_MAGIC mismatch "+magic);
			return;
		}
		int version=dis.readInt();
		if (version!=VERSION) {
			Log2.error("TrackInformationStorage version mismatch "+version+" != "+VERSION);
			return;
		}
		int numEntry=dis.readInt();
		for (int i=0;i<numEntry;i++) {
			TrackInfo info=readEntry(dis);
			// A bad entry marker stops reading; entries read before it stay in the cache.
			if (info==null)
				break;
			cache.put(info.getName(), info);
		}
	}

	private TrackInfo readEntry(DataInputStream file)  throws IOException {
		int entryMagic=file.readInt();
		if (entryMagic!=ENTRY_MAGIC) {
			Log2.error("TrackInformationStorage ENTRY_MAGIC mismatch "+entryMagic);
			return null;
		}
		TrackInfo entry=new TrackInfo(); 
		entry.read(file);
		return entry;
	}

	private void save()  {
		new FileOperation(path, 3) {
			
			@Override
			protected void process(InputStream src, OutputStream dest, Object destLink) {
				writeEntries(dest);
			}
		}.execute();
	}

	@SneakyThrows
	private void writeEntries(OutputStream dest) {
		DataOutputStream dos=new DataOutputStream(dest);
		dos.writeInt(FILE_MAGIC);
		dos.writeInt(VERSION);
		dos.writeInt(cache.size());
		for (TrackInfo info : cache.values()) {
			dos.writeInt(ENTRY_MAGIC);
			info.write(dos);
		}
	}

	public TrackInformationStorage(String path)  {
		this.path=path;
		try {
			load();
		}
		catch (Exception x) {
			Log2.printError("TrackInformationStorage - loading failed!"+x.getMessage(), x);
		}
	}

	public TrackInfo getTrackInfo(FileEntry item) {
		try {
			TrackInfo ti=this.cache.get(item.getUrl());
			// An entry whose stored modification value differs from the file entry's is stale and
			// is rebuilt from the track file.
			if (ti!=null && ti.getFileSize()!=item.modified) {
				ti=null;
			}
			if (ti==null) {
				ti=new TrackInfo(item, Track.open(new QueryOptions(), item.getUrl()));
				cache.put(ti.getName(), ti);
				dirty=true;
			}
			return ti;
		}
		catch (Exception x) {
			Log2.error("Could not get track information for '"+item.getUrl()+"'");
			return null;
		}
	}
	public void flush() {
		// With no change since loading, nothing is written.
		if (dirty) {
			try {
				save();
			} catch (Exception e) {
				Log2.printError("TrackInformationStorage - save failed "+e.getMessage(), e);
			}
		}
	}
}
