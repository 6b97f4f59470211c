/*
 * Combines the source, basic type, extended type and filter forms into one editor for tour search
 * settings. An edit in any form calls changed, which rebuilds a complete query from all four forms
 * and passes it to the owning holder; applySettings goes the other way, pushing a query into the
 * forms while notifying blocks the echo back.
 */
package app.search.settings;

import app.core.PropertyManager;
import app.core.observable.ChangeListener;
import app.search.SearchSettingsHolder;
import app.ui.ActionDialog;
import app.util.Logger2;

public class TourSearchSettings implements ChangeListener<Object>
{
	public TourSearchSettings(SearchSettingsHolder holder, boolean extended, boolean typesExpanded)
	{
		this.owner = holder;

		this.sourcesSettings = new SearchOptionsItem(this); 
		this.sourcesSettings.setCollapsed(false);
		
		this.basicTypes = new TypeListForm(false, this);
		this.basicTypes.setCollapsed(!typesExpanded);
		
		this.extendedTypes = new TypeListForm(true, this);
		this.filterForm = new TourFilterForm(extended, this); 
		// A failure while binding storage is logged and swallowed, so the editor is still built
		// without stored values.
		try
		{
			sourcesSettings.setStorage("toursearchsettings.toursources", PropertyManager.getInstance());
			basicTypes.setStorage("toursearchsettings.basictypes", PropertyManager.getInstance());
			extendedTypes.setStorage("toursearchsettings.extendedtypes", PropertyManager.getInstance());
			filterForm.setStorage("toursearchsettings.filter", PropertyManager.getInstance());
		}
		catch(Exception e){ Logger2.logErrorDetail("TourSearchSettings " + e.getMessage(), e);}
	}
	
	@Override
	public void changed(Object value) 
	{
		// With no owner there is nobody to tell; notifying is set while applySettings fills the
		// forms, so those changes are not sent back.
		if(owner == null || notifying) return;
		owner.setSearchSettings(buildSettings());
	}
	

	private SearchOptionsItem sourcesSettings;
	private TypeListForm basicTypes;
	private TypeListForm extendedTypes;
	private TourFilterForm filterForm;

	public void loadSettings(ActionDialog dlg) 
	{
		basicTypes.attachTo(dlg);
		extendedTypes.attachTo(dlg);
		filterForm.attachTo(dlg);
		sourcesSettings.attachTo(dlg);
		if(owner != null) applySettings(owner.getSearchSettings());
	}

	private boolean notifying;
	
	public void applySettings(tour.search.TourSearchSettings query) 
	{
		try
		{
			notifying = true;
			sourcesSettings.setOptions(query.source);
			
			basicTypes.selectTypes(query.types);
			extendedTypes.selectTypes(query.types);
			
			filterForm.loadFrom(query);
		}
		finally
		{
			// Cleared in finally so a failure part way through does not leave later edits
			// silenced.
			notifying = false;
		}
	}
	private SearchSettingsHolder owner;


	public tour.search.TourSearchSettings buildSettings()
	{
		tour.search.TourSearchSettings query = new tour.search.TourSearchSettings();
		query.source = sourcesSettings.getOptions();
		
		query.types = basicTypes.getSelectedTypes();
		// The extended selection is appended after the basic one; getSelectedTypes returns a new
		// list, so this leaves the forms untouched.
		query.types.addAll(extendedTypes.getSelectedTypes());

		filterForm.saveTo(query);
		return query;
	}

	public void refresh() 
	{
		if(owner != null) applySettings(owner.getSearchSettings());
	}
}
