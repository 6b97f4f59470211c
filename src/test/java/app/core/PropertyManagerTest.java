package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.settings.PropertyKey;
import app.util.IntRange;
import app.util.MeasureType;
import app.util.ObjectList;
import app.util.OptionSpec;
import e.c.c.RecordStoreManager;

@RunWith(MidletTestRunner.class)
public class PropertyManagerTest {

	@Before
	public void recordStores() {
		MIDlet.platformServices = new RecordStoreManager(Robolectric.buildActivity(Activity.class).get());
	}

	private static OptionSpec zoom() {
		return new OptionSpec(MeasureType.DISPLAY, 3, 0, "Zoom", "", new IntRange(1, 18, 1, false));
	}

	@Test
	public void settingsAreReadBackAfterTheStoresAreReopened() {
		PropertyManager settings = new PropertyManager();
		settings.putString("units", "metric");
		settings.putString("units", "imperial@uk");
		settings.setItemTokens("recent", new String[] { "Alps", "Dolomites" });
		settings.setItemTokens("none", null);
		settings.putWithCallback("zoom", "7", zoom().markInitialized());
		// a stored value outside the option's range falls back to the default
		settings.putString("zoom.a", "99");
		settings.putWithCallback("zoom.a", "5", zoom());

		PropertyManager reopened = new PropertyManager();
		assertEquals("imperial@uk", reopened.getString("units"));
		assertArrayEquals(new String[] { "Alps", "Dolomites" }, reopened.getItemTokens("recent"));
		assertNull(reopened.getItemTokens("none"));
		assertEquals(7, reopened.getInt("zoom"));
		assertEquals(5, reopened.getInt("zoom.a"));
		assertEquals(0, reopened.getInt("units"));
		assertFalse(reopened.getBoolean("units", true));
	}

	@Test
	public void theSettingsScreenListsTheOptionsOfAGroupByTitle() {
		PropertyManager settings = new PropertyManager();
		settings.putWithCallback("trk.color", "0", new OptionSpec(MeasureType.TRACK, 5, 2, "Track colour", ""));
		settings.putWithCallback("trk.width", "1", new OptionSpec(MeasureType.TRACK, 3, 2, "Line width", ""));
		settings.putWithCallback("zoom", "7", zoom());
		settings.putString("plain", "x");
		ObjectList<PropertyKey> track = settings.filterProperties(option -> option.owner == MeasureType.TRACK);
		assertEquals(2, track.size());
		assertEquals("trk.width", track.get(0).getKey());
		assertEquals("trk.color", track.get(1).getKey());
	}
}
