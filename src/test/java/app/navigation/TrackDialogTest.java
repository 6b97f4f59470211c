package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.midlet.MidletTestRunner;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.map4.MapMenuTest;
import app.map4.MapTileTest;
import app.map4.MapView;
import app.profile.ActivityType;
import app.screens.TrackListView;
import app.screens.TrackPickerForm;
import app.track.QueryOptionsFactory;
import app.track.Track;
import app.ui.ListScreen;
import app.ui.MessageDialog;
import app.ui2.DisplayController2;
import app.util.MenuItem2;
import app.util.Session;
import fendelor.apps.common.MapItemOverlay;
import fendelor.apps.navBrowser.NavBrowser;
import shared.onyx.lang.StringTable;

@RunWith(MidletTestRunner.class)
public class TrackDialogTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The TRACK tab's edit row with no track on the map: the track open screen's list. */
	public static ListScreen openScreen() throws Exception {
		MapMenuTest.tapMenuRow((MapView) NavBrowser.instance.getMapControl(), MenuItem2.editTrackItem);
		MapMenuTest.waitFor(() -> DisplayController2.getScreen().getActiveScreen() instanceof ListScreen);
		return (ListScreen) DisplayController2.getScreen().getActiveScreen();
	}

	/** On the open screen, the track file's menu, as its row's button opens it, and one of its actions. */
	private static void runAction(String file, MenuItem2 action) throws Exception {
		ListScreen files = openScreen();
		java.lang.reflect.Field selected = ListScreen.class.getDeclaredField("selectedIndex");
		selected.setAccessible(true);
		selected.set(files, rowOf(files, file));
		runAction(() -> {
			((app.ui.ActionListener) MapMenuTest.field(files, "listener")).onItemAction(TrackManagementDialog.openTrackMenuCommand, files);
			return null;
		}, action);
	}

	/** The track menu that the tap opens, and one of its actions. */
	public static void runAction(java.util.concurrent.Callable<?> tap, MenuItem2 action) throws Exception {
		java.lang.reflect.Field shown = app.track.action.TrackActions.class.getDeclaredField("currentAction");
		shown.setAccessible(true);
		shown.set(null, null);
		tap.call();
		MapMenuTest.waitFor(() -> shown.get(null) != null);
		MapItemOverlay menu = (MapItemOverlay) shown.get(null);
		java.util.Map<?, ?> items = (java.util.Map<?, ?>) MapMenuTest.field(menu, "itemMap");
		for (java.util.Map.Entry<?, ?> item : items.entrySet())
			if (((Session) item.getValue()).getPreferences() == action)
				menu.setSelected((Integer) item.getKey(), true);
		menu.onItemAction(ListScreen.SELECT_COMMAND, menu);
	}

	public static int rowOf(ListScreen files, String name) {
		int row = 0;
		while (!name.equals(files.getLabel(row)))
			row++;
		return row;
	}

	/**
	 * On the track open screen, a track file's menu exports the track as a GPX beside it, sets its
	 * activity, shows it on the map, merges another into it and shares a track's file.
	 */
	@Test
	public void aTrackFilesMenuOnTheOpenScreenExportsSetsActivityShowsAndMerges() throws Exception {
		MapTileTest.openOnScreen(tmp.getRoot());
		File dir = new File(TrackDirectory.getTracksPath().replaceFirst("^file:/+", "/"));
		dir.mkdirs();
		writeTrack(dir, "walk", 47.0);
		writeTrack(dir, "hill", 47.1);

		// the open screen lists it by its name; its menu exports it as GPX
		runAction("walk.trk", MenuItem2.openTrackC);
		MapMenuTest.waitFor(() -> dir.listFiles((d, name) -> name.endsWith(".gpx")).length == 1);
		File exported = dir.listFiles((d, name) -> name.endsWith(".gpx"))[0];
		assertTrue(exported.getName().startsWith("walk#"));
		MapMenuTest.waitFor(() -> new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8).contains("47.01"));

		// set activity: the activity picked is written into the track's file
		runAction("walk.trk", MenuItem2.openTrackListItem);
		MapMenuTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TrackPickerForm);
		TrackPickerForm picker = (TrackPickerForm) ShadowDialog.getLatestDialog();
		ActivityType picked = ActivityType.values(false)[1];
		((TrackListView) MapMenuTest.field(picker, "listView")).select(picked);
		picker.onItemAction(DisplayController2.bodyStyle, picker);
		MapMenuTest.waitFor(() -> {
			File[] trk = dir.listFiles((d, name) -> name.startsWith("walk#") && name.endsWith(".trk"));
			try {
				return trk.length == 1 && Track.open(QueryOptionsFactory.getInstance().create(true, false),
						"file://" + trk[0].getAbsolutePath()).getActivityType() == picked;
			} catch (IllegalArgumentException renamedMeanwhile) {
				return false;
			}
		});

		// add to display: the track is shown on the map
		runAction("walk.trk", MenuItem2.openTrackD);
		MapMenuTest.waitFor(() -> NavBrowser.instance.getTrack().getCurrentTrack() != null);
		assertEquals("walk", NavBrowser.instance.getTrack().getCurrentTrack().getShortName());

		// merge: the track shown takes the other's points
		Track shown = NavBrowser.instance.getTrack().getCurrentTrack();
		runAction("hill.trk", MenuItem2.openTrackB);
		MapMenuTest.waitFor(() -> NavBrowser.instance.getTrack().getCurrentTrack() != shown);
		Track merged = NavBrowser.instance.getTrack().getCurrentTrack();
		assertEquals("walk_hill", merged.getShortName());
		// the two points of each
		assertEquals(4, merged.getPointCount());

		// share: the send chooser gets the track's file
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		runAction("hill.trk", MenuItem2.nmsSendItem);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String shared = ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment();
		assertTrue(shared, shared.startsWith("hill#") && shared.endsWith(".trk"));
	}

	/** A .trk of two points from the latitude north, written as the app writes tracks. */
	public static void writeTrack(File dir, String name, double latitude) throws Exception {
		File gpx = new File(dir, name + ".gpx");
		Files.write(gpx.toPath(), ("<?xml version=\"1.0\"?><gpx><trk><trkseg><trkpt lat=\"" + latitude + "\" lon=\"11.0\"/>"
				+ "<trkpt lat=\"" + (latitude + 0.01) + "\" lon=\"11.0\"/></trkseg></trk></gpx>").getBytes(StandardCharsets.UTF_8));
		Track track = Track.open(QueryOptionsFactory.getInstance().create(false, true), "file://" + gpx.getAbsolutePath());
		track.setName("file://" + new File(dir, name + ".trk").getAbsolutePath());
		track.save(4);
		gpx.delete();
		// the file's name carries the track's statistics after a '#'
		MapMenuTest.waitFor(() -> dir.list((d, file) -> file.startsWith(name + "#") && file.endsWith(".trk")).length == 1);
	}

	/** The file menu's delete on the track open screen removes the track's file. */
	@Test
	public void aDeleteOnTheOpenScreenRemovesTheFile() throws Exception {
		MapTileTest.openOnScreen(tmp.getRoot());
		File dir = new File(TrackDirectory.getTracksPath().replaceFirst("^file:/+", "/"));
		dir.mkdirs();
		File gpx = new File(dir, "old.gpx");
		Files.write(gpx.toPath(), "<gpx/>".getBytes(StandardCharsets.UTF_8));
		ListScreen files = openScreen();
		java.lang.reflect.Field selected = ListScreen.class.getDeclaredField("selectedIndex");
		selected.setAccessible(true);
		selected.set(files, rowOf(files, "old.gpx"));
		java.lang.reflect.Field delete = app.ui2.FileBrowser.class.getDeclaredField("cmdInfo");
		delete.setAccessible(true);
		((app.ui.ActionListener) MapMenuTest.field(files, "listener")).onItemAction((app.ui.ActionLabel) delete.get(null), files);
		MapMenuTest.ok();
		MapMenuTest.waitFor(() -> !gpx.exists());
	}

	/** A malformed GPX picked on the track open screen opens no track; an export as GPX that
	 * cannot write is reported. */
	@Test
	public void aMalformedGpxPickedOnTheOpenScreenOpensNoTrack() throws Exception {
		MapTileTest.openOnScreen(tmp.getRoot());
		File dir = new File(TrackDirectory.getTracksPath().replaceFirst("^file:/+", "/"));
		dir.mkdirs();
		// a folder stands where the GPX would go
		writeTrack(dir, "walk", 47.0);
		String trk = dir.list((d, name) -> name.endsWith(".trk"))[0];
		new File(dir, trk.replace(".trk", ".gpx") + "/x").mkdirs();
		runAction("walk.trk", MenuItem2.openTrackC);
		MapMenuTest.waitFor(() -> DisplayController2.getScreen().getActiveScreen() instanceof MessageDialog);
		assertTrue(((String) MapMenuTest.field(DisplayController2.getScreen().getActiveScreen(), "message")).contains(StringTable.saveTrackAsGpx));
		Files.write(new File(dir, "broken.gpx").toPath(), "<?xml version=\"1.0\"?><gpx><trk><trkseg><trkpt lat=\"47.0\" lo".getBytes(StandardCharsets.UTF_8));
		ListScreen files = openScreen();
		app.license.ui.LicenseShopTest.tapRow(files, rowOf(files, "broken.gpx"));
		// the error is shown, and the map has no track
		MapMenuTest.waitFor(() -> DisplayController2.getScreen().getActiveScreen() instanceof MessageDialog);
		assertTrue(((String) MapMenuTest.field(DisplayController2.getScreen().getActiveScreen(), "message")).contains(StringTable.errOpenTrack));
		assertNull(NavBrowser.instance.getTrack().getCurrentTrack());
	}
}
