/*
 * A history entry identified by a tour path; opening it adds the tour's track to the app's tracks.
 */
package app.history;

import app.archive.FileOperation;
import app.track.QueryOptionsFactory;
import app.track.Track;
import app.tour.Tour;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.Switch;

public class TourEntry  extends BaseEntry {

	private String path;

	public TourEntry(String path) {
		this.path = path;
	}

	public String getName() {
		// Builds a new Tour from the path on every call.
		return getTour().name;
	}

	public void open() {
		String name = path;
		// A path that does not exist as given is taken as relative to the "touren" install
		// location.
		if (!FileOperation.exists(name)) {
			String baseinstallurl = AppContext.getApp().resolveName("touren"); //$NON-NLS-1$
			name = FileOperation.joinPath(baseinstallurl, name);
		}
		// The tour root ends right after ".pk": for "a/b.pk/c" the index is 3, so the substring is
		// "a/b.pk".
		int slashindex = name.indexOf(".pk"); //$NON-NLS-1$
		Tour tour = new Tour(name.substring(0, slashindex+3), "");
		String trackpath = name + "/tour.trk"; //$NON-NLS-1$
		Track track = Track.open(QueryOptionsFactory.getInstance().create(false, true), trackpath);
		track.setShortName(tour.name);
		AppContext.getApp().getTrack().addTrack(track, true, Switch.ENABLED);
	}

	public String toSaveString() {
		return "TourEntry;" + this.path;
	}
	
	public boolean equals(Object other) {
		if (other instanceof TourEntry) {
			String a = this.path;
			String b = ((TourEntry)other).path;
				return (a.equals(b));
		} else {
			return false;
		}
	}

	public Tour getTour() {
		return new Tour(path);
	}

	public int hashCode() {
		return path.hashCode();
	}
}
