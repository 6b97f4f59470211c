package app.sound2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class SoundManagerTest {
	/** The user's sound choices are saved and come back on the next start. */
	@Test
	public void soundSettingsAreSavedAndReadBack() {
		StartApp.start();
		SoundManager before = new SoundManager();
		before.urgentSound.enabled = false;
		before.urgentSound.vibrate = false;
		before.standardSound.enabled = true;
		before.turnLeftSound.soundFile = "file:///sdcard/bell.mp3";
		// Saving writes the choices. The new SoundManager below reads them from storage, not from
		// this instance.
		before.save();

		SoundManager after = new SoundManager();
		assertFalse(after.urgentSound.enabled);
		assertFalse(after.urgentSound.vibrate);
		assertTrue(after.standardSound.enabled);
		// Sounds left untouched keep their defaults: important still vibrates, and turn right
		// keeps its file.
		assertTrue(after.importantSound.vibrate);
		assertEquals("file:///sdcard/bell.mp3", after.turnLeftSound.soundFile);
		assertEquals("turn_right_en.mp3", after.turnRightSound.soundFile);
		// Saving must neither add nor lose sound configurations.
		assertEquals(before.getConfigs().length, after.getConfigs().length);
	}
}
