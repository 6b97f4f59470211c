/*
 * Collapsible group showing one icon-and-checkbox row per category from the registry's
 * getCategories, with a title of the form "name (selected/total)". The checkboxes are created only
 * when attachTo runs, and each is stored both in display order and by category id. The updating
 * flag keeps updateTitle from firing the onSelectionChanged callback while the list is being built
 * or a selection is applied in code.
 */
package app.poi.ui;

import app.platform.AppInitializer;
import app.ui.ActionDialog;
import app.ui.BitmapImage;
import app.ui.ImageTextItem;
import app.ui.ListItem;
import app.poi.model.PoiCategoryRegistry;
import app.poi.model.PoiCategoryRegistry.Category;
import app.util.Logger2;
import app.util.ObjectList;
import app.util.BackgroundStyle;

import java.util.HashMap;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import shared.onyx.microedition.lcdui.CollapsibleGroup;
import shared.onyx.microedition.lcdui.WeightedItem;
import shared.onyx.microedition.lcdui.ItemGroup;

public abstract class CategoryPickerScreen extends CollapsibleGroup {

	private boolean updating;
	private static String title2 = StringTable.Bn;

	public CategoryPickerScreen() {
		// Placeholder title; loadCategories replaces it with the real count.
		super(title2 + " (10/10)", new ListItem[] {}, false);
	}

	private ObjectList<CheckBoxItem> items3 = new ObjectList<CheckBoxItem>();
	private HashMap<Integer, CheckBoxItem> itemsById = new HashMap<Integer, CheckBoxItem>();

	private void loadCategories() {
		this.updating = true;
		for (Category category : PoiCategoryRegistry.getInstance().getCategories()) {
			// Categories without an icon file fall back to "wp.svg".
			BitmapImage image = AppInitializer.getSettings().createRequest(
					AppInitializer.getSettings().getSettings().icon, BackgroundStyle.WHITE, category.getIconFile() != null? category.getIconFile() :
					"wp.svg");

			ImageTextItem icon = new ImageTextItem(null, image, 0, null);

			// Selecting a box recomputes the selection from all boxes and passes it on through
			// updateTitle.
			CheckBoxItem lstItem = new CheckBoxItem(category.getName(), null, true) {

				@Override
				protected void onSelectStart() {
					updateTitle(getSelectedCategories());
				}

			};
			lstItem.data = category;
			items3.add(lstItem);
			itemsById.put(Integer.valueOf(category.getId()), lstItem);
			// The icon and the checkbox share one row, weighted 1 to 99.
			addItem(new ItemGroup(new WeightedItem[] {
					new WeightedItem(icon, 1),
					new WeightedItem(lstItem, 99) }));

		}

		// Starts the count at 00; updating is still true at this point, so no callback fires.
		updateTitle(new ObjectList<Integer>());
		this.updating = false;
	}

	private void updateTitle(ObjectList<Integer> selected) {
		if (!this.updating)
			onSelectionChanged(selected);
		int nCat = selected.size();
		// Counts below 10 get a leading zero, so 3 of 25 boxes reads (03/25).
		String num = nCat < 10 ? "0" + nCat : String.valueOf(nCat);
		setTitle(title2 + " (" + num + "/" + this.items3.size() + ")");
	}

	protected abstract void onSelectionChanged(ObjectList<Integer> selected);

	@Override
	public void attachTo(ActionDialog list) {
		super.attachTo(list);
		loadCategories();

	}

	/**
	 * Builds a new list on each call, with ids in display order.
	 */
	public ObjectList<Integer> getSelectedCategories() {
		ObjectList<Integer> selection = new ObjectList<Integer>();
		for (CheckBoxItem lstEntry : this.items3)
			if (lstEntry.isChecked())
				selection.add(((Category) lstEntry.data).getId());
		return selection;
	}

	/**
	 * Only sets boxes checked and never clears them; ids with no box are logged and skipped. If
	 * this runs before attachTo, every id is logged, because itemsById is still empty.
	 */
	public void setSelectedCategories(ObjectList<Integer> list) {
		this.updating = true;
		for (Integer c : list) {
			CheckBoxItem item = itemsById.get(c);
			if (item != null)
				item.setChecked(true);
			else
				Logger2.errorLine("No checkbox found for category \"" + c + "\"!");

		}
		this.updating = false;
	}

};
