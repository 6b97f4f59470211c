/*
 * Dialog that pairs one checkbox with a collapsible category picker and reports changes to each
 * through two abstract callbacks that a subclass supplies. Construction builds the checkbox,
 * creates the picker with its settings storage, attaches the picker to this dialog and then
 * applies the initial selection. Exceptions thrown while building are logged rather than passed
 * on.
 */
package app.poi.ui;

import app.platform.AppInitializer;
import app.ui.ActionDialog;

import app.util.Logger2;
import app.util.ObjectList;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.CheckBoxItem;

public abstract class CategoryFilterForm extends ActionDialog {

	public CategoryFilterForm(ObjectList<Integer> selectedCategories, boolean importantOnly) {
		super(StringTable.Bn);
		buildUi(selectedCategories, importantOnly);
	}

	protected void buildUi(ObjectList<Integer> selectedCategories, boolean importantOnly) {
		try {
			allCheckBox = new CheckBoxItem(StringTable.An, null, true) {
				@Override
				protected void onSelectStart() {
					// The guard drops events that arrive before categoryPicker has been assigned.
					if (categoryPicker != null)
						onAllChanged(allCheckBox.isChecked());
				}
			};
			allCheckBox.setChecked(importantOnly);
			addItem(allCheckBox);

			(categoryPicker = new CategoryPickerScreen() {
				@Override
				protected void onSelectionChanged(ObjectList<Integer> selected) {
					if (categoryPicker != null)
						onCategoriesChanged(this.getSelectedCategories());
				}
			}).setStorage("poicategories.item", AppInitializer.getSettings().getProperties());
			categoryPicker.setCollapsed(false);
			categoryPicker.attachTo(this);
			// Must follow attachTo, because attaching creates the checkboxes that
			// setSelectedCategories looks up by id.
			categoryPicker.setSelectedCategories(selectedCategories);
		} catch (Exception e) {
			Logger2.logErrorDetail(e.getMessage(), e);
		}
	}

	protected abstract void onAllChanged(boolean newState);

	protected abstract void onCategoriesChanged(ObjectList<Integer> selected);

	/**
	 * Only checks the given ids; boxes already checked for other ids stay checked.
	 */
	public void restoreSelection(ObjectList<Integer> categoryIds, boolean importantOnly) {
		categoryPicker.setSelectedCategories(categoryIds);
		allCheckBox.setChecked(importantOnly);
	}

	private CategoryPickerScreen categoryPicker;
	private CheckBoxItem allCheckBox;

}
