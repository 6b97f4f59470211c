package app.sound2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import app.license.ui.LicenseShopTest;
import app.map4.MapMenuTest;
import app.property.PropertyScreenTest;
import app.sound.NotificationSound;
import app.ui.ChoiceItem;
import app.ui.ListScreen;
import app.ui2.DisplayController2;
import app.ui2.FileBrowser;
import core.base.util.MenuEntry;
import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartApp;
import shared.onyx.microedition.lcdui.ActionWidget;

@RunWith(MidletTestRunner.class)
public class SoundSettingsViewTest {

	/** On the sound page, a sound's edit view switches its vibration and takes a sound file from the sounds folder. */
	@Test
	public void aSoundsVibrationAndFileAreChosenOnTheSoundPage() throws Exception {
		NavBrowser app = StartApp.start();
		// The sounds folder URL becomes a path by replacing "file:" and its slashes with one
		// slash.
		File sounds = new File(AppContext.getApp().resolveName("sounds").replaceFirst("^file:/+", "/"));
		sounds.mkdirs();
		// An empty file is enough to be listed in the chooser.
		new File(sounds, "bell.mp3").createNewFile();
		// The sound page is the row with descriptor LAUNCH, and it is itself the latest dialog.
		SoundSettingsView page = (SoundSettingsView) PropertyScreenTest.openPage(app, MenuEntry.LAUNCH);
		assertTrue(page == ShadowDialog.getLatestDialog());
		ChoiceItem first = (ChoiceItem) page.getItem2(0);
		NotificationSound sound = SoundManager.instance.getConfigs()[0];
		// The first row's last child opens the edit view of sound 0.
		page.onCommand(first.getChildren().lastElement(), first);
		SoundEditView edit = (SoundEditView) MapMenuTest.field(page, "editView");

		ChoiceItem vibrate = (ChoiceItem) MapMenuTest.field(edit, "muteItem");
		boolean was = sound.vibrate;
		// Flips the current state, so the test holds whichever way the setting started.
		vibrate.setSelected(0, !was);
		edit.onScreenChanged(vibrate);
		// A fresh SoundManager reads storage, so the change must be saved on the screen change
		// alone.
		assertEquals(!was, new SoundManager().getConfigs()[0].vibrate);

		// The file action is the widget of class SoundEditView$1.
		for (int i = 0; i < edit.itemCount(); i++)
			if (edit.getItem2(i).getClass().getName().equals(SoundEditView.class.getName() + "$1"))
				((ActionWidget) edit.getItem2(i)).onCommand(ListScreen.SELECT_COMMAND, null);
		FileBrowser chooser = (FileBrowser) MapMenuTest.field(edit, "fileChooser");
		// The chooser builds its list later. The test waits until the list exists and is the
		// active screen.
		MapMenuTest.waitFor(() -> MapMenuTest.field(chooser, "list") != null
				&& DisplayController2.getScreen().getActiveScreen() == MapMenuTest.field(chooser, "list"));
		ListScreen files = (ListScreen) MapMenuTest.field(chooser, "list");
		// Stays -1 if bell.mp3 is not listed.
		int bell = -1;
		for (int i = 0; i < files.size(); i++)
			if ("bell.mp3".equals(files.getLabel(i)))
				bell = i;
		LicenseShopTest.tapRow(files, bell);
		// The choice is saved asynchronously, so the test waits until storage holds the new file.
		MapMenuTest.waitFor(() -> String.valueOf(new SoundManager().getConfigs()[0].soundFile).endsWith("/bell.mp3"));
		// After the choice, the chooser returns to the edit view.
		assertTrue(DisplayController2.getScreen().getActiveScreen() == edit);
	}

	/** A sound recorded in a sound's edit view (through the recording service) is written and becomes the sound's file. */
	@Test
	public void aSoundRecordedOnTheSoundPageBecomesItsFile() throws Exception {
		NavBrowser app = StartApp.start();
		SoundSettingsView page = (SoundSettingsView) PropertyScreenTest.openPage(app, MenuEntry.LAUNCH);
		ChoiceItem first = (ChoiceItem) page.getItem2(0);
		page.onCommand(first.getChildren().lastElement(), first);
		SoundEditView edit = (SoundEditView) MapMenuTest.field(page, "editView");
		// Record, then Start and Stop on the recorder
		for (int i = 0; i < edit.itemCount(); i++)
			if (edit.getItem2(i).getClass().getName().equals(SoundEditView.class.getName() + "$2"))
				((ActionWidget) edit.getItem2(i)).onCommand(ListScreen.SELECT_COMMAND, null);
		SoundRecordView recorder = (SoundRecordView) MapMenuTest.field(edit, "recordView");
		ActionWidget toggle = (ActionWidget) MapMenuTest.field(recorder, "toggleCommand");
		toggle.onCommand(ListScreen.SELECT_COMMAND, null);
		// Gives the recorder time to write data between Start and Stop.
		Thread.sleep(200);
		toggle.onCommand(ListScreen.SELECT_COMMAND, null);
		// The stop is handled on the main looper, which sets the new file.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		String file = SoundManager.instance.getConfigs()[0].soundFile;
		assertTrue(file, file.endsWith(".amr"));
		File recorded = new File(file.replaceFirst("^file:/+", "/"));
		assertTrue(recorded.isFile());
		// An AMR file starts with the "#!AMR" header.
		assertEquals("#!AMR", new String(java.nio.file.Files.readAllBytes(recorded.toPath()), "US-ASCII").substring(0, 5));
	}
}
