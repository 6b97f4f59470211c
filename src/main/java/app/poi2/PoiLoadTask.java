/*
 * Background half of an eager POI refresh: the task fetches online POIs near the captured center
 * for the given categories into its copied set.
 */
package app.poi2;

import app.geo.Coordinate;
import app.poi.PoiSet;
import app.util.ElementId;
import app.util.Logger2;
import app.util.ObjectList;
import fendelor.apps.common.TrackLayer;

class PoiLoadTask implements Runnable {

	final PoiManager me;
	final boolean v;
	final Coordinate center;
	final ObjectList all;
	final PoiSet pois;
	final TrackLayer mapView;
	final PoiSet consDb;
	final LocationListener2 callback;

	PoiLoadTask(final PoiManager me, final boolean v, final Coordinate center, final ObjectList all, final PoiSet pois, final TrackLayer mapView, final PoiSet consDb, final LocationListener2 callback) {
		this.me = me;
		this.v = v;
		this.center = center;
		this.all = all;
		this.pois = pois;
		this.mapView = mapView;
		this.consDb = consDb;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			// The pois set is already a copy taken by the manager, so filling it here leaves the
			// set the manager delivered first untouched.
			me.localPois.fetch(v, center, all, pois);

			// Delivery goes to the network thread with this task as the carrier of all captured
			// values. If fetch throws, the error is only logged and no delivery or callback
			// happens.
			me.executeOn(ElementId.NETWORK_THREAD, new PoiDeliverTask(this));

		} catch (final Exception ex) {
			Logger2.logErrorDetail("getPois(1)", ex);
		}
	}
}
