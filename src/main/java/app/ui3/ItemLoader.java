/*
 * Runs on the UI thread for each state change: adds a row for a new, named item once, then either
 * reopens the current service or stops the progress ticker.
 */
package app.ui3;

import k.a.service.Named;

class ItemLoader implements Runnable {
	final RouteSelectScreen screen;
	final Named item;
	final boolean select;
	
	ItemLoader(RouteSelectScreen screen, Named item, boolean select) {
		this.screen = screen;
		this.item = item;
		this.select = select;
	}
	
	public void run() {
		if (item != null && !screen.loaded.contains(item)){
			String itAddress = item.getName();
			if (itAddress != null && itAddress.length() > 0) {
				ItemLabel b = new ItemLabel(this, itAddress);
				screen.form.addItem(b);
				screen.loaded.add(item);
			}
		}
		if (select && screen.active) {
			screen.openTour(screen.currentTour, false);
		} else {
			screen.form.setTicker(null);
		}
	}
}
