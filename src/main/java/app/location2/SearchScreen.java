/*
 * Shows a list of three actions: resume a tour search, enter coordinates, or open a form that
 * chooses a place directory. Entering coordinates opens a CoordinateForm, and its result goes to
 * the abstract onLocationSelected with no name. setResults refills the directory choice and a
 * parallel list of sources, and getSelectedResult maps the chosen index back to a source. The
 * choice's state is stored under one key when the form's title command fires, and loaded under the
 * same key at the end of setResults.
 */
package app.location2;

import app.ui2.DisplayController2;
import app.core.IconLoader;
import app.geo.Coordinate;
import app.location.LandmarkSource;
import app.tour.search.TrackSearch;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.ChoiceItem;
import app.ui.LabeledItem;
import app.ui.ListScreen;
import app.ui.StyledItem;
import app.ui.WidgetContract;
import app.util.Logger2;
import app.util.ObjectList;
import app.util.BackgroundStyle;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ListItem;
import shared.onyx.microedition.lcdui.StateManager;
import shared.onyx.microedition.lcdui.Visualisation;
import fendelor.apps.common.AppContext;

public abstract class SearchScreen extends StyledItem implements ActionListener
{
	/**
	 * Stays -1 until setResults sees an entry named "eu.db"; the offline branch of
	 * getSelectedResult uses it only when it has been set.
	 */
	private int		mDefaultIndex			= -1;
	/**
	 * These hold the positions that appendItem returns in the constructor; onItemAction compares
	 * the selected index against them.
	 */
	private int		mTextSearchIndex		= -1;
	private int		mLocationSearchIndex	= -1;
	private int		mDownloadIndex			= -1;
	private LabeledItem	mForm					= null;
	private ChoiceItem	mChoice						= null;
	/**
	 * This list is filled in the same order as mChoice's items, so the choice index i selects
	 * entry i; it is null until setResults runs.
	 */
	private ObjectList<LandmarkSource> mResults	= null;

	public abstract void onLocationSelected(String name, Coordinate coord);

	public SearchScreen()
	{
		super(StringTable.searchOptions, Visualisation.EMPTY);

		mTextSearchIndex = appendItem(new ListItem(StringTable.tourSearch, IconLoader.loadIconFor(IconLoader.defaults.tile, BackgroundStyle.DEFAULT, "tsearch.svg"), StringTable.tourSearchPosition, -1, false, true));
		mLocationSearchIndex = appendItem(new ListItem(StringTable.mapPositionCoordinates, IconLoader.loadIconFor(IconLoader.defaults.tile, BackgroundStyle.DEFAULT, "lsearch.svg"), StringTable.manualWorldCoordinates, -1, false, true));
		mDownloadIndex = appendItem(new ListItem(StringTable.placeData, IconLoader.loadIconFor(IconLoader.defaults.tile, BackgroundStyle.DEFAULT, "download.svg"), StringTable.placeDataAccess, -1, false, true));

		addCommand(DisplayController2.titleStyle);

		mChoice = new ChoiceItem(StringTable.placeDirectory, 1);

		mForm = new LabeledItem(StringTable.placeSearch, Visualisation.EMPTY);
		mForm.addCommand(DisplayController2.titleStyle);
		// The title command closes the form and stores the choice's state under the key that
		// setResults later loads.
		mForm.setCommandListener(new ActionListener()
		{
			@Override
			public void onItemAction(ActionLabel label, WidgetContract form)
			{
				if(label == DisplayController2.titleStyle)
				{
					mForm.close();
					StateManager.storeState2("prop_lastsearch_state", lastSearchState());
				}
			}
		});
		mForm.addItem(mChoice);

		setListener(this);
	}

	/**
	 * Saving and loading both use this array, so the stored state covers only mChoice.
	 */
	private Object[] lastSearchState()
	{
		return new Object[] { mChoice };
	}

	@Override
	public void onItemAction(ActionLabel label, WidgetContract item)
	{
		try
		{
			// refreshViews runs for every label before the command is dispatched.
			refreshViews();
			
			if(label == DisplayController2.titleStyle)
			{
				refreshViews();
			}
			else if(label == ListScreen.SELECT_COMMAND)
			{
				// An index that matches none of the three entries falls through with no action.
				final int current = getSelectedIndex();

				if(current == mDownloadIndex)
				{
					mForm.onShow();
				}
				else if(current == mTextSearchIndex)
				{
					TrackSearch.resumeSearch();
				}
				else if(current == mLocationSearchIndex)
				{
					new CoordinateForm(StringTable.mapPositionCoordinates, null, 0)
					{
						@Override
						protected boolean onPositionReady(Coordinate coord)
						{
							// A typed-in coordinate has no place name, so null is passed as the
							// name.
							onLocationSelected(null, coord);
							return true;
						}
					}.onShow();
				}
			}
		}
		catch(Exception ex)
		{
			// Any exception from the chosen action is logged and not passed on to the caller.
			Logger2.error("Operation fehlgeschlagen!", ex);
		}
	}

	public LandmarkSource getSelectedResult()
	{
		LandmarkSource result = null;

		// setResults must have run before this, because mResults is null until then.
		int selection = mChoice.getSelectedIndex();

		// Without network access the first entry stands for the default directory
		if(!AppContext.isNetAllowed() && (selection == 0) && (mDefaultIndex >= 0))
		{
			// With network access allowed, or before an "eu.db" entry is seen, the selection index
			// is used directly.
			result = mResults.elementAt(mDefaultIndex);
		}
		else
		{
			result = mResults.elementAt(selection);
		}

		return result;
	}

	public void setResults(ObjectList<LandmarkSource> list)
	{
		// The choice is rebuilt from scratch; mDefaultIndex is reset and stays -1 when the new list
		// has no "eu.db" entry.
		mChoice.clear();
		mDefaultIndex = -1;

		// A fresh list is built, so later additions or removals in the caller's list do not change
		// mResults.
		ObjectList<LandmarkSource> temp = new ObjectList<LandmarkSource>();

		for(LandmarkSource src: list)
		{
			final int ndx = mChoice.appendItem(src.getName(), null);

			temp.addElement(src);

			// If several entries share the name "eu.db", the last one becomes the default.
			if("eu.db".equals(src.getName()))
			{
				mDefaultIndex = ndx;
			}
		}

		mResults = temp;

		if(mChoice.size() > 0)
		{
			// An empty list leaves nothing selected.
			mChoice.setSelected(0, true);
		}

		// This runs last, after the choice has been refilled and entry 0 selected.
		StateManager.loadState2("prop_lastsearch_state", lastSearchState());
	}
}
