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
import app.ui.ListScreen;
import app.ui.TextInputItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class FileBrowserTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A file chooser for sounds, built as the sound settings build theirs. */
	private static FileBrowser soundChooser(File dir) {
		return new FileBrowser("Sounds", "file://" + dir.getAbsolutePath() + "/", 31, new String[] { "mp3", "wav", "amr" }) {
			public void onDirSelected(String urlString) {
			}

			public void onExit() {
			}

			public void onCustomCommand(ActionLabel c, String fileName) {
			}
		};
	}

	/** The sound file chooser, as the sound settings build it, lists the folder and the sounds in it. */
	@Test
	public void theSoundChooserListsTheFolderAndItsSounds() throws Exception {
		StartApp.start();
		File dir = tmp.newFolder("sounds");
		new File(dir, "a.mp3").createNewFile();
		new File(dir, "b.wav").createNewFile();
		new File(dir, "c.txt").createNewFile();
		new File(dir, "sub").mkdir();
		FileBrowser chooser = soundChooser(dir);
		chooser.reload();
		MapMenuTest.waitFor(() -> chooser.list != null && DisplayController2.getScreen().getActiveScreen() == chooser.list);
		java.util.Set<String> rows = new java.util.TreeSet<String>();
		for (int i = 0; i < chooser.list.size(); i++)
			rows.add(chooser.list.getLabel(i));
		// the way up, the sub folder and the sounds; no other file
		assertEquals("[.., a.mp3, b.wav, sub]", rows.toString());
	}

	/** Runs one of the browser's commands on the row with the name, as the row's menu does. */
	private static void command(FileBrowser browser, String row, String command) throws Exception {
		if (row != null) {
			MapMenuTest.waitFor(() -> rows(browser).contains(row));
			java.lang.reflect.Field selected = ListScreen.class.getDeclaredField("selectedIndex");
			selected.setAccessible(true);
			selected.set(browser.list, rows(browser).indexOf(row));
		}
		java.lang.reflect.Field cmd = FileBrowser.class.getDeclaredField(command);
		cmd.setAccessible(true);
		browser.onItemAction((ActionLabel) cmd.get(null), browser.list);
	}

	private static java.util.List<String> rows(FileBrowser browser) {
		java.util.List<String> rows = new java.util.ArrayList<String>();
		try {
			for (int i = 0; browser.list != null && i < browser.list.size(); i++)
				rows.add(browser.list.getLabel(i));
		} catch (IndexOutOfBoundsException refilled) {
			// the list is filled anew in the background
		}
		return rows;
	}

	/** A name typed into the shown input and OK. */
	private static void enter(String text) throws Exception {
		MapMenuTest.waitFor(() -> DisplayController2.getScreen().getActiveScreen() instanceof MenuScreen);
		MenuScreen input = (MenuScreen) DisplayController2.getScreen().getActiveScreen();
		((TextInputItem) MapMenuTest.field(input, "titleBar")).setText(text);
		input.onItemAction(MenuScreen.defaultStyle, input);
	}

	/** The shown question's confirming button. */
	private static void confirm() {
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** New folder, rename, copy and paste into a folder, cut and paste, and delete, each from the browser's commands. */
	@Test
	public void theBrowsersCommandsMakeRenameCopyAndDeleteFiles() throws Exception {
		StartApp.start();
		File dir = tmp.newFolder("sounds");
		new File(dir, "a.mp3").createNewFile();
		new File(dir, "sub").mkdir();
		FileBrowser chooser = soundChooser(dir);
		chooser.reload();
		command(chooser, null, "cmdNewFolder");
		enter("tracks2");
		MapMenuTest.waitFor(() -> new File(dir, "tracks2").isDirectory());

		command(chooser, "a.mp3", "cmdRename");
		enter("c");
		MapMenuTest.waitFor(() -> new File(dir, "c.mp3").isFile() && !new File(dir, "a.mp3").exists());

		command(chooser, "c.mp3", "cmdNextOrder");
		command(chooser, "sub", "cmdPaste");
		confirm();
		MapMenuTest.waitFor(() -> new File(dir, "sub/c.mp3").isFile() && new File(dir, "c.mp3").isFile());

		// cut and paste moves it
		command(chooser, "c.mp3", "cmdMove");
		command(chooser, "tracks2", "cmdPaste");
		confirm();
		MapMenuTest.waitFor(() -> new File(dir, "tracks2/c.mp3").isFile() && !new File(dir, "c.mp3").exists());

		// delete: the folder, with the file in it
		command(chooser, "tracks2", "cmdInfo");
		confirm();
		MapMenuTest.waitFor(() -> !new File(dir, "tracks2").exists());
	}

	/** A file pasted into a folder that already holds one of that name is overwritten only once the question is confirmed. */
	@Test
	public void pastingOverAnExistingFileAsksBeforeOverwritingIt() throws Exception {
		StartApp.start();
		File dir = tmp.newFolder("sounds");
		java.nio.file.Files.write(new File(dir, "a.mp3").toPath(), "new".getBytes());
		new File(dir, "sub").mkdir();
		File old = new File(dir, "sub/a.mp3");
		java.nio.file.Files.write(old.toPath(), "old".getBytes());
		FileBrowser chooser = soundChooser(dir);
		chooser.reload();
		command(chooser, "a.mp3", "cmdNextOrder");
		command(chooser, "sub", "cmdPaste");
		MapMenuTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& shared.onyx.lang.StringTable.question.equals(String.valueOf(org.robolectric.Shadows.shadowOf(ShadowDialog.getLatestDialog()).getTitle())));
		assertEquals("old", new String(java.nio.file.Files.readAllBytes(old.toPath())));
		confirm();
		MapMenuTest.waitFor(() -> "new".equals(new String(java.nio.file.Files.readAllBytes(old.toPath()))));
	}

	/** The sort command orders the files by name, a before b, and the direction command then lists b before a. */
	@Test
	public void sortingByNameListsAFirstAndTheOtherDirectionListsBFirst() throws Exception {
		StartApp.start();
		File dir = tmp.newFolder("sounds");
		new File(dir, "a.mp3").createNewFile();
		new File(dir, "b.mp3").createNewFile();
		// the browser's default order: by date, ascending
		app.core.PropertyManager.getInstance().putValue("FileDialog.OrderBy", "#OrderByDate;0");
		FileBrowser chooser = soundChooser(dir);
		chooser.reload();
		MapMenuTest.waitFor(() -> rows(chooser).size() == 3);
		java.lang.reflect.Field byName = FileBrowser.class.getDeclaredField("orderCommand");
		byName.setAccessible(true);
		chooser.onItemAction((ActionLabel) byName.get(chooser), chooser.list);
		MapMenuTest.waitFor(() -> rows(chooser).equals(java.util.Arrays.asList("..", "a.mp3", "b.mp3")));
		java.lang.reflect.Field direction = FileBrowser.class.getDeclaredField("ascendingCommand");
		direction.setAccessible(true);
		chooser.onItemAction((ActionLabel) direction.get(chooser), chooser.list);
		MapMenuTest.waitFor(() -> rows(chooser).equals(java.util.Arrays.asList("..", "b.mp3", "a.mp3")));
	}
}
