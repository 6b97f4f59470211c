package app.navigation;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import app.map4.MapMenuTest;
import app.map4.MapTileTest;
import app.map4.MapView;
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

	public static int rowOf(ListScreen files, String name) {
		int row = 0;
		while (!name.equals(files.getLabel(row)))
			row++;
		return row;
	}

	/** On the track open screen, a track file's menu exports the track as a GPX beside it. */
	@Test
	public void aTrackFilesMenuOnTheOpenScreenExportsItAsGpx() throws Exception {
		MapTileTest.openOnScreen(tmp.getRoot());
		File dir = new File(TrackDirectory.getTracksPath().replaceFirst("^file:/+", "/"));
		dir.mkdirs();
		File gpx = new File(dir, "walk.gpx");
		Files.write(gpx.toPath(), ("<?xml version=\"1.0\"?><gpx><trk><trkseg><trkpt lat=\"47.0\" lon=\"11.0\"/>"
				+ "<trkpt lat=\"47.01\" lon=\"11.0\"/></trkseg></trk></gpx>").getBytes(StandardCharsets.UTF_8));
		Track track = Track.open(QueryOptionsFactory.getInstance().create(false, true), "file://" + gpx.getAbsolutePath());
		track.setName("file://" + new File(dir, "walk.trk").getAbsolutePath());
		track.save(4);
		gpx.delete();
		// the file's name carries the track's statistics after a '#'
		MapMenuTest.waitFor(() -> dir.list((d, name) -> name.startsWith("walk#") && name.endsWith(".trk")).length == 1);

		// the open screen lists it by its name
		ListScreen files = openScreen();
		int row = rowOf(files, "walk.trk");
		// the row's menu, as its button opens it
		java.lang.reflect.Field selected = ListScreen.class.getDeclaredField("selectedIndex");
		selected.setAccessible(true);
		selected.set(files, row);
		((app.ui.ActionListener) MapMenuTest.field(files, "listener")).onItemAction(TrackManagementDialog.openTrackMenuCommand, files);
		java.lang.reflect.Field shown = app.track.action.TrackActions.class.getDeclaredField("currentAction");
		shown.setAccessible(true);
		MapMenuTest.waitFor(() -> shown.get(null) != null);
		// the track's menu: export as GPX
		MapItemOverlay menu = (MapItemOverlay) shown.get(null);
		java.util.Map<?, ?> items = (java.util.Map<?, ?>) MapMenuTest.field(menu, "itemMap");
		for (java.util.Map.Entry<?, ?> item : items.entrySet())
			if (((Session) item.getValue()).getPreferences() == MenuItem2.openTrackC)
				menu.setSelected((Integer) item.getKey(), true);
		menu.onItemAction(ListScreen.SELECT_COMMAND, menu);
		MapMenuTest.waitFor(() -> dir.listFiles((d, name) -> name.endsWith(".gpx")).length == 1);
		File exported = dir.listFiles((d, name) -> name.endsWith(".gpx"))[0];
		MapMenuTest.waitFor(() -> new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8).contains("47.01"));
	}

	/** A malformed GPX picked on the track open screen opens no track. */
	@Test
	public void aMalformedGpxPickedOnTheOpenScreenOpensNoTrack() throws Exception {
		MapTileTest.openOnScreen(tmp.getRoot());
		File dir = new File(TrackDirectory.getTracksPath().replaceFirst("^file:/+", "/"));
		dir.mkdirs();
		Files.write(new File(dir, "broken.gpx").toPath(), "<?xml version=\"1.0\"?><gpx><trk><trkseg><trkpt lat=\"47.0\" lo".getBytes(StandardCharsets.UTF_8));
		ListScreen files = openScreen();
		app.license.ui.LicenseShopTest.tapRow(files, rowOf(files, "broken.gpx"));
		// the error is shown, and the map has no track
		MapMenuTest.waitFor(() -> DisplayController2.getScreen().getActiveScreen() instanceof MessageDialog);
		assertTrue(((String) MapMenuTest.field(DisplayController2.getScreen().getActiveScreen(), "message")).contains(StringTable.errOpenTrack));
		assertNull(NavBrowser.instance.getTrack().getCurrentTrack());
	}
}
