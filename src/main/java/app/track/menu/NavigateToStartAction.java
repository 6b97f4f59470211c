/*
 * Menu action that sets a route target to the first point of the current or the recording track.
 * It is visible only while BaseServiceManager returns a settings object. execute passes the
 * track's first point to that object's onRouteChanged, with null as the first argument. It throws
 * an Exception when no track is loaded, when the track has no points, or when the settings object
 * is absent.
 */
package app.track.menu;

import k.a.service.BaseServiceManager;
import k.a.service.RouteListener;
import app.track.TrackPoint;
import app.track.action.TrackAction;
import app.track.action.TrackMenuType;
import app.track.action.TrackTarget;
import app.util.MenuItem2;
import fendelor.apps.common.AppHost;

public class NavigateToStartAction extends TrackAction {
	public NavigateToStartAction() {
		super(MenuItem2.distanceStartItem, new TrackMenuType[]{TrackMenuType.CurrentTrackMenu, TrackMenuType.CurrentRecordingTrackMenu});
	}
	
	@Override
	public boolean isVisible() {
		return BaseServiceManager.getInstance().getSettings() != null;
	}
	
	@Override
	public void execute(AppHost appHost, TrackTarget target) throws Exception {
		if (target.getTrack() == null) {
			throw new Exception("Not Track is opened!");
		}
		
		// Checking the count first keeps getPoint(0) from being called on an empty track.
		if (target.getTrack().getPointCount() <= 0) {
			throw new Exception("Track is empty!");
		}
		
		TrackPoint point = target.getTrack().getPoint(0);
		
		// Settings are read again here, so execute does not depend on isVisible having been
		// checked.
		RouteListener navigationService = BaseServiceManager.getInstance().getSettings();
		
		if (navigationService != null) {
			navigationService.onRouteChanged(null, point);
		} else {
			throw new Exception("Navigation wird nicht unterst\u00fctzt!");
		}
	}
}
