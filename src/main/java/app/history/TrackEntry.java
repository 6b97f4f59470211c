package app.history;

import fendelor.apps.common.AppContext;

/**
 * Track stored by its name; opening hands the name to the host's track opener.
 */
public class TrackEntry extends BaseEntry {

	private String name;

	public TrackEntry(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The name carries the track-detail postfix that TrackPathFormatter reads.
	 */
	public String getTrackKey() {
		return name;
	}

	public void open() {
		AppContext.getApp().openTrack(name, null, false);
	}

	public String toSaveString() {
		// Type prefix and name separated by a semicolon; the name is written as it is.
		return "TrackEntry;" + name;
	}

	public boolean equals(Object other) {
		// Equal by name only, matching hashCode; name must not be null.
		return other instanceof TrackEntry && name.equals(((TrackEntry) other).name);
	}

	public int hashCode() {
		return name.hashCode();
	}
}
