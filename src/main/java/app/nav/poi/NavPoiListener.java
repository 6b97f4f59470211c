/*
 * Watches position fixes and shows an info bubble for the navigation point that best fits the
 * current position. onResult stores the latest point list, and each fix with a valid position runs
 * checkNearestPoi. That method picks a target by the lowest snapshot weight, then updates,
 * replaces or hides the single bubble held in activeNav. Every bubble change is posted to the UI
 * thread, while activeNav itself is set on the calling thread.
 */
package app.nav.poi;

import app.geo.Coordinate;
import app.geo.Fix;
import app.geo.FixSource;
import app.geo.Receiver;
import app.nav.NavSnapshot;
import app.nav.NavSource;
import app.poi.Poi;
import app.poi.PoiSet;
import app.poi2.LocationListener2;
import app.ui2.DisplayController2;
import app.util.Logger2;
import app.util.ObjectList;
import fendelor.apps.common.AppContext;

public class NavPoiListener implements LocationListener2, FixSource {

	private NavInfoBubble activeNav;
	private ObjectList<Poi> pois;

	/**
	 * The current position has changed. Show, update or hide the info of the
	 * nearest navigation point around that position.
	 */
	private void checkNearestPoi(Coordinate currentCoord, ObjectList<Poi> poiList) {
		try {
			// If no point list has arrived yet, or the list is null, an open bubble is hidden and
			// cleared.
			if (poiList == null) {
				if (activeNav != null) {
					final NavInfoBubble aoeFinal = activeNav;
					DisplayController2.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							aoeFinal.hideInfo();
						}
					});
					activeNav = null;
				}
				return;
			}
			boolean reverseActivated = false;
			NavSource currentActionPoint = null;
			if (activeNav != null) {
				currentActionPoint = activeNav.getTarget();
			}
			double currentWeight = Double.MAX_VALUE;
			double currentTargetWeight = Double.MAX_VALUE;
			NavSource nearestActionPoint = null;
			// Only enabled snapshots can become the nearest; otherwise the current target's
			// snapshot is remembered with its reversed flag and weight. With enabled weights 40
			// and 25, the 25 point wins.
			for (Poi poi : poiList) {
				NavSource actionPoi = poi.getRichInfo();
				if (actionPoi == null) {
					continue;
				}
				NavSnapshot nearest = actionPoi.findNearest(currentCoord);
				if (nearest != null) {
					if (nearest.isEnabled() && nearest.getWeight() < currentWeight) {
						currentWeight = nearest.getWeight();
						nearestActionPoint = actionPoi;
					} else if (actionPoi.equals(currentActionPoint)) {
						reverseActivated = nearest.isReversed();
						currentTargetWeight = nearest.getWeight();
					}
				}
			}
			// Without a new nearest point the current one is kept only while it is reversed
			if (nearestActionPoint != null || !reverseActivated) {
				currentActionPoint = nearestActionPoint;
			} else {
				currentWeight = currentTargetWeight;
			}
			// The same target keeps its bubble and just gets the new weight as its distance; any
			// other outcome closes the old bubble first. An empty list ends with no target, so the
			// bubble is hidden.
			if (activeNav != null) {
				final NavInfoBubble aoeFinal = activeNav;
				if (currentActionPoint != null && currentActionPoint.equals(activeNav.getTarget())) {
					final double currentWeightFinal = currentWeight;
					DisplayController2.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							aoeFinal.updateDistance(currentWeightFinal);
						}
					});
					return;
				}
				DisplayController2.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						aoeFinal.hideInfo();
					}
				});
				activeNav = null;
			}
			final NavSource currentActionPointFinal = currentActionPoint;
			if (currentActionPointFinal != null) {
				// The target's sound is played before its bubble is shown.
				if (currentActionPointFinal.getRootNode().getSettings() != null) {
					currentActionPointFinal.getRootNode().getSettings().play();
				}
				activeNav = new NavInfoBubble(currentActionPointFinal);
				final NavInfoBubble aoeFinal = activeNav;
				final double currentWeightFinal = currentWeight;
				DisplayController2.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AppContext.getApp().prepareNavigation();
						aoeFinal.showInfo();
						// Reads the field rather than aoeFinal, so the distance goes to whichever
						// bubble is active when this runs.
						if (activeNav != null) {
							activeNav.updateDistance(currentWeightFinal);
						}
					}
				});
			}
		} catch (Exception ex) {
			Logger2.logErrorDetail("checkNavPois " + ex.getMessage(), ex);
		}
	}

	@Override
	public void onResult(PoiSet poiSet) {
		pois = poiSet.getPois();
	}

	@Override
	public void dispatchFix(Receiver target, Fix fix) {
		if (fix != null) {
			Coordinate pos = fix.getPosition();
			if (pos.isValid()) {
				checkNearestPoi(pos, pois);
			}
		}
	}

	@Override
	public int getCapacity() {
		return 5;
	}
}
