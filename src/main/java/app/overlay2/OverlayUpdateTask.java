/*
 * Background task that hands the selected file names to the overlay manager and refreshes the map
 * view in init. It pads the work to at least one second. complete then clears the ticker that the
 * menu listener set.
 */
package app.overlay2;

import app.util.Logger2;
import app.util.Task;

import app.ui2.DisplayController2;

import fendelor.apps.common.AppContext;
import app.map4.OverlayPostprocessorManager;

class OverlayUpdateTask extends Task {
	
	final OverlayMenuListener menuListener;
	final String[] overlayNames;
	
	OverlayUpdateTask(OverlayMenuListener menuListener, String[] overlayNames) {
		this.menuListener = menuListener;
		this.overlayNames = overlayNames;
	}
	
	public void init() throws Exception {
		long startTime = System.currentTimeMillis();
		OverlayPostprocessorManager.getInstance().setOverlayFiles(
				overlayNames);
		AppContext.getApp().getMapView().refresh();
		long duration = System.currentTimeMillis() - startTime;
		// A 300 ms update sleeps 700 ms more; a 1500 ms update gives -500 and no sleep.
		long millisToGo = 1000 - duration;
		Logger2.write("Dur: " + duration);
		if (millisToGo > 0) {
			Thread.sleep(millisToGo);
		}
	}

	public void complete() {
		DisplayController2.setTicker(false, null);
	}

}
