/*
 * Statistics page showing page index 4 of the given manager, titled with the current-track string.
 * Its menu opens the current-track action menu for the app's current track, logs any failure and
 * still returns true, so the menu always counts as handled.
 */
package app.pager;

import app.stats.StatisticsManager;
import app.track.action.TrackActions;
import app.track.action.TrackMenuType;
import app.track.action.TrackTarget;

import app.util.Logger2;

import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;

public class CurrentTrackPager extends PagerStatisticsItem {
	public CurrentTrackPager(final StatisticsManager pager) {
		super(pager, 4, StringTable.currentTrack);
	}
	
	@Override
	public boolean openMenu() {
		try {
			TrackActions.startAction(AppContext.getApp(), TrackMenuType.CurrentTrackMenu, 
									new TrackTarget(AppContext.getApp().getTrack().getCurrentTrack()));
		} catch (final Exception e) {
			Logger2.error("Execute operation failed!", e);
		}
		return true;
	}
}
