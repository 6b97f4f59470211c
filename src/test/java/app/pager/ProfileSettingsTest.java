package app.pager;

import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.activity.ActivityProfile;
import app.core.PropertyManager;
import app.profile.Gender;
import fendelor.apps.navBrowser.StartApp;
import shared.onyx.lang.StringTable;

@RunWith(MidletTestRunner.class)
public class ProfileSettingsTest {

	@Test
	public void eachProfileSettingIsKeptApartAndReachesTheProfile() throws Exception {
		StartApp.start();
		ProfileSettings.getInstance();
		// each setting is registered under its own key with its own default
		assertEquals(75, ActivityProfile.current.weight);
		assertEquals(Gender.MALE, ActivityProfile.current.gender);
		assertEquals(180, PropertyManager.getInstance().getInt(StringTable.bodyHeightLabel));
		assertEquals(25, PropertyManager.getInstance().getInt(StringTable.ageLabel));
	}
}
