/*
 * Callback that puts a stored point back into a track, either at the end or at a fixed position.
 */
package app.navigation;

import app.core.Callback;
import app.track.Track;
import app.track.TrackPoint;

class TrackInsertAction implements Callback {

	private Track track;
	private TrackPoint point;
	private int index;

	public TrackInsertAction(Track track, TrackPoint undoPoint, int index) {
		this.track = track;
		this.point = undoPoint;
		this.index = index;
	}

	@Override
	public void invoke() {
		// A negative index, such as -1, appends with addPointRaw; 0 or more inserts at that
		// position.
		if (index < 0) {
			track.addPointRaw(point);
		} else {
			track.insertPoint(this.point, index);
		}
	}

}
