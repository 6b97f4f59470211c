/*
 * Callbacks through which TrackSelector delivers date groups, their totals and their single
 * tracks.
 */
package track.info;

import app.index.NamedValue;

public interface TrackListener {
	public void refresh();
	public void addTrack(TrackInfo track);
	public void finish();
	
	public void selectRegion(NamedValue region);
	
	public void showRegion(NamedValue region, NamedValue predecessor, TrackInfo trackInformation);
}
