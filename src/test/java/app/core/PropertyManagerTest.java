package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.After;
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

	private RecordStoreManager appStores;

	/**
	 * Each test gets fresh record stores from a new activity, so its settings stay out of the
	 * app's stores. They are put back after the test.
	 */
	@Before
	public void recordStores() {
		appStores = MIDlet.platformServices;
		MIDlet.platformServices = new RecordStoreManager(Robolectric.buildActivity(Activity.class).get());
	}

	@After
	public void restoreRecordStores() {
		MIDlet.platformServices = appStores;
	}

	private static OptionSpec zoom() {
		return new OptionSpec(MeasureType.DISPLAY, 3, 0, "Zoom", "", new IntRange(1, 18, 1, false));
	}

	@Test
	public void settingsAreReadBackAfterTheStoresAreReopened() {
		PropertyManager settings = new PropertyManager();
		settings.putString("test.units", "metric");
		// The second put replaces the first, and the '@' is kept as part of the value.
		settings.putString("test.units", "imperial@uk");
		settings.setItemTokens("test.recent", new String[] { "Alps", "Dolomites" });
		// A null token array reads back as null, not as an empty array.
		settings.setItemTokens("test.none", null);
		settings.putWithCallback("test.zoom", "7", zoom().markInitialized());
		// a stored value outside the option's range falls back to the default
		settings.putString("test.zoom.a", "99");
		// 99 lies outside 1..18, so the 5 given here is used.
		settings.putWithCallback("test.zoom.a", "5", zoom());

		// A second manager on the same stores shows what was persisted.
		PropertyManager reopened = new PropertyManager();
		assertEquals("imperial@uk", reopened.getString("test.units"));
		assertArrayEquals(new String[] { "Alps", "Dolomites" }, reopened.getItemTokens("test.recent"));
		assertNull(reopened.getItemTokens("test.none"));
		assertEquals(7, reopened.getInt("test.zoom"));
		assertEquals(5, reopened.getInt("test.zoom.a"));
		// A non-numeric value reads as 0 from getInt and as false from getBoolean, even with a
		// default of true.
		assertEquals(0, reopened.getInt("test.units"));
		assertFalse(reopened.getBoolean("test.units", true));
	}

	@Test
	public void theSettingsScreenListsTheOptionsOfAGroupByTitle() {
		PropertyManager settings = new PropertyManager();
		settings.putWithCallback("test.colour", "0", new OptionSpec(MeasureType.TRACK, 5, 2, "Track colour", ""));
		settings.putWithCallback("test.width", "1", new OptionSpec(MeasureType.TRACK, 3, 2, "Line width", ""));
		settings.putWithCallback("test.zoom", "7", zoom());
		settings.putString("test.plain", "x");
		// Only the two TRACK options are listed, ordered by title: "Line width" before "Track
		// colour", not in the order they were put.
		ObjectList<PropertyKey> track = settings.filterProperties(option -> option.owner == MeasureType.TRACK);
		assertEquals(2, track.size());
		assertEquals("test.width", track.get(0).getKey());
		assertEquals("test.colour", track.get(1).getKey());
	}
}
