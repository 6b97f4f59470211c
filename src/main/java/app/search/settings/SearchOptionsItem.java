/*
 * Shows a collapsible group of three check boxes that edit a SearchOptions object directly:
 * toggling a box writes its flag into the held options and then notifies the change listener. The
 * updating flag silences those notifications while the boxes are built or refreshed from the
 * options.
 */
package app.search.settings;

import app.core.observable.ChangeListener;
import app.search.options.SearchOptions;
import app.ui.ActionDialog;
import app.ui.ListItem;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import shared.onyx.microedition.lcdui.CollapsibleGroup;

public class SearchOptionsItem extends CollapsibleGroup
{
	private SearchOptions options;
	private ChangeListener<Object> listener;
	private CheckBoxItem pk2Box;
	private CheckBoxItem offlineBox;
	private CheckBoxItem onlineBox;
	private boolean updating;

	private void syncCheckboxes()
	{
		if(options != null)
		{
			if(onlineBox != null) onlineBox.setChecked(options.isSearchOnline());
			if(offlineBox != null) offlineBox.setChecked(options.isSearchOffline());
			if(pk2Box != null) pk2Box.setChecked(options.isSearchPk2());
		}
	}
	
	private void buildItems()
	{
		updating = true;
		// The handlers read the outer options field at click time, so after setOptions they edit
		// the newly set object.
		addItem(onlineBox = new CheckBoxItem(StringTable.onlineSearch)
		{
			@Override
			protected void onSelectStart()
			{
				options.setSearchOnline(isChecked());
				if(listener != null && !updating) listener.changed(null);
			}
		});
		
		addItem(offlineBox = new CheckBoxItem(StringTable.searchLocalOffline)
		{
			@Override
			protected void onSelectStart()
			{
				options.setSearchOffline(isChecked());
				if(listener != null && !updating) listener.changed(null);
			}
		});
		
		addItem(pk2Box = new CheckBoxItem(StringTable.inMapPackage)
		{
			@Override
			protected void onSelectStart()
			{
				options.setSearchPk2(isChecked());
				if(listener != null && !updating) listener.changed(null);
			}
		});
		updating = false;
	}

	public SearchOptionsItem(ChangeListener<Object> listener)
	{
		super(StringTable.sourceLabel, new ListItem[0]);
		
		 this.listener = listener;
		options = new SearchOptions();
		buildItems();
	}

	@Override
	public void attachTo(ActionDialog dlg) 
	{
		super.attachTo(dlg);
		// Marking updating keeps the box changes made while syncing from sending change
		// notifications.
		updating = true;
		syncCheckboxes();
		updating = false;
	}

	public SearchOptions getOptions()
	{
		return options;
	}
	
	public void setOptions(SearchOptions query)
	{
		// Keeps the given instance itself, so later toggles change the caller's object; a null
		// value leaves the boxes as they were.
		options = query;
		syncCheckboxes();
	}
}
