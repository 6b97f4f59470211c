package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import fendelor.apps.navBrowser.StartApp;
import k.a.service.Named;
import k.a.service.ServiceEventListener;

@RunWith(MidletTestRunner.class)
public class AntPlusSensorTest {
	/** Without the ANT+ plugin the heart-rate sensor reports the failure and offers the plugin. */
	@Test
	public void aMissingPluginIsReportedAndOffered() throws Exception {
		StartApp.start();
		final List<String> errors = new ArrayList<String>();
		AntPlusSensor sensor = new AntPlusSensor();
		sensor.connect(new ServiceEventListener() {
			public void onError(int status, String message) {
				errors.add(status + " " + message);
			}

			public void onStateChanged(Named state, boolean connected) {
			}

			public void onTick(long rateValue, int status) {
			}
		}, null, 1000);
		// The error is reported before connect returns.
		assertEquals(1, errors.size());
		// Status 1, and a message ending with the plugin's package name in quotes.
		assertTrue(errors.get(0), errors.get(0).startsWith("1 ") && errors.get(0).endsWith("\"com.dsi.ant.plugins.antplus\""));
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(sensor.isAvailable());
		// -1 is the status of a sensor that never connected.
		assertEquals(-1, sensor.getStatus());
	}
}
