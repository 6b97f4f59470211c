/*
 * Final step of opening a track once a map layer is chosen. init places the map on the layer
 * bounds or on the first track point, hands layer and track to the dialog's callbacks and renames
 * the track with its stats. complete clears the loading ticker and logs any error.
 */
package app.navigation;

import app.geo.Coordinate;
import app.track.TrackPoint;
import app.track.TrackTools;
import app.ui2.DisplayController2;
import app.util.Logger2;
import app.util.Task;
import shared.onyx.lang.StringTable;
import fendelor.map.descriptor.MapDescriptor2;
import fendelor.map.descriptor.MultiMap;

class TrackLayerUpdateTask extends Task {
	final MapDescriptor2 descriptor;
	final TrackMapListener mapListener;

	TrackLayerUpdateTask(TrackMapListener l, MapDescriptor2 mapLayer2) {
		this.mapListener = l;
		this.descriptor = mapLayer2;
	}

	@Override
	public void init() {
		DisplayController2.setTicker(true, StringTable.loadingTrack);

		Coordinate loc = descriptor.bounds;
		if (loc == null) {
			loc = mapListener.loadTask.track.getPoint(0);
		}

		// Only a TrackPoint can become the anchor, so a location taken from layer bounds that is
		// not a TrackPoint leaves the anchor unchanged.
		if (loc instanceof TrackPoint) {
			mapListener.loadTask.track.anchor = (TrackPoint) loc;
		}
		if (descriptor instanceof MultiMap) {
			((MultiMap) descriptor).selectCovering(loc);
		}

		// onTrackLoaded fires only when the chosen layer differs from the dialog's current one;
		// onTrackReady below fires every time.
		if (mapListener.loadTask.openScreen.dialog.getTrackLayer() != descriptor) {
			mapListener.loadTask.openScreen.dialog.self.onTrackLoaded(descriptor, loc);
		}

		mapListener.loadTask.openScreen.dialog.self.onTrackReady(mapListener.loadTask.track);

		TrackTools.renameWithStats(mapListener.loadTask.track, false);
	}

	@Override
	public void complete() {
		DisplayController2.setTicker(false, StringTable.loadingTrack);

		if (error != null) {
			error.printStackTrace();
			Logger2.error(StringTable.errOpenTrack2, error);
		}
	}
}
