/*
 * Current-track menu action whose label and subtitle describe the track that is active in the app,
 * and which shows the target track's name in an alert. getAppName and getAppVersion each look up
 * the active track through currentTrack and fall back to the base values when there is none.
 * execute needs a target with a loaded track.
 */
package app.track.menu;

import app.track.Track;
import app.track.action.TrackAction;
import app.track.action.TrackMenuType;
import app.track.action.TrackTarget;
import app.ui2.Alerts;
import app.util.MenuItem2;
import app.util.ObjectUtils;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;

import shared.onyx.lang.StringTable;

public class TrackInfoAction extends TrackAction {
	public TrackInfoAction() {
		super(MenuItem2.trackListItem, TrackMenuType.CurrentTrackMenu);
	}
	
	/**
	 * Returns null when the app or its track holder is missing, so callers fall back to the base
	 * values instead of failing.
	 */
	private Track currentTrack() {
		if (AppContext.getApp() != null) {
			if (AppContext.getApp().getTrack() != null) {
				return AppContext.getApp().getTrack().getCurrentTrack();
			}
		}
		
		return null;
	}
	
	@Override
	public String getAppName() {
		final Track t = currentTrack();
		
		if (t != null) {
			return t.getShortName();
		} else {
			return super.getAppName();
		}
	}
	
	@Override
	public String getAppVersion() {
		final Track t = currentTrack();
		
		if (t != null) {
			// The text is the start-time label, ": ", the start date, ", ", then the end-time
			// label, ": " and the end date.
			return StringTable.startTime + ": " + t.getStartDate() + ", " 
					+ StringTable.endTime + ": " + t.getEndDate();
		} else {
			return super.getAppVersion();
		}
	}
	
	@Override
	public void execute(AppHost appHost, TrackTarget target) {
		ObjectUtils.requireNonNull(appHost, "Application must not be null!");
		ObjectUtils.requireNonNull(target, "Track must not be null!");
		ObjectUtils.requireNonNull(target.getTrack(), "Track must not be null(2)!");
		
		// The alert shows the name of the target's track, which need not be the active track used
		// for the label and subtitle above.
		Alerts.showAlert(StringTable.fileName, target.getTrack().getName());
	}
}
