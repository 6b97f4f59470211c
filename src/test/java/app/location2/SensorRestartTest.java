package app.location2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSensor;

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
		int before = shadowOf(sensors).getListeners().size();
		app.connectGps();
		MapMenuTest.waitFor(() -> LocationProvider.instance.setOrientation(true));
		assertEquals(before + 1, shadowOf(sensors).getListeners().size());
		// as the MENU tab's GPS row restarts it
		app.restartGps();
		LocationProvider.instance.setOrientation(false);
		assertEquals(before, shadowOf(sensors).getListeners().size());
	}
}
