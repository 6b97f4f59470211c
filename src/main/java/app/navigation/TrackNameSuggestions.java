/*
 * Overlay list of three name proposals built from the first geocoded place: the cleaned place
 * title, a timestamp plus that title, and the timestamp alone. Selecting one turns it into a file
 * name not yet taken in the tracks folder and hands it to onNameChosen. Any action then returns to
 * the screen saved by show8.
 */
package app.navigation;

import app.archive.FileOperation;
import app.core.IconLoader;
import k.a.service.Titled;
import app.track.TrackTools;
import app.ui.ActionListener;
import app.ui.ActionLabel;
import app.ui.ListScreen;
import app.ui.WidgetContract;
import app.ui2.DisplayController2;
import app.util.Logger2;
import app.util.BackgroundStyle;
import shared.onyx.lang.StringTable;
import shared.onyx.lang.StringTableFix;
import shared.onyx.microedition.lcdui.ItemWidget;
import shared.onyx.microedition.lcdui.ListItem;
import shared.onyx.microedition.lcdui.Visualisation;
import fendelor.apps.common.AppContext;

abstract class TrackNameSuggestions extends ItemWidget implements ActionListener {
	private WidgetContract previousDisplay;

	public TrackNameSuggestions(Titled[] places) {
		super(StringTable.chooseTrackName, 1);
		this.setVisualisation(Visualisation.TRANSPARENT_OVERLAY);
		this.setListener(this);
		addSuggestion(sanitizeTrackName(places[0].getTitle()), StringTable.currentAddressHint);
		addSuggestion(TrackTools.timestampForFile() + " " + sanitizeTrackName(places[0].getTitle()), StringTable.dateAddress);
		addSuggestion(TrackTools.timestampForFile(), StringTable.dateOnly);
	}

	private static String sanitizeTrackName(String n) {
		// Two passes matter because the space checks look at the raw text. "Main St 12, Town"
		// becomes "Main St , Town" after the first pass, since the space was followed by a digit.
		// The second pass then gives "Main St, Town".
		n = stripInvalidChars(n);
		n = stripInvalidChars(n);
		return n;
	}

	private static String stripInvalidChars(String n) {
		StringBuffer sb = new StringBuffer();
		int next = 0;
		int len = n.length();

		// last starts as a non-comma, so a leading comma is kept.
		char last = 'Z';
		char following = 'Z';
		char chu;

		for (int c = 0; c < len; c++) {
			chu = n.charAt(c);

			// digits, dashes and slashes are dropped
			if ((('0' <= chu && chu <= '9') || chu == '-') || chu == '/') {
				continue;
			}

			if (!StringTableFix.isAllowedChar(chu) && ((chu < 20) || (chu >= 127))) {
				continue;
			}

			// the following character keeps its previous value at the end of the text
			next = c + 1;
			if (next < len) {
				following = n.charAt(next);
			}

			// A space before a comma or another space is dropped, so a run of spaces shrinks to
			// its last one.
			if (chu == ' ' && following == ',' || chu == ' ' && following == ' ') {
				continue;
			}

			// Of adjacent kept commas, only the first stays.
			if (chu == ',' && last == ',') {
				continue;
			}

			sb.append(chu);
			last = chu;
		}

		return sb.toString();
	}

	private void addSuggestion(String composedName, String label) {
		ListItem mit = new ListItem(composedName, IconLoader.loadIconFor(IconLoader.defaults.tile, BackgroundStyle.DEFAULT, "track.svg"),
				label);
		addModel(mit);
	}

	protected abstract void onNameChosen(String item);

	private static String uniqueTrackName(String name) {
		String path = AppContext.getApp().resolveName("tracks");
		int num = 0;
		String fn = name;

		// Tries name, then name(1), name(2) and so on; with Town.trk and Town(1).trk present the
		// result is Town(2). The search stops at 9999.
		while (num < 9999 && FileOperation.existsSafe(FileOperation.joinPath(path, fn + ".trk"))) {
			num++;
			fn = name + "(" + num + ")";
		}

		return fn;
	}

	public void show8() {
		// The active screen is recorded before switching, so restoreDisplay can return to it.
		this.previousDisplay = DisplayController2.getScreen().getActiveScreen();
		DisplayController2.getScreen().setCurrent(this);
	}

	@Override
	public void onItemAction(ActionLabel cmd, WidgetContract d) {
		if (cmd == ListScreen.SELECT_COMMAND) {
			try {
				String name = getLabel(this.getSelectedIndex());
				name = uniqueTrackName(name);
				onNameChosen(name);
			} catch (Exception e) {
				Logger2.error(StringTable.errAutoTrackName, e);
			}
		}
		restoreDisplay();
	}

	public void restoreDisplay() {
		DisplayController2.getScreen().setCurrent(previousDisplay);
	}
}
