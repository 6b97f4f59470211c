package shared.onyx.microedition.lcdui;

import app.platform.AppInitializer;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.BitmapImage;
import app.ui.ImageTextItem;
import app.ui.PlatformHost;
import app.ui.WidgetContract;
import app.util.Converter;
import app.util.ObjectList;
import app.util.Logger2;
import app.util.ObjectUtils;
import shared.onyx.lang.StringTable;

/**
 * Shows the current choice as a clickable row, optionally beside an image, and on click pops up a
 * list of all items. Picking one updates the row, saves the choice's text under a property key if
 * one was loaded, and calls onSelectionChanged. Text, image and subtitle for each item come from
 * optional converters, with toString and no image as the defaults. loadProperty both sets the key
 * and restores the saved selection by matching converted text.
 */
public class PropertySelector {
	private String propertyKey;
	private app.ui.ListItem displayRoot;
	private ImageTextItem container;
	private ObjectList<Object> items;
	private Object selection;
	private Converter<Object, String> toText;
	private Converter<Object, BitmapImage> toImage;
	private boolean showImage = true;
	private static final ActionLabel CONFIRM_COMMAND = new ActionLabel("#1", 4, 1);
	private static final ActionLabel CANCEL_COMMAND = new ActionLabel(StringTable.back,
			2, 2);
	private ActionWidget mainWidget;
	private String title;
	private Converter<Object, String> toSubtitle;

	public PropertySelector(String title, ObjectList<Object> items, Converter<Object, String> itemToText,
			Converter<Object, BitmapImage> itemToImage) {
		this(title, items, itemToText, itemToImage, null);
	}

	private void buildList() {
		PlatformHost.getInstance(null).getCurrentScreen();
		final ItemWidget list = createListWidget(items);
		list.setDefaultCommand(CONFIRM_COMMAND);
		list.addCommand(CANCEL_COMMAND);
		list.setListener(new ActionListener() {
			@Override
			public void onItemAction(ActionLabel command, WidgetContract action) {
				// The menu call runs before the cancel check, so it happens for both commands.
				list.openMenu();
				if (command == CANCEL_COMMAND) {
					return;
				}
				// Rows were added one per item in the same order, so the list index maps straight
				// back into items; out-of-range indexes are ignored.
				int index = list.getSelectedIndex();
				if (index >= 0 && index < items.size()) {
					select(items.elementAt(index));
				}
			}
		});
		list.showPopup(null);
	}

	private ItemWidget createListWidget(ObjectList<Object> items) {
		ItemWidget widget = new ItemWidget(title, 3);
		for (Object obj : items) {
			String text;
			if (toText != null) {
				text = toText.convert(obj);
			} else {
				text = obj.toString();
			}
			BitmapImage image;
			if (toImage != null) {
				image = toImage.convert(obj);
			} else {
				image = null;
			}
			String subtitle = null;
			if (toSubtitle != null) {
				subtitle = toSubtitle.convert(obj);
			}
			ListItem item = null;
			// Rows with a subtitle use the selectable form of ListItem; others use the
			// two-argument form, which leaves selectable false.
			if (subtitle != null) {
				item = new ListItem(text, image, subtitle, -1, false, true);
			} else {
				item = new ListItem(text, image);
			}
			widget.addModel(item);
		}
		return widget;
	}

	private Object findItemByKey(String key) {
		for (Object obj : items) {
			// The first item whose converted text equals the key wins; no match gives null.
			if (ObjectUtils.equal(toText.convert(obj), key)) {
				return obj;
			}
		}
		return null;
	}

	private void saveProperty() {
		if (propertyKey != null) {
			try {
				// Saves the selection's toText value when available, matching the text used when
				// loading.
				String text = (toText != null && selection != null) ? toText.convert(selection)
						: getSelectionText();
				AppInitializer.getSettings().getProperties().putString(propertyKey, text);
			} catch (Exception ex) {
				Logger2.logErrorDetail("Set property failed '" + propertyKey + "' " + ex.getMessage(), ex);
			}
		}
	}

	private void setSelection(Object value, boolean notify) {
		// Captured before the overwrite so the hook receives the previous value.
		Object oldValue = selection;
		if (value != null) {
			String text;
			if (toText != null) {
				text = toText.convert(value);
			} else {
				text = value.toString();
			}
			BitmapImage image;
			if (toImage != null) {
				image = toImage.convert(value);
			} else {
				image = null;
			}
			mainWidget.setText2(text);
			container.setImage(image);
		} else {
			mainWidget.setText2("");
		}
		selection = value;
		if (notify) {
			// Saving happens before the hook, so the stored property already holds the new choice
			// when onSelectionChanged runs.
			saveProperty();
			onSelectionChanged(oldValue);
		}
	}

	protected void onSelectionChanged(Object oldValue) {
	}

	private void createDisplay() {
		if (showImage) {
			// The text row gets weight 99 against the image's 1.
			displayRoot = new ItemGroup(new WeightedItem[] {
					new WeightedItem(mainWidget, 99),
					new WeightedItem(container, 1) });
		} else {
			displayRoot = mainWidget;
		}
	}

	public app.ui.ListItem getDisplay() {
		// Built lazily on first request; after that, setShowImage throws.
		if (displayRoot == null) {
			createDisplay();
		}
		return displayRoot;
	}

	public Object getSelection() {
		return selection;
	}

	public String getSelectionText() {
		return ObjectUtils.toStringOrEmpty(getSelection());
	}

	protected ActionWidget getMainWidget() {
		return mainWidget;
	}

	public PropertySelector loadProperty(String key) {
		// The key is set first, so the restored choice is also saved back and onSelectionChanged
		// fires during loading.
		this.propertyKey = key;
		try {
			selectByKey(AppInitializer.getSettings().getProperties().getString(key));
		} catch (Exception ex) {
			Logger2.logErrorDetail("Load property failed '" + key + "' " + ex.getMessage(), ex);
		}
		return this;
	}

	public void setShowImage(boolean value) {
		if (displayRoot != null) {
			// The layout is fixed once getDisplay has built it.
			throw new RuntimeException("setDisplayImage Can not be changed "
					+ "after shown.");
		}
		this.showImage = value;
	}

	public void setWidgetEnabled(boolean on) {
		mainWidget.setHighlighted(on);
	}

	public void select(Object item) {
		setSelection(item, true);
	}

	public void selectByKey(String key) {
		select(findItemByKey(key));
	}

	public PropertySelector(String title, ObjectList<Object> items, Converter<Object, String> itemToText,
			Converter<Object, BitmapImage> itemToImage,
			Converter<Object, String> itemToSubtitle) {
		this.title = title;
		this.items = items;
		this.toText = itemToText;
		this.toImage = itemToImage;
		this.toSubtitle = itemToSubtitle;
		// The image holder exists even when images are hidden, so setSelection can always update
		// it.
		container = new ImageTextItem(null, null, 0, null);
		mainWidget = new ActionWidget("") {
			@Override
			protected void onAction() {
				buildList();
			}
		};
		// The first item becomes the initial selection without saving or notifying, since notify
		// is false.
		setSelection(items.elementAt(0), false);
	}
}
