/*
 * Runnable that passes a finished PoiLoadTask's fetched results to its manager's deliverPois.
 */
package app.poi2;

class PoiDeliverTask implements Runnable {

	final PoiLoadTask task;

	PoiDeliverTask(final PoiLoadTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		this.task.me.deliverPois(task.mapView, task.consDb, task.v, task.pois, task.callback);
	}
}
