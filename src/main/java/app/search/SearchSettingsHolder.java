/*
 * Lets a component read, replace and check the enabled state of tour search settings.
 */
package app.search;

import tour.search.TourSearchSettings;

public interface SearchSettingsHolder {
	boolean isEnabled();
	TourSearchSettings getSearchSettings();
	void setSearchSettings(TourSearchSettings searchSettings);

}
