package javax.microedition.midlet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

import fendelor.apps.navBrowser.NavBrowser;

@RunWith(MidletTestRunner.class)
public class MIDletTest {

	/** Opens the app on a screen of the given kind, held at the given rotation. */
	private static int rotationDegreesOn(String qualifiers, int rotation) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation);
		// Without a current context the next activity is built fresh for the new qualifiers.
		MIDlet.currentContext = null;
		NavBrowser app = Robolectric.buildActivity(NavBrowser.class).setup().get();
		// Finished so that the next call builds a new activity.
		app.finish();
		return MIDlet.getRotationDegrees();
	}

	@Test
	public void theRotationTellsPortraitFromLandscapeAndSizesScaleWithTheDensity() {
		// landscape is static state shared by the tests; it is reset so later tests start from
		// portrait.
		MIDlet.landscape = false;
		try {
			assertEquals(0, rotationDegreesOn("port-mdpi", Surface.ROTATION_0));
			assertEquals(270, rotationDegreesOn("land-mdpi", Surface.ROTATION_270));
			// At mdpi sizes stay as given; at xhdpi they double, 5 to 10.
			assertEquals(5, MIDlet.scaleInt(5));
			// A screen whose natural orientation is landscape counts a quarter turn more.
			assertEquals(90, rotationDegreesOn("land-xhdpi", Surface.ROTATION_0));
			assertEquals(10, MIDlet.scaleInt(5));
		} finally {
			MIDlet.landscape = false;
		}
	}
}
