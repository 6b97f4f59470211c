/*
 * Holds the summary figures of one recorded track, built either from an opened Track or by reading
 * the binary form that write produces. Summaries can be summed with add, which TrackSelector uses
 * to total a group, and tagged with a track count through withCategory.
 */
package track.info;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import app.archive.FileList.FileEntry;
import app.profile.ActivityType;
import app.track.Track;
import app.util.DateSource;
import app.util.DateUtils;

public class TrackInfo  implements DateSource {
	private String name;
	private int trackId;
	private long fileSize;
	private long timestamp;
	private float length;
	private float duration;
	private float altGain;
	private float altLoss;
	/**
	 * Not part of read or write, so it stays zero after loading until withCategory sets it.
	 */
	private int category;

	TrackInfo() {
		
	}
	
	@Override
	public Date currentDate() {
		// The timestamp is kept in whole seconds, hence the factor 1000; a zero timestamp gives
		// the epoch.
		return new Date(1000L*timestamp);
	}

	public boolean matchesFilter(ActivityType filter) {
		// A null filter, or one with a negative id, matches every track.
		return (filter==null || filter.getId()<0 ||
				filter.getId()==trackId);
	}

	public float getAltGain() {
		return altGain;
	}

	public int getCategory() {
		return category;
	}
	
	public float getLength() {
		return length;
	}

	public float getDuration() {
		return duration;
	}

	public String getName() {
		return name;
	}

	public long getFileSize() {
		return fileSize;
	}

	public float getAltLoss() {
		return altLoss;
	}

	public boolean isLong() {
		return duration>10;
	}

	/**
	 * Only the four measured totals are summed; name, id, timestamp and category keep this
	 * object's values.
	 */
	public void add(TrackInfo other) {
		this.length+=other.length;
		this.duration+=other.duration;
		this.altGain+=other.altGain;
		this.altLoss+=other.altLoss;
	}

	public void read(DataInputStream input) throws IOException {
		this.name=input.readUTF();
		this.fileSize=input.readLong();
		this.trackId=input.readInt();
		this.timestamp=input.readLong();
		this.length=input.readFloat();
		this.duration=input.readFloat();
		this.altGain=input.readFloat();
		this.altLoss=input.readFloat();
	}

	public TrackInfo withCategory(int category) {
		this.category=category;
		return this;
	}

	public void write(DataOutputStream output) throws IOException {
		output.writeUTF(name);
		output.writeLong(fileSize);
		output.writeInt(trackId);
		output.writeLong(timestamp);
		output.writeFloat(length);
		output.writeFloat(duration);
		output.writeFloat(altGain);
		output.writeFloat(altLoss);
	}
	
	@Override
	public String toString() {
		return DateUtils.formatGermanDate(currentDate())+": len="+length+"[m], duration="+duration+"[s], altGain="+altGain+"[m] "+name;
	}
	
	public TrackInfo(FileEntry item, Track track) {
		this.name=track.getName();
		// The file entry's modification value is kept in fileSize; TrackInformationStorage
		// compares it with the entry to spot changed files.
		this.fileSize=item!=null ? item.modified : 0;
		this.length=track.stats.getBaseDistance();
		this.duration=track.stats.getDuration();
		this.altGain=track.stats.getCurrentAscent();
		this.trackId=(track.getActivityType()!=null) ? track.getActivityType().getId() : -1;
		// The start time is only read for tracks that pass isLong, so shorter ones keep timestamp
		// 0; altLoss is never set here and stays 0.
		if (isLong()) {
			track.getPoint(0);
			this.timestamp=track.getPoint(0).getDate().getTime()/1000;
		}
	}
}
