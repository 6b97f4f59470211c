/*
 * List screen for one page index of the statistics manager: it holds one PageStatisticsEntry per
 * supported StatisticValue and listens to the manager. A type-1 change rebuilds every row on the
 * UI thread; rows call refreshPages, which re-runs only the base list rebuild.
 */
package app.pager;

import app.stats.ChangeListener;
import app.stats.StatisticValue;
import app.stats.StatisticsManager;
import app.ui2.DisplayController2;

import app.util.ObjectList;

import app.draw.list.ListScreen;

public class PagerStatisticsItem extends ListScreen implements ChangeListener, Runnable {
	private int pageIndex;
	private StatisticsManager pager;
	
	public String getIconName() {
		return "pager_statistics.svg";
	}
	public PagerStatisticsItem(final StatisticsManager pager, final int pageIndex, final String title) {
		super(title);
		this.pageIndex = pageIndex;
		this.pager = pager;
		// Rows are built before the listener is added, so the list exists before any change can
		// trigger another rebuild.
		rebuild();
		this.pager.addListener(this);
	}
	
	@Override
	public void rebuild() {
		final ObjectList<StatisticValue> values = pager.getStatistics(pageIndex);
		clearItems();
		// Unsupported values get no row at all.
		for(final StatisticValue value : values) {
			if(value.isSupported()) {
				final PageStatisticsEntry page = new PageStatisticsEntry(
						value, this);
				addItem(page);
			} 
		}
		refreshPages();
	}
	
	
	public void refreshPages() {
		super.rebuild();
	}
	
	@Override
	public void onChange(final int type) {
		if(1 == type) {
			DisplayController2.runOnUiThread(this);
		} 
	}
	@Override
	public void run() {
		rebuild();
	}
}
