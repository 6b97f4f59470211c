package app.location2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSensor;

import app.core.PropertyManager;
import app.map4.MapMenuTest;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class SensorRestartTest {

	/** After a GPS restart, switching the compass off leaves no compass listener registered. */
	@Test
	public void afterAGpsRestartSwitchingTheCompassOffUnregistersItsSensor() throws Exception {
		NavBrowser app = StartApp.start();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
		// Counted after the start and after the sensor is added, so only listeners this test adds
		// change the count.
		int before = shadowOf(sensors).getListeners().size();
		app.connectGps();
		// Retried through waitFor until it returns true, then called once more for its assertion;
		// so the compass is switched on at least twice, yet only one listener may be added.
		MapMenuTest.waitFor(() -> LocationProvider.instance.setOrientation(true));
		assertEquals(before + 1, shadowOf(sensors).getListeners().size());
		// as the MENU tab's GPS row restarts it
		app.restartGps();
		LocationProvider.instance.setOrientation(false);
		assertEquals(before, shadowOf(sensors).getListeners().size());
	}

	/**
	 * A compass switched on as the POS button does and the barometer chosen for altitudes stay
	 * registered across two GPS restarts, and both switched off leave no listener.
	 */
	@Test
	public void aCompassAndABarometerThatAreOnStayRegisteredAcrossGpsRestarts() throws Exception {
		NavBrowser app = StartApp.start();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PRESSURE));
		// a device with a barometer
		fendelor.apps.common.DeviceInfo.getInstance().extended = true;
		// The flag is reset in finally, so later tests in the same runner start without a
		// barometer even when an assertion fails.
		try {
			app.connectGps();
			MapMenuTest.waitFor(() -> {
				HeadingTracker.applyState(true);
				return registered(sensors, Sensor.TYPE_ROTATION_VECTOR);
			});
			// Altitudes from the barometer, as the Javadoc has it; the 0 below switches that off
			// again.
			PropertyManager.getInstance().putString("alt_values", "2");
			// Two restarts, so a registration that survives only the first one fails.
			for (int i = 0; i < 2; i++) {
				app.restartGps();
				assertTrue(registered(sensors, Sensor.TYPE_ROTATION_VECTOR));
				assertTrue(registered(sensors, Sensor.TYPE_PRESSURE));
			}
			HeadingTracker.applyState(false);
			PropertyManager.getInstance().putString("alt_values", "0");
			assertFalse(registered(sensors, Sensor.TYPE_ROTATION_VECTOR));
			assertFalse(registered(sensors, Sensor.TYPE_PRESSURE));
		} finally {
			fendelor.apps.common.DeviceInfo.getInstance().extended = false;
		}
	}

	/**
	 * True when any listener is registered for the default sensor of the given type.
	 */
	private static boolean registered(SensorManager sensors, int type) {
		for (SensorEventListener listener : shadowOf(sensors).getListeners())
			if (shadowOf(sensors).hasListener(listener, sensors.getDefaultSensor(type)))
				return true;
		return false;
	}
}
