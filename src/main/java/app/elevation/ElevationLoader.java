/*
 * Queues elevation tiles and loads them on a background executor. enqueue() adds a tile not yet
 * queued and schedules run(). Each pass snapshots the static queue, calls loadData() per tile,
 * stores the bytes, removes the tile and hands it to addTile() when this object is an
 * ElevationSource. cancel() clears the queue and sets a flag that stops the next loop step.
 */
package app.elevation;

import app.archive.HttpClient;
import app.util.ElementId;
import app.util.Logger2;
import app.util.ObjectList;
import app.util.TaskExecutor;

/**
 * Lazy Elevation Data Loader Implementation
 *
 */
public class ElevationLoader implements Runnable {
	private static int count;
	/**
	 * Static flag, reset by the first loop step that sees it, so one cancel stops one pass.
	 */
	private static boolean cancel;
	private static ObjectList<ElevationTile> queue = new ObjectList<ElevationTile>();

	/**
	 * Tile Load and Distribution Process
	 */
	private void processQueue() {
		ObjectList<ElevationTile> clone;
		synchronized (this) {
			clone = (ObjectList<ElevationTile>) (queue.clone());
		}
		int ii = clone.size();
		for (int i = 0; i < ii; i++) {
			if (cancel) {
				cancel = false;
				return;
			}
			ElevationTile tileEntry = clone.elementAt(i);
			byte[] data = null;
			try {
				if (this instanceof ElevationSource)
					data = ((ElevationSource) this).loadData(tileEntry.key);
			} catch (Exception e) {
				// an interrupted load drops the whole queue
				if (e instanceof InterruptedException) {
					queue.clearItems();
					return;
				}
				Logger2.logErrorDetail("ELEVATIONMAP processItemsInQueue Laden fehlgeschlagen", e);
				e.printStackTrace();
			}

			tileEntry.data = data;

			// Null data with isLoading() false ends the pass and leaves the tile queued; otherwise
			// the key gets an "ERROR " prefix and the tile is still delivered.
			if (data == null) {
				if (!((ElevationSource) this).isLoading()) {
					return;
				} else
					tileEntry.key = "ERROR " + tileEntry.key;
			}

			if (tileEntry != null) {
				synchronized (this) {
					queue.removeItem(tileEntry);
				}
				count--;
				if (this instanceof ElevationSource) {
					((ElevationSource) this).addTile(tileEntry);
				}

			}
		}
	}

	@Override
	public void run() {
		processQueue();
	}

	protected void enqueue(ElevationTile elevationTile) {
		synchronized (this) {
			if (!queue.contains(elevationTile)) {
				count++;
				queue.addItem(elevationTile);
			}
		}
		TaskExecutor.executeWithFlag(this, ElementId.SCAN_THREAD, 0, false);
	}

	public synchronized void cancel(boolean highPrio) {
		queue.clearItems();
		cancel = true;
		if (highPrio)
			HttpClient.interrupted = true;
	}

}
