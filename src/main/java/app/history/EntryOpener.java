/*
 * Turns a point, track or tour into a history entry and files it through a folder picker on the UI
 * thread. Every open path ends in dispatch, and the entry is stored only once the user picks or
 * names a folder.
 */
package app.history;

import app.poi.Poi;
import app.track.Track;
import app.track.TrackTools;
import app.track.TrackWaypoint;
import app.tour.Tour;
import app.ui.PlatformHost;
import app.util.Logger2;
import shared.onyx.lang.StringTable;

public class EntryOpener 
{      
	private EntryStore store;
	
	public EntryOpener(EntryStore store) {
		this.store = store;
	}
	
	private void pickFolderFor(final Entry entry) {
		// With a folder chosen, it becomes current first so addEntry files the entry inside it; a
		// null choice only logs a warning.
		new FolderPicker(store){

			protected void onFolderChosen(FolderEntry folderEntry) {
	   	    		if (folderEntry != null) {
	   	    			store.setCurrentFolder(folderEntry);
	   	    			store.addEntry(entry);
	   	    		} else {
	   	    			Logger2.warn(StringTable.errNoFavoritesFolder);
	   	    		}
			}}.applyStyle(null);
	}

	public  void openRecord(Poi rec)
	{    
			if ((rec instanceof TrackWaypoint))
			{
				TrackWaypoint trackWP = (TrackWaypoint)rec;
				if (trackWP.getSource() != null)
				{
					openTrack((Track)trackWP.getSource());
					return;
				}
			}
			if ((rec.getUserData() != null) && ((rec.getUserData() instanceof Tour)))
			{
				openTour((Tour)rec.getUserData());
			} 
			else {
				dispatch(new LocationEntry(rec.getName(), rec.getLocation().getPoint()));
			}
	}   
	
    public void openTrack(final Track track)
    {
    	// A track with its own document is recorded as the tour in its directory instead of as a
    	// track.
    	if (TrackTools.hasDocument(track))
		{
			openTour(new Tour(track.getDirectory()));
			return;
		}
		dispatch(new TrackEntry(track.getName()));
    }
    
	public void openTour(final Tour tour) {
		dispatch(new TourEntry(tour.path));
	}

	public void dispatch(final Entry entry)
	{
		PlatformHost.getInstance(null).runOnUiThread(new Runnable()
		{
			public void run() {
				pickFolderFor(entry);
			}
		});
	}
}
