/*
 * Plugin that adds a tour search entry to the host's pin icon and opens a tour search screen from
 * it. start stores the host and a new instance in static fields, registers the entry, and
 * registers the instance with NavigationHelper under the value 2. onEvent later reacts to that
 * value by showing the last results when there are any. resumeSearch does nothing until start has
 * set the instance; it then shows the screen when MapDownloader reports online and otherwise
 * passes a search screen to MapDownloader.startDownload.
 */
package app.tour.search;

import app.license2.TreeNode;
import app.menu2.ItemDef;
import app.menu2.ItemListener;
import app.plugin.Plugin;
import app.ui.nav.NavigationHelper;
import app.ui2.DisplayController2;
import app.util.MenuItem2;

import shared.onyx.microedition.lcdui.ItemWidget;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.DeviceInfo;
import app.map4.MapDownloader;
import app.map4.OptionsScreen;
import app.poi2.PoiManager;
import app.search.TourSearchManager;

/**
 * Searches tracks on a server.
 *
 */
public class TrackSearch implements ItemListener, Plugin {

	static AppHost app;
	static TrackSearch instance;

	static {
		int limit = DeviceInfo.getInstance().limit;
	}

	public ItemWidget screen;

	public static void showSearchScreen() {
		// The screen is built with mode 1 when network access is allowed and with 2 otherwise.
		if (AppContext.isNetAllowed()) {
			DisplayController2.getScreen().setCurrent(
					new TourSearchScreen(1));
		} else {
			DisplayController2.getScreen().setCurrent(
					new TourSearchScreen(2));
		}
	}

	public static void resumeSearch() {
		if (instance == null) {
			return;
		}

		if (MapDownloader.isOnline()) {
			showSearchScreen();
		} else {
			MapDownloader.startDownload(new TourSearchScreen(1), null);
		}
	} 

	/** Shows the tour search options (sources, types, filter) over the result list. */
	public static void openOptions() {
		DisplayController2.getScreen().setCurrent(new OptionsScreen(PoiManager.getInstance(), TourSearchManager.getInstance()));
	}

	@Override
	public void init(AppHost app) {
		// Only clears static state; resumeSearch returns at once until start has run.
		TrackSearch.app = null;
		instance = null;
	}

	@Override
	public void start(
			AppHost app) {

		TrackSearch.app = app;

		instance = new TrackSearch();
		TrackSearch.app.getIconSet().getPinIcon().addItem(new ItemDef(MenuItem2.tourSearchItem,
				new ItemListener() {
					@Override
					public void onEvent(Object source) {
						resumeSearch();
					}
				}), true);

		NavigationHelper.setOverview(instance, new Integer(2));
	}

	@Override
	public void onEvent(Object source) {
		if (source instanceof Integer) {
			// Only the value 2, the one registered in start, triggers this.
			if ((((Integer) source).intValue() == 2)) {
				if (TourSearchScreen.hasResults()) {
					new TourSearchScreen(0).showLastResults();
					DisplayController2.getScreen().setCurrent(screen);
				}
			}
		}
	}

	@Override
	public String getName2() {
		return "TrackSearch";
	}

	@Override
	public TreeNode getConfig() {
		return null;
	}
}
