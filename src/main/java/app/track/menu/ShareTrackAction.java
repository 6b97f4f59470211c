/*
 * Menu action that hands a track file to the storage service from BaseServiceManager. It is shown
 * only when that service exists. execute requires the host, the target, the display name and the
 * service, and then gives the service a ServiceId built from the display name. ImportPoiAction
 * also calls execute directly, with a target made only from a path.
 */
package app.track.menu;

import k.a.service.BaseServiceManager;
import k.a.service.ServiceId;
import app.track.action.TrackAction;
import app.track.action.TrackMenuType;
import app.track.action.TrackTarget;
import app.util.MenuItem2;
import app.util.ObjectUtils;
import fendelor.apps.common.AppHost;

public class ShareTrackAction extends TrackAction {
	public ShareTrackAction() {
		super(MenuItem2.nmsSendItem, new TrackMenuType[]{TrackMenuType.OpenTrackMenu, TrackMenuType.CurrentTrackMenu});
	}
	
	@Override
	public boolean isVisible() {
		return BaseServiceManager.getInstance().getStorage() != null;
	}
	
	@Override
	public void execute(AppHost appHost, TrackTarget target) {
		ObjectUtils.requireNonNull(appHost, "Application must not be null!");
		ObjectUtils.requireNonNull(target, "Track must not be null!");
		ObjectUtils.requireNonNull(target.getDisplayName(), "Track path must not be null!");
		// The service is checked again at run time because callers such as ImportPoiAction call
		// execute without going through isVisible.
		ObjectUtils.requireNonNull(BaseServiceManager.getInstance().getStorage(), "Sharing service must not be null!");
		
		BaseServiceManager.getInstance().getStorage().accept(new ServiceId(target.getDisplayName()));
	}
}
