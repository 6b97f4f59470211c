/*
 * Dialog holding a tour visibility toggle and the tour search settings panel. The toggle starts
 * from settings.isSensorActive and pushes its state to settings.applyEnabled when selected.
 * refreshValues later re-reads the toggle from sourceProvider and refreshes the panel.
 */
package app.map4;

import app.poi2.PoiManager;
import app.search.SearchSettingsHolder;
import app.search.settings.TourSearchSettings;
import app.ui.ActionDialog;
import app.util.ObjectList;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.CheckBoxItem;

public class OptionsScreen extends ActionDialog {

	private CheckBoxItem enabledToggle;
	private TourSearchSettings dataPanel;
	private PoiManager settings;
	private SearchSettingsHolder sourceProvider;

	public void refreshValues(ObjectList<Integer> selected, boolean forward) {
		// Reads from sourceProvider, not from the settings object that gave the initial value.
		this.enabledToggle.setChecked(sourceProvider.isEnabled());
		this.dataPanel.refresh();
	}

	public OptionsScreen(PoiManager settings,
			SearchSettingsHolder sourceProvider) {
		super(StringTable.poiCategories);

		this.settings = settings;
		this.sourceProvider = sourceProvider;
		buildControls();
	}

	private void buildControls() {
		boolean enabled = this.settings.isSensorActive();

		this.enabledToggle = new CheckBoxItem(StringTable.showTours, null, true) {
			@Override
			protected void onSelectStart() {
				// dataPanel is assigned only after the toggle is created and checked, so a
				// selection before then is not passed on to settings.
				if(dataPanel != null) {
					settings.applyEnabled(enabledToggle.isChecked());
				}
			}
		};

		enabledToggle.setChecked(enabled);
		addItem(this.enabledToggle);
		this.dataPanel = new TourSearchSettings(this.sourceProvider, false, false);
		dataPanel.loadSettings(this);
	}
}
