/*
 * Lists one check box per activity type from Activity2.filterBySeasonal, keeps each type on its
 * box, and shows the checked count in the group title. Clicking a box notifies the listener and
 * refreshes the title unless updating is set, which it is while the boxes are built or set by
 * selectTypes.
 */
package app.search.settings;

import app.core.observable.ChangeListener;
import app.tour.level.Activity2;
import app.ui.ListItem;
import app.util.ObjectList;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import shared.onyx.microedition.lcdui.CollapsibleGroup;

class TypeListForm extends CollapsibleGroup
{
	private boolean basic;
	private boolean updating;
	private ObjectList<CheckBoxItem> items = new ObjectList<CheckBoxItem>();
	private ChangeListener<Object> listener;

	private void updateTitle()
	{
		ObjectList<Activity2> selected = getSelectedTypes();
		// For example, 2 of 5 boxes checked appends " (2/5)" to the title.
		setTitle(titleFor(basic) + " (" + String.valueOf(selected.size()) + "/" + items.size() + ")");
	}
	
	private void buildTypes(boolean extended)
	{
		updating = true;
		for(Activity2 i:Activity2.filterBySeasonal(extended))
		{
			CheckBoxItem item = new CheckBoxItem(i.toString())
			{
				@Override
				protected void onSelectStart()
				{
					if(listener != null && !updating) listener.changed(null);
					if(!updating) updateTitle();
				}
			};
			item.data = i;
			items.add(item);
			addItem(item);
		}
		updating = false;
		updateTitle();
	}

	private static String titleFor(boolean extended)
	{
		return extended ? StringTable.moreSports : StringTable.sportTypes;
	}
	
	public TypeListForm(boolean extended, ChangeListener<Object> listener)
	{
		super(titleFor(extended), new ListItem[0]);
		
		this.basic = extended;
		this.listener = listener;
		
		buildTypes(extended);
	}
	
	public void selectTypes(ObjectList<Activity2> types)
	{
		updating = true;
		for(CheckBoxItem item:items)
		{
			Activity2 a = (Activity2)item.data; 
			// A null list unchecks every box; otherwise a box is checked only when its type is
			// found in the list.
			item.setChecked(types != null && types.indexOf(a) >= 0);
		}
		updating = false;
		updateTitle();
	}
	
	public ObjectList<Activity2> getSelectedTypes()
	{
		// Returns a new list on each call, in box order, so callers may change it freely.
		ObjectList<Activity2> types = new ObjectList<Activity2>();
		
		for(CheckBoxItem item:items)
		{
			if(item.isChecked()) types.add((Activity2)item.data);
		}
		return types;		
	}
	
}
