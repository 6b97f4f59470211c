/*
 * Statistics page showing page index 3, titled with the track-recording string. Its menu opens the
 * recording-track action menu for the app's recording track, logs any failure and still returns
 * true.
 */
package app.pager;

import app.stats.StatisticsManager;
import app.track.action.TrackActions;
import app.track.action.TrackMenuType;
import app.track.action.TrackTarget;

import app.util.Logger2;

import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;

public class RecordingTrackPager extends PagerStatisticsItem {
	public RecordingTrackPager(final StatisticsManager pager) {
		super(pager, 3, StringTable.trackRecording);
	}
	
	@Override
	public boolean openMenu() {
		try {
			TrackActions.startAction(AppContext.getApp(), TrackMenuType.CurrentRecordingTrackMenu, 
									new TrackTarget(AppContext.getApp().getTrack().getRecordingTrack()));
		} catch (final Exception e) {
			Logger2.error("Execute operation failed!", e);
		}
		return true;
	}
	
	/**
	 * Unlike the current-track page, this page overrides its preferred position, fixing it at 1.
	 */
	@Override
	public int getPreferredPosition() {
		return 1;
	}
}
