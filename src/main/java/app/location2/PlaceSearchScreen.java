/*
 * A list widget for searching places. search() stores the query and schedules a delayed lookup on
 * the default thread against the source selected in an inner SearchScreen. The resulting
 * LandmarkCursor is paged 16 at a time, with optional previous and next rows. items5 holds the
 * landmarks of the current page and offset counts the rows above them, so the selected row minus
 * offset gives the landmark. Choosing one records a history entry, then either shows it on the map
 * directly (MODE_MAP) or first lets the user pick a map.
 */
package app.location2;

import java.util.Vector;

import app.geo.Coordinate;
import app.history.EntryOpener;
import app.history.LocationEntry;
import app.location.Landmark;
import app.location.LandmarkCursor;
import app.location.LandmarkSource;
import app.navigation.TrackManagementDialog;
import app.poi.NamedPoiVisitor;
import app.poi.Poi;
import app.core.IconLoader;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.ListScreen;
import app.ui.PlatformHost;
import app.ui.ProgressToast;
import app.ui.WidgetContract;
import app.ui2.DisplayController2;
import app.util.BackgroundStyle;
import app.util.BoxSpec;
import app.util.ElementId;
import app.util.Logger2;
import app.util.ObjectList;
import app.util.Task;
import app.util.TaskExecutor;

import device.info.DeviceInfo;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ItemWidget;
import shared.onyx.microedition.lcdui.ListItem;

import fendelor.apps.common.AppContext;
import app.map4.MapListChooser;
import fendelor.map.descriptor.MapDescriptor2;
import fendelor.map.descriptor.MultiMap;

public abstract class PlaceSearchScreen extends ItemWidget implements ActionListener {
	/**
	 * Bit flags tested with &, combined in the flags field.
	 */
	public static int MODE_MAP = 1;
	public static int MODE_SINGLE = 2;
	private static PlaceSearchScreen instance = null;
	public static final ActionLabel placesCommand = new ActionLabel(StringTable.details2, 8, 2);
	private static final ActionLabel nextCommand = new ActionLabel(StringTable.nextPage, 1, 1);
	private static final ActionLabel previousCommand = new ActionLabel(StringTable.previousPage, 1, 1);
	/**
	 * Matched by identity in onItemAction.
	 */
	private static final ActionLabel startCommand = DisplayController2.titleStyle;

	/**
	 * Shared cursor; the paging methods move it and rely on its position.
	 */
	private LandmarkCursor searchResults;

	private Coordinate currentPosition;

	private String query;

	private Task pendingTask;

	/**
	 * Starts as this widget; all paging and selection go through it.
	 */
	private ItemWidget list = this;

	/**
	 * Landmarks of the current page in row order, starting at row offset.
	 */
	private Vector<Landmark> items5 = new Vector();

	private app.location2.SearchScreen searchController;

	/**
	 * Set to this in the constructor; used by the anonymous callbacks.
	 */
	private PlaceSearchScreen owner = null;
	/**
	 * Blocks paging and selection while a map display runs; cleared by showWidget, getActiveList
	 * and that task's completion.
	 */
	private boolean busy = false;
	/**
	 * 1 when a previous row sits above the landmarks, otherwise 0.
	 */
	private int offset = 0;
	private int flags;

	public abstract boolean showOnMap(MapDescriptor2 descriptor, Coordinate coordinate);

	public abstract MapDescriptor2 getMap();

	/**
	 * Hook called by the start command once a query exists, and after a map display succeeds.
	 */
	public void onNoResults() {}

	/**
	 * Any action is ignored while a ticker shows. With a query recorded, the start command calls
	 * onNoResults; in the list with no query it re-shows the widget. Other actions are ignored
	 * while busy.
	 */
	@Override
	public void onItemAction(ActionLabel c, WidgetContract dis) {
		try {
			if (getTicker() != null) {
			 return;
			}

			if (c == startCommand) {
				if (dis == list && query == null) {
					showWidget();
				} else {
					onNoResults();
				}
			} else if (!busy) {
				if (c == nextCommand) {
					populateList(false);
				} else if (c == previousCommand) {
					populatePrevious();
				} else if (c == placesCommand) {
					int sel = list.getSelectedIndex();

					// A negative index means the previous row is selected.
					if (sel - offset < 0) {
						return;
					}

					Poi p = items5.elementAt(sel - offset).getImage();
					if (p != null) {
						addMenuActions(p);
						TrackManagementDialog.saveTrackFile(null,
							AppContext.createRefreshTask(), p);
					}
				} else if (dis == list) {
					// Rows are recognised by label text, so a landmark named like the next or
					// previous text pages instead of opening.
					int sel = list.getSelectedIndex();
					String selText = list.getLabel(sel);

					if (selText.equals(nextCommand.getText())) {
						populateList(false);
					} else if (selText.equals(previousCommand.getText())) {
						populatePrevious();
					} else if (sel - offset >= 0
							&& sel - offset < items5.size()) {
						openPlace(selText,
							items5.elementAt(sel - offset).getLocation());
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger2.error(StringTable.actionError, ex);
		}
	}

	private void addMenuActions(Poi p) {
		// Attaches one detail action that opens the poi through EntryOpener.
		NamedPoiVisitor[] actions = {
			new NamedPoiVisitor(StringTable.addToFavorites) {
				@Override
				public void visit(Poi poi) {
					new EntryOpener(
						AppContext.getApp().getDisplayInfo()).openRecord(poi);
				}
			} };

		p.setDetailItems(actions);
	}

	public PlaceSearchScreen() {
		// Only this constructor registers the static instance; flags 0 sets neither mode.
		this(0, StringTable.placeSearch);
		instance = this;
	}

	public PlaceSearchScreen(int flags, String title) {
		super(StringTable.placeSearchTitle, 369);
		setListener(this);

		setLayoutMode(1);
		addCommand(startCommand);
		this.flags = flags;
		owner = this;
		// Starts with an empty header row, shown as the no-hits label.
		addHeaderItem("");
		// A choice in the inner search opens the place and, on handhelds, the menu.
		searchController = new app.location2.SearchScreen() {

			@Override
			public void onLocationSelected(String name, Coordinate location) {
				owner.openPlace(name, location);
				if (DeviceInfo.instance.isHandheld()) {
					owner.openMenu();
				}
			}

		};
	}


	/**
	 * Rebuilds the page from the cursor's current position, adding up to 16 landmarks. For a fresh
	 * search (reuse true) the previous row is set before them; when paging forward it is set
	 * afterwards. Example with 40 results: pages show 1–16 with next, 17–32 with both, 33–40 with
	 * previous.
	 */
	private void populateList(boolean reuse) {
		int countAdded = 0;
		offset = 0;
		clearList();
		items5.removeAllElements();

		if (reuse && searchResults.hasPrevious()) {
			list.addCommand(previousCommand);
			list.setItem(0, previousCommand.getText(), null);
			offset = 1;
		}

		while (searchResults.hasNext()) {
			Landmark result = searchResults.next();
			list.appendItem(createListItem(result));
			items5.addElement(result);

			if (++countAdded == 16) {
				break;
			}
		}

		if (!reuse && searchResults.hasPrevious()) {
			list.addCommand(previousCommand);
			list.setItem(0, previousCommand.getText(), null);

			if (offset == 0) {
				offset = 1;
			}
		}

		if (searchResults.hasNext()) {
			list.addCommand(nextCommand);
			list.appendItem(nextCommand.getText(), null);
		}

		// In MODE_SINGLE, a single result opens directly instead of listing.
		if (items5.size() == 1 && ((flags & MODE_SINGLE) > 0)) {
			Landmark result = items5.elementAt(0);
			openPlace(result.getKey(), result.getLocation());
		} else {
			int len = list.size();

			// Styling and selection apply only when there is more than one row.
			if (len > 1) {
				for (int i = 0; i < len; i++) {
					list.onItemChanged(i, DisplayController2.plainFontA);
				}

				list.setSelected(0, true);
			}
		}
	}

	private void addHeaderItem(String txt) {
		appendItem(new ListItem(StringTable.noHits,
			null, quote(txt), -1, false, true));
	}

	/**
	 * Rebuilds the page before the one shown, inserting up to 16 earlier landmarks at the front of
	 * items5.
	 */
	private void populatePrevious() {
		int countAdded = 0;
		int shown = items5.size();
		offset = 0;
		clearList();
		items5.removeAllElements();

		// Step back to the first row of the page currently shown
		for (int i = 1; i < shown && searchResults.hasPrevious(); i++) {
			searchResults.previous();
		}

		// Alle Elemente sammeln
		while (searchResults.hasPrevious()) {
			Landmark result = searchResults.previous();
			items5.insertElementAt(result, 0);

			if (++countAdded == 16) {
				break;
			}
		}

		int max = items5.size();

		if (searchResults.hasPrevious()) {
			list.addCommand(previousCommand);
			list.setItem(0, previousCommand.getText(), null);
			offset = 1;
		}

		// Advances the cursor once per landmark after the first so later paging continues from
		// this page.
		for (int i = 0; i < max; i++) {
			Landmark result2 = items5.elementAt(i);
			list.appendItem(createListItem(result2));
			if (i > 0) {
				searchResults.next();
			}
		}

		if (searchResults.hasNext()) {
			list.addCommand(nextCommand);
			list.appendItem(nextCommand.getText(), null);
		}

		if (list.size() > 1) {
			list.setSelected(0, true);
		}

		// Makes this list the current screen again.
		DisplayController2.getScreen().setCurrent(list);
	}

	private ListItem createListItem(Landmark res) {
		BoxSpec p = IconLoader.defaults.icon;
		String txt = "";

		// The distance is divided by 1000 and truncated, so 2750 shows as "[2km]"; without a
		// position the text stays empty.
		if (currentPosition != null) {
			double dist = currentPosition.distanceTo(res.getLocation());
			txt = "[" + (int) (dist / 1000) + "km]";
		}

		ListItem li =
			new ListItem(res.getKey(),
				IconLoader.loadIconFor(p, BackgroundStyle.WHITE, res.getIconName()), txt, -1,
				false, true);
		// Each row offers the details command.
		li.actions = new ActionLabel[] { placesCommand };

		return li;
	}

	public static PlaceSearchScreen getInstance() {
		return instance;
	}

	/**
	 * Returns the list only when it has more than one row, and clears busy as a side effect.
	 */
	public static ListScreen getActiveList() {
		if (instance != null && instance.list != null
				&& instance.list.size() > 1) {
			instance.busy = false;

			return instance.list;
		}

		return null;
	}

	/**
	 * Hides the widget and names an unnamed coordinate through CoordFormatter. Adds a history
	 * entry and wraps the coordinate in CopiedCoordinate.
	 */
	private void openPlace(String key, Coordinate location) {
		if (getWidget() != null)
			getWidget().hide();

		if (key == null) {
			key = CoordFormatter.describe(location);
		}

		AppContext.getApp().getScreenInfo().addEntry(new LocationEntry(key, location));
		final CopiedCoordinate paint = new CopiedCoordinate(location);

		if ((flags & MODE_MAP) != 0) {
			owner.showOnMap(null, paint);
		} else {
			// Without MODE_MAP, candidates load on a background task, and the choices appear in
			// its complete().
			final MapListChooser chooser = new MapListChooser(){
				public void returnToList() {
					owner.showWidget();
				}

				@Override
				public void onChoiceSelected(int idx, MapDescriptor2 map) {
					if(map!=null) {
						owner.showSearching();
						TaskExecutor.executeDefault(new Task(){

							@Override
							public void init() {
								if(map instanceof MultiMap) {
									((MultiMap) map).selectCovering(paint);
								}
								owner.showOnMap(map, paint);
							}

							@Override
							public void complete() {
								// Clears the ticker and busy whether or not the display failed.
								list.setTicker(null);
								if(error==null)owner.onNoResults();
								else Logger2.error("ERR:", error);
								busy = false;
							}});
					} else returnToList();
				}

			};

			TaskExecutor.executeDefault(new Task() {
				@Override
				public void init() {
					chooser.setCandidate(paint,getMap());
				}


				@Override
				public void complete() {
					if (error == null) {
						chooser.showChoices();
					} else {
						Logger2.error(StringTable.mapChoiceError, error);
					}
				}

			});
		}
	}

	private void clearList() {
		if (list != null){
			list.clear();
		}
	}

	public static void resetInstance() {
		instance = null;
	}

	private String quote(String txt) {
		// Null or empty text gives "", otherwise the text in double quotes.
		if (txt == null || txt.length() == 0)
			return "";

		return "\"" + txt + "\"";
	}

	public static void publishResults(ObjectList<LandmarkSource> sources) {
		// Does nothing without a registered instance; results reach the inner search on the UI
		// thread.
		if (getInstance() != null){
			getInstance().deliverResults(sources);
		}
	}

	private void deliverResults(final ObjectList<LandmarkSource> sources) {
		DisplayController2.runOnUiThread( new Runnable(){
			@Override
			public void run(){
				searchController.setResults(sources);
			}
		});
	}

	private void startSearch(String txt) {
		// Clears tasks still queued on the default thread so earlier delayed lookups do not run.
		TaskExecutor.getExecutor(ElementId.DEFAULT_THREAD).clearQueue();

		String trimmed;

		if (txt != null) {
			trimmed = txt.trim();
		} else {
			trimmed = "";
		}

		final String term = trimmed;

		// the length check uses the untrimmed input
		boolean doSearch = txt.length() > 2;

		// Example: "ab" only removes the ticker; "  a" has length 3, so a search runs for "a".
		if (doSearch) {
			setTicker(new ProgressToast(StringTable.searching + "..."));

			// Delay in milliseconds before the lookup runs on the default thread.
			final int delay = 1500;

			pendingTask = new Task() {
				String reason;

				@Override
				public void init() throws Exception {
					// The lookup runs in init on the default thread, against the source selected
					// in the inner search.
					LandmarkSource src = searchController.getSelectedResult();
					searchResults = src.lookup(term);
				}


				@Override
				public void complete() {
					// Ticker unbedingt wieder entfernen:
					if (pendingTask != this) {
						return;
					}

					setTicker(null);

					if (error == null && searchResults != null) {
						// An empty result shows the header row with the searched term.
						if (!searchResults.hasNext()) {
							list.clear();
							addHeaderItem(term);
							DisplayController2.getScreen().setCurrent(list);
						} else {
							try {
								populateList(true);
							} catch (Exception e) {
								// Failures while building the page go through the same error
								// reporting as lookup failures.
								error = e;
							}
						}
					} 

					if (error != null) {
						// Mentions of "net" in reason log a network error; anything else logs a
						// warning and the details.
						if (reason != null && reason.indexOf("net") != -1) {
							Logger2.error("Netz/Verbindungsfehler:", error);
						} else {
							Logger2.warn(StringTable.searchError);
							Logger2.logErrorDetail(
								StringTable.searchError, error);
						}
					}
				}

			};
			TaskExecutor.executeAfter(pendingTask, ElementId.DEFAULT_THREAD, delay);
		} else {
			setTicker(null);
		}
	}


	public void setResults(ObjectList<LandmarkSource> sources) {
		searchController.setResults(sources);
	}


	@Override
	public String getIconName3() {
		return "pager_placesearch.svg";
	}

	@Override
	public void openMenu() {
		DisplayController2.activateWidget(this);
		// Also hides the widget after activating this screen.
		PlatformHost.getInstance(null).setWidgetMode(0);

		if(getWidget()!=null)getWidget().hide();
	}


	public void search(String query) {
		// A null query is ignored; recording the query makes the start command call onNoResults.
		if(query!=null){
			this.query = query;
			startSearch(query);
		}
	}

	public void setCurrentPosition(Coordinate position) {
		this.currentPosition = position;
	}


	public void showWidget() {
		DisplayController2.getScreen().setCurrent(this);
		// Clears busy so paging and selection work again.
		busy = false;
		
		if(getWidget()!=null) getWidget().show();
	}


	@Override
	public boolean isEditable() {
		// Opens the search popup as a side effect and always reports editable.
		searchController.showPopup(null);
		return true;
	}


	public void showSearching() {
		// The ticker makes onItemAction ignore input until the task's complete() clears it.
		list.setTicker(new ProgressToast(StringTable.placeSearchTitle));
		busy = true;
		offset = 0;
	}

	@Override
	public void onSearch(String text) {
		if(text!=null)
		search(text);
	}

}
