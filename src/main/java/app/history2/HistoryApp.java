/*
 * Adds two entries to the host's normal icon menu once started. The first opens a browser screen
 * over the screen-info entries, or shows an info alert when that list is empty. The second opens a
 * browser screen over the display info with no emptiness check. The host reference lives in a
 * static field that init clears and start sets.
 */
package app.history2;

import app.ui2.Alerts;

import app.menu2.ItemDef;
import app.menu2.ItemListener;

import app.plugin.Plugin;

import app.history.BrowserScreen;

import app.license2.TreeNode;

import app.util.CollectionUtils;
import app.util.MenuItem2;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.Visualisation;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;

public class HistoryApp implements Plugin {

	private static AppHost context;
	
	public void init(AppHost context) {
		// init only clears the shared field; the passed host is stored later by start.
		HistoryApp.context = null;
	}

	@Override
	public void start(final AppHost context) {
		HistoryApp.context = context;
		context.getIconSet().getNormalIcon().addItem(
			new ItemDef(MenuItem2.searchHistoryItem, new ItemListener() {
			public void onEvent(Object args2) {
				// With zero entries an alert replaces the browser, so the screen never opens on an
				// empty list.
				if(context.getScreenInfo().getEntries().length == 0) {
					Alerts.showInfoAlert(StringTable.infoHeader, StringTable.historyEmpty);
				} else {
					BrowserScreen screen = new BrowserScreen(context.getScreenInfo(), Visualisation.TRANSPARENT_OVERLAY);
					AppContext.getApp().getMapControl().openScreen(screen);
				}
			}
		}), true);
		// The static field was just assigned from the parameter, so both entries act on the same
		// host.
		HistoryApp.context.getIconSet().getNormalIcon().addItem(
			new ItemDef(MenuItem2.searchDirectoryItem, new ItemListener() {
			public void onEvent(Object args2) {
				BrowserScreen screen = new BrowserScreen(context.getDisplayInfo(), Visualisation.TRANSPARENT_OVERLAY);
				AppContext.getApp().getMapControl().openScreen(screen);
			}
		}), true);
	}
	
	@Override
	public String getName2() {
		return "History";
	}

	@Override
	public String toString() {
		return getName2();
	}

	@Override
	public TreeNode getConfig() {
		return null;
	}
	

}
