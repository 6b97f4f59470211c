package app.map4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.menu.KeyValuePair;
import app.menu.Level;
import app.menu.MenuLookup;
import app.menu2.MenuList;
import app.menu2.MenuController;
import app.ui.ListScreen;
import app.util.MenuItem2;
import app.util.Session;
import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class MapMenuTest {

	/**
	 * Reads a field by name from the object's class or the nearest superclass declaring it; a name
	 * no class declares runs type to null and throws NullPointerException.
	 */
	public static Object field(Object owner, String name) throws Exception {
		Class<?> type = owner.getClass();
		while (!java.util.Arrays.stream(type.getDeclaredFields()).anyMatch(d -> d.getName().equals(name)))
			type = type.getSuperclass();
		Field f = type.getDeclaredField(name);
		// Needed for non-public fields.
		f.setAccessible(true);
		return f.get(owner);
	}

	static String name(MapView view) {
		// Null when no map is open or it has no descriptor, so callers compare with a null-safe
		// equals.
		return view.map == null || view.map.getDescriptor() == null ? null : view.map.getDescriptor().getDisplayNickname(false);
	}

	/**
	 * Two map info files in the maps folder, alpha/alpha.info and beta/beta.info (each map in a
	 * folder of its own, as the app stores maps, which keeps its tile cache out of the map list),
	 * whose tiles the stand-in server has not.
	 */
	public static File writeMaps() throws Exception {
		File maps = new File(AppContext.getApp().resolveName("maps").replaceFirst("^file:/+", "/"));
		for (String name : new String[] { "alpha", "beta" }) {
			new File(maps, name).mkdirs();
			// written beside and moved in whole: the app may list the folder meanwhile
			File written = new File(maps.getParentFile(), name + ".info");
			try (FileWriter w = new FileWriter(written)) {
				w.write("name=" + name + "\nminzoom=5\nmaxzoom=7\nurl=" + StartApp.server.getUrl() + "/tiles/@Z/@X/@Y.png\n");
			}
			// ATOMIC_MOVE needs source and target on one file system, hence the written file sits
			// in the maps folder's parent.
			java.nio.file.Files.move(written.toPath(), new File(maps, name + "/" + name + ".info").toPath(), java.nio.file.StandardCopyOption.ATOMIC_MOVE);
		}
		return maps;
	}

	/** Taps the row of a menu tab (MENU, SPEICHERN, TRACK, ...) that runs the given item. */
	public static void tapMenuRow(MapView view, MenuItem2 item) throws Exception {
		Field f = MenuController.class.getDeclaredField("itemViews");
		f.setAccessible(true);
		// The gesture layer's itemViews: one list per tab, searched for the row whose definition
		// comes from the item.
		for (Object tab : ((java.util.Map<?, ?>) f.get(view.gestureLayer)).values())
			for (int i = 0; i < ((MenuList) tab).size(); i++)
				if (((MenuList.ListEntry) ((MenuList) tab).getItem(i).data).getDefinition().getSource() == item) {
					((MenuList) tab).setSelected(i, true);
					((MenuList) tab).onItemAction(ListScreen.SELECT_COMMAND, (MenuList) tab);
					return;
				}
		// Reached only when no tab has a row for the item.
		throw new AssertionError("no row for " + item);
	}

	/** Taps the MENU tab's show-map row and waits for the map menu. */
	public static MapMenu openMapMenu(MapView view) throws Exception {
		tapMenuRow(view, MenuItem2.mapItem);
		Object layer = null;
		// Up to 200 tries of 50 ms, 10 s; if the layer never becomes a MapMenu, the cast gives
		// null and isShown throws.
		for (int i = 0; i < 200 && !(layer instanceof MapMenu); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			layer = field(view, "activeLayer");
		}
		assertTrue(((MapMenu) layer).isShown());
		return (MapMenu) layer;
	}

	@Test
	public void theMenuTabsShowMapRowOpensTheMapMenuWithTheMapsOfTheMapsFolder() throws Exception {
		NavBrowser app = StartApp.start();
		// beside the maps, a file left by an interrupted download
		try (FileWriter w = new FileWriter(new File(writeMaps(), "gamma.pk.temp"))) {
			// Not a map info file; the listing below must still show alpha and beta.
			w.write("PK");
		}
		MapView view = (MapView) app.getMapControl();
		Object layer = openMapMenu(view);
		// the Maps tab lists the maps of the maps folder
		MapListScreen list = (MapListScreen) field(layer, "mapPanel");
		ExpandableListView rows = (ExpandableListView) list.getContentView();
		// the maps are listed in the background
		waitFor(() -> rows.getExpandableListAdapter() != null && rows.getExpandableListAdapter().getGroupCount() > 1);
		ExpandableListAdapter groups = rows.getExpandableListAdapter();
		StringBuilder names = new StringBuilder();
		int group = -1;
		for (int g = 0; g < groups.getGroupCount(); g++) {
			names.append(groups.getGroup(g)).append(';');
			if ("beta".equals(groups.getGroup(g).toString()))
				group = g;
		}
		// The collected names become the failure message.
		assertTrue(names.toString(), names.indexOf("alpha;") >= 0 && group >= 0);
		// a tap on the name of a map, right of its icon, opens it
		View betaRow = groups.getGroupView(group, false, null, rows);
		// A row 400 px wide and 60 high, so x of 150 or 350 and y of 30 lie inside it.
		betaRow.layout(0, 0, 400, 60);
		// A cancelled touch hands the list the tap's x without starting a gesture; the click then
		// counts as a tap there.
		rows.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 150, 30, 0));
		rows.performItemClick(betaRow, group, groups.getGroupId(group));
		// Up to 100 tries of 50 ms for the map to open.
		for (int i = 0; i < 100 && !"beta".equals(name(view)); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("beta", name(view));
		// the next start opens it again
		assertEquals("beta", name((MapView) StartApp.start().getMapControl()));
	}

	/**
	 * On the first start the app folder is made after the storages were scanned; a map copied into
	 * its maps folder then is listed when the map list opens again.
	 */
	@Test
	public void aMapCopiedIntoTheMapsFolderOfTheFirstStartIsListedWhenTheMapListOpensAgain() throws Exception {
		MapView view = (MapView) StartApp.start().getMapControl();
		MapListScreen list = (MapListScreen) field(openMapMenu(view), "mapPanel");
		// The first listing must end before the maps are written, so only the reopened list can
		// show them.
		waitFor(() -> !(Boolean) field(list, "loading"));
		writeMaps();
		// the map list's back, then the show-map row again
		list.onItemAction(((MapStyles) field(list, "commands")).defaultStyle, list);
		waitFor(() -> field(view, "activeLayer") == null);
		tapMenuRow(view, MenuItem2.mapItem);
		ExpandableListView rows = (ExpandableListView) list.getContentView();
		waitFor(() -> rows.getExpandableListAdapter().getGroupCount() > 1 && "alpha".equals(rows.getExpandableListAdapter().getGroup(1).toString()));
	}

	/** A map file with a bad value beside good maps is reported once; the good maps are listed and a refresh works again. */
	@Test
	public void aBadMapFileIsReportedOnceAndTheGoodMapsAreListedAndRefreshed() throws Exception {
		NavBrowser app = StartApp.start();
		File bad = new File(writeMaps(), "falsch/falsch.info");
		bad.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(bad)) {
			w.write("name=falsch\nminzoom=abc\nmaxzoom=7\n");
		}
		MapListScreen list = (MapListScreen) field(openMapMenu((MapView) app.getMapControl()), "mapPanel");
		ExpandableListView rows = (ExpandableListView) list.getContentView();
		// Listed: loading has ended and beta is the third group, after alpha.
		java.util.concurrent.Callable<Boolean> listed = () -> !(Boolean) field(list, "loading") && rows.getExpandableListAdapter() != null
				&& rows.getExpandableListAdapter().getGroupCount() > 2 && "beta".equals(rows.getExpandableListAdapter().getGroup(2).toString());
		waitFor(listed);
		// One warning for the bad file per load of the list.
		assertEquals(1, warnings());
		// the refresh loads the list again
		list.onItemAction(((MapStyles) field(list, "commands")).smallStyle, list);
		// Checked before any wait: the refresh starts a new load at once.
		assertTrue((Boolean) field(list, "loading"));
		waitFor(listed);
		// The second load reports the bad file again, once.
		assertEquals(2, warnings());
	}

	static long warnings() {
		// Counts every alert shown so far whose message quotes "minzoom".
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& String.valueOf(org.robolectric.Shadows.shadowOf((AlertDialog) d).getMessage()).contains("\"minzoom\"")).count();
	}

	/** A tap on the right of a map's row, where its row menu opens. */
	static void rowMenu(MapListScreen list, String map) throws Exception {
		tapRow(list, map, 350);
	}

	/** A tap on a map's row, at x: on its name (150) it opens the map, on its right (350) its row menu. */
	public static void tapRow(MapListScreen list, String map, int x) throws Exception {
		ExpandableListView rows = (ExpandableListView) list.getContentView();
		// the maps are listed in the background
		for (int i = 0; i < 300 && (rows.getExpandableListAdapter() == null || rows.getExpandableListAdapter().getGroupCount() == 0); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		ExpandableListAdapter groups = rows.getExpandableListAdapter();
		int group = 0;
		// The map must be listed; the group index has no bound.
		while (!map.equals(groups.getGroup(group).toString()))
			group++;
		View row = groups.getGroupView(group, false, null, rows);
		row.layout(0, 0, 400, 60);
		rows.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, x, 30, 0));
		rows.performItemClick(row, group, groups.getGroupId(group));
	}

	public static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Up to 100 tries of 50 ms, 5 s, running the main looper between them; done is called
		// again for the assertion, so a callable with effects runs once more.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.call());
	}

	/** A tap on the shown dialog's OK. */
	public static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the click posted to the main looper.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aMapRowsQuickCommandOpensItAndItsDeleteRemovesIt() throws Exception {
		NavBrowser app = StartApp.start();
		File maps = writeMaps();
		MapView view = (MapView) app.getMapControl();
		MapListScreen list = (MapListScreen) field(openMapMenu(view), "mapPanel");
		MapStyles styles = (MapStyles) field(list, "commands");

		// as quick command: open map 1, then that command opens the map
		rowMenu(list, "alpha");
		list.onItemAction(styles.layerStyle, list);
		// Confirms the quick-command dialog.
		ok();
		Session openMap1 = MenuLookup.findItemByHelp(app.getTrackStorage(), MenuItem2.openMap1Item);
		// The shortcut the quick command registers, at MEDIUM level.
		assertEquals(Level.MEDIUM, openMap1.getConnection());
		openMap1.invoke(new KeyValuePair(app, null), openMap1);
		waitFor(() -> "alpha".equals(name(view)));

		// delete: the map's file goes
		rowMenu(list, "beta");
		list.onItemAction(styles.offlineStyle, list);
		// The delete asks first, in a FetchListTask dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof FetchListTask);
		ok();
		waitFor(() -> !new File(maps, "beta/beta.info").exists());
	}
}
