package app.location2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.location.LocationService;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.geo.Coordinate;
import app.geo.Fix;
import app.geo.FixSource;
import app.geo.Receiver;
import app.gps.GpsLocation;
import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class LocationProviderTest {

	/**
	 * A fix from Android's LocationManager reaches a listener registered with the app's provider,
	 * and the map, which publishes it to the location history as a GpsLocation.
	 */
	@Test
	public void aPlatformLocationReachesARegisteredListener() throws Exception {
		StartApp.start();
		final List<Fix> fixes = new CopyOnWriteArrayList<Fix>();
		LocationProvider provider = LocationProvider.getInstance();
		provider.onLocationChanged(new FixSource() {
			@Override
			public void dispatchFix(Receiver receiver, Fix fix) {
				if (fix != null)
					fixes.add(fix);
			}

			@Override
			public int getCapacity() {
				return 0;
			}
		});
		final List<Coordinate> history = new CopyOnWriteArrayList<Coordinate>();
		AppContext.getApp().getLocationHistory().addListener(history::add);
		Application app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		provider.start(1);

		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(47.5);
		loc.setLongitude(8.25);
		loc.setAltitude(600);
		loc.setAccuracy(8);
		loc.setTime(System.currentTimeMillis());
		// Android plays its part: it creates the service the app starts and hands it the locations.
		for (int i = 0; i < 200 && history.isEmpty(); i++) {
			ShadowLooper.idleMainLooper();
			Intent started = shadowOf(app).getNextStartedService();
			if (started != null && started.getComponent() != null
					&& LocationService.class.getName().equals(started.getComponent().getClassName()))
				Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
			if (i % 5 == 4)
				shadowOf(lm).simulateLocation(loc);
			Thread.sleep(50);
		}
		assertFalse(fixes.isEmpty());
		Fix fix = fixes.get(0);
		assertEquals(47.5, fix.getPosition().getLatitude(), 1e-9);
		assertEquals(8.25, fix.getPosition().getLongitude(), 1e-9);
		assertTrue(history.get(0) instanceof GpsLocation);
		assertEquals(47.5, history.get(0).getLatitude(), 1e-9);
		assertEquals(47.5, AppContext.getApp().getMapControl().getLastPosition().getLatitude(), 1e-9);
	}
}
