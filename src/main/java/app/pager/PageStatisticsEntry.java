/*
 * List row bound to one StatisticValue: its sort order is the value's priority, its time text is
 * the value's average string, and it starts full width when the value is enabled. The overridden
 * setters write sort order and width back to the value. The icon opens a dialog for editing them,
 * and edits call refreshParent so the owning PagerStatisticsItem re-sorts its rows.
 */
package app.pager;

import app.stats.ChangeListener;
import app.stats.StatisticValue;
import app.ui2.DisplayController2;
import app.events.ListenerAdapter;
import app.property.PropertyLoader;

import app.ui.ActionDialog;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.ChoiceItem;
import app.ui.ScreenListener;
import app.ui.SeparatorWidget;
import app.ui.TextButton;
import app.ui.TextInputItem;
import app.ui.WidgetContract;

import app.draw.list.ListScreen;

import shared.onyx.lang.StringTable;

public class PageStatisticsEntry extends ListScreen.ListItem implements ChangeListener, Runnable {
	private StatisticValue page;
	private PagerStatisticsItem parentPager;
	public PageStatisticsEntry(final StatisticValue page, final PagerStatisticsItem parentPager) {
		super(page.getStatistic(), page.getName());
		page.setListener(this);
		this.page = page;
		this.parentPager = parentPager;
		// Calls the base setters directly, so the initial values are not written back to the
		// StatisticValue as the overrides below would do.
		super.setSortOrder(getPageNumber());
		// full width when the page is enabled
		super.setFullWidth(isPageEnabled());
		// Fills in the time text once at construction, by the same path a type-0 change takes.
		onChange(0);
		
	}
	
	@Override
	public void onIconClicked() {
		final TextInputItem priority = new TextInputItem(StringTable.priority, "", 4, 12290);
		final ActionDialog dlg = new ActionDialog(page.getName());
		final ChoiceItem pageOrder = new ChoiceItem(StringTable.pageOrder, 1);
		pageOrder.appendItem(StringTable.pageOrderFirst, null);
		pageOrder.appendItem(StringTable.pageOrderSecond, null);
		pageOrder.appendItem(StringTable.pageOrderThird, null);
		pageOrder.appendItem(StringTable.pageOrderFourth, null);
		pageOrder.appendItem(StringTable.pageOrderLast, null);
		
		
		final ChoiceItem displayMode = new ChoiceItem(StringTable.displayMode, 2);
		displayMode.appendItem(StringTable.fullWidth, null);
		displayMode.setSelected(0, isPageEnabled());
		final PageStatisticsEntry self = this;
		
		dlg.setCommandListener(new ActionListener() {
			// This is captured when the listener is created, before the dialog is made current, so
			// closing returns to the screen that opened the dialog.
			WidgetContract screen = DisplayController2.getScreen().getActiveScreen();
			@Override
			public void onItemAction(final ActionLabel command, final WidgetContract displayable) {
				int value = 0;
				try {
					// Empty or unparsable text leaves value at 0, which is in range and becomes
					// sort order 0.
					value = Integer.parseInt(priority.getEditText());
				} catch (final Exception e) {
					// not a number: use 0
				}
				// Only 0 to 39 is applied; other numbers keep the old order, but the list is still
				// refreshed and the dialog still closed.
				if((value >= 0) && (40 > value)) {
					self.setSortOrder(value);
				}
				// refresh the parent list
				self.refreshParent();

				// close the dialog
				DisplayController2.getScreen().setCurrent(screen);
			}
		});
		dlg.setItemConfig(new ScreenListener() {
			@Override
			public void onScreenChanged(final app.ui.ListItem changed) {
				if(ListenerAdapter.dispatch(changed)) {
					return;
				}
				if(changed == pageOrder) {
					// With the five choices this gives 3 minus the index, times ten, plus one:
					// first 31, second 21, third 11, fourth 1, and last gives -9, clamped to 0.
					int listPos = pageOrder.size() - 2 - pageOrder.getSelectedIndex();
					listPos *= 10;
					listPos += 1;
					if(listPos < 0) listPos = 0;
					priority.setText("" + listPos);					
				} else if(changed == displayMode) {
					self.setFullWidth(displayMode.isSelected(0));
				}
			}
		});
		int position = getPageNumber();
		// map the priority to the order choice, highest tens first
		position = position / 10;
		switch(position) {
		case 0: pageOrder.setSelected(3, true); break;
		case 1: pageOrder.setSelected(2, true); break;
		case 2: pageOrder.setSelected(1, true); break;
		case 3: pageOrder.setSelected(0, true); break;
		}
		// populate the priority
		priority.setText("" + getPageNumber());
 
		dlg.addItem(new TextButton(null, page.getDescription(), 1));
		dlg.addItem(pageOrder);
		dlg.addItem(priority);
		dlg.addItem(displayMode);
		dlg.addCommand(DisplayController2.titleStyle);
		final String[] keyMap = page.getExtraKeys();
		
		// Extra keys add a separator titled with the details plus their property editors; a null
		// or empty array adds neither.
		if (keyMap != null && keyMap.length > 0) {
			dlg.addItem(new SeparatorWidget(page.getDetails()));
			PropertyLoader.loadAll(dlg, keyMap);
		}
		DisplayController2.getScreen().setCurrent(dlg);
	}
	
	@Override
	public void setFullWidth(final boolean fullWidth) {
		super.setFullWidth(fullWidth);
		page.setEnlargement(fullWidth);
	}
	
	@Override
	public void setSortOrder(final int sortOrder) {
		super.setSortOrder(sortOrder);
		page.setPriority(sortOrder);
	}
	
	public boolean isPageEnabled() {
		return page.isEnabled();
	}
	public int getPageNumber() {
		return page.getPriority();
	}
	
	public void refreshParent() {
		parentPager.refreshPages();
	}
	
	@Override
	public void onChange(final int type) {
		// Only type 0 refreshes; posting to the UI thread makes setTimeText run there.
		if(0 == type) {
			DisplayController2.runOnUiThread(this);
		} 
	}
	@Override
	public void run() {
		setTimeText(page.getAverageString());
	}
	
	@Override
	public String toString() {
		return page.getName();
	}
}
