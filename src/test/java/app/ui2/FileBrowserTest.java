package app.ui2;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import app.map4.MapMenuTest;
import app.ui.ActionLabel;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class FileBrowserTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The sound file chooser, as the sound settings build it, lists the folder and the sounds in it. */
	@Test
	public void theSoundChooserListsTheFolderAndItsSounds() throws Exception {
		StartApp.start();
		File dir = tmp.newFolder("sounds");
		new File(dir, "a.mp3").createNewFile();
		new File(dir, "b.wav").createNewFile();
		new File(dir, "c.txt").createNewFile();
		new File(dir, "sub").mkdir();
		FileBrowser chooser = new FileBrowser("Sounds", "file://" + dir.getAbsolutePath() + "/", 31, new String[] { "mp3", "wav", "amr" }) {
			public void onDirSelected(String urlString) {
			}

			public void onExit() {
			}

			public void onCustomCommand(ActionLabel c, String fileName) {
			}
		};
		chooser.reload();
		MapMenuTest.waitFor(() -> chooser.list != null && DisplayController2.getScreen().getActiveScreen() == chooser.list);
		java.util.Set<String> rows = new java.util.TreeSet<String>();
		for (int i = 0; i < chooser.list.size(); i++)
			rows.add(chooser.list.getLabel(i));
		// the way up, the sub folder and the sounds; no other file
		assertEquals("[.., a.mp3, b.wav, sub]", rows.toString());
	}
}
