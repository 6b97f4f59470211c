package app.track;

public final class PointFilter {
    public static final PointFilter ENABLED = new PointFilter(true);
    
    public static final PointFilter DISABLED = new PointFilter(false);
    
	private boolean enabled;
	
	private PointFilter(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Tracks that hold a document are always rejected.
	 */
	public boolean accepts(Track track) {
		if (TrackTools.hasDocument(track)) {
			return false;
		}
		return acceptsTrack(track);
	}
	
	public boolean acceptsTrack(Track track) {
        return !track.autoSaveEnabled && !track.frozen 
                && !track.hasFewPoints() && !track.isEmpty() && enabled;
	}	
}
