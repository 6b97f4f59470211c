package app.map4;

import static org.junit.Assert.assertFalse;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.TrialTimer;

@RunWith(MidletTestRunner.class)
public class Map3DViewTest {

	@Test
	public void withoutALicenceTheThreeDViewRefusesTheMap() {
		MapTileTest.start();
		// the trial's twenty minutes run out
		new TrialTimer().run();
		try {
			assertFalse(TrialTimer.isAllowed());
			Map3DView view = new Map3DView(AppContext.getApp().getMapControl());
			view.initNativeMap(320, 470);
			// a long press on the 3D map asks for the map there: refused
			assertFalse(view.handleTap(0, 47f, 11f));
		} finally {
			TrialTimer.clearStoredTime();
			TrialTimer.start();
		}
	}
}
