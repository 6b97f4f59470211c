/*
 * Wraps a TrackListener so that each callback is handed to TaskExecutor as a Runnable for the
 * given handler instead of running on the caller's thread. TrackSelector uses it to move results
 * from the search thread to the UI thread.
 */
package track.info;

import app.index.NamedValue;
import app.util.ElementId;
import app.util.TaskExecutor;

public class ListenerRelay implements TrackListener {

	private ElementId handler;
	private TrackListener listener;
	
	public ListenerRelay(TrackListener listener, ElementId handler) {
		this.listener=listener;
		this.handler=handler;
	}

	@Override
	public void finish() {
		TaskExecutor.executeOn(new Runnable() {
			@Override
			public void run() {
				listener.finish();
			}
		}, handler);
	}

	@Override
	public void addTrack(final TrackInfo track) {
		TaskExecutor.executeOn(new Runnable() {
			@Override
			public void run() {
				listener.addTrack(track);
			}
		}, handler);
	}

	@Override
	public void selectRegion(final NamedValue region) {
		TaskExecutor.executeOn(new Runnable() {
			@Override
			public void run() {
				listener.selectRegion(region);
			}
		}, handler);
	}

	@Override
	public void refresh() {
		TaskExecutor.executeOn(new Runnable() {
			@Override
			public void run() {
				listener.refresh();
			}
		}, handler);
	}

	@Override
	public void showRegion(final NamedValue region, final NamedValue predecessor, final TrackInfo trackInformation) {
		TaskExecutor.executeOn(new Runnable() {
			@Override
			public void run() {
				listener.showRegion(region, predecessor,trackInformation);
			}
		}, handler);
	}
}
