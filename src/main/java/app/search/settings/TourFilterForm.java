/*
 * Builds a filter group of choice lists for range, duration and difficulty, plus a sort choice
 * when extended, and copies their selections to and from a TourSearchSettings query. A click on
 * any choice reaches onScreenChanged, which forwards it to the change listener unless a load is in
 * progress.
 */
package app.search.settings;

import java.util.Iterator;

import app.core.observable.ChangeListener;
import app.tour.level.Accessibility;
import app.tour.level.Level;
import app.tour.level.Range;
import app.tour.level.Season;
import app.ui.ListItem;
import app.ui.ScreenListener;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ObjectList;
import shared.onyx.microedition.lcdui.CollapsibleGroup;
import tour.search.TourSearchSettings;

public class TourFilterForm extends CollapsibleGroup implements ScreenListener
{
	private ObjectList orderChoice;
	private ObjectList rangeChoice;
	private ObjectList statusChoice;
	
	private ObjectList typeChoice;
	
	private ChangeListener<Object> listener;
	/**
	 * Starts true so selections made while the constructor builds the lists raise no change
	 * notifications; the constructor clears it at the end.
	 */
	private boolean updating = true;
	
	private <T> ObjectList buildChoice(String title, app.util.ObjectList<T> list)
	{
		ObjectList result = new ObjectList(title);
		
		Iterator<T> it = list.iterator();
		while(it.hasNext()) result.addItem(it.next());
		result.setClickListener(this);
		addItem(result);
		return result;
	}

	public TourFilterForm(boolean extended, ChangeListener<Object> listener)
	{
		super(extended ? StringTable.filterSorting : StringTable.filterLabel, new ListItem[0]);

		this.listener = listener;

		orderChoice = buildChoice(StringTable.radius, Range.values);
		orderChoice.selectItem(Range.fallback);
		
		rangeChoice = buildChoice(StringTable.duration, Accessibility.values);
		statusChoice = buildChoice(StringTable.difficulty, Level.values);

		// Without extended the sort list is never built, and loadFrom and saveTo then leave the
		// query's sort as it is.
		if(extended) typeChoice = buildChoice(StringTable.sortBy, Season.values);

		updating = false;
	}

	@Override
	public void onScreenChanged(ListItem item)
	{
		if(listener != null && !updating) listener.changed(null);
	}

	public void loadFrom(TourSearchSettings query) 
	{
		updating = true;
		orderChoice.selectItem(query.distance);
		rangeChoice.selectItem(query.duration);
		statusChoice.selectItem(query.difficulty);
		
		if(typeChoice != null) typeChoice.selectItem(query.sort);
		updating = false;
	}
	
	public void saveTo(TourSearchSettings query) 
	{
		// The casts rely on each list holding only values of the type it was built from, e.g.
		// orderChoice holds only Range values.
		query.distance = (Range)orderChoice.getSelectedItem();
		query.duration = (Accessibility)rangeChoice.getSelectedItem();
		query.difficulty = (Level)statusChoice.getSelectedItem();
		
		if(typeChoice != null) query.sort = (Season)typeChoice.getSelectedItem();
	}
}
