/*
 * A clickable row for one discovered item; activating it saves that item through the owning
 * screen.
 */
package app.ui3;

import shared.onyx.microedition.lcdui.ActionWidget;

class ItemLabel extends ActionWidget {
	final ItemLoader loader;
	
	ItemLabel(ItemLoader loader, String itAddress) {
		super(itAddress);
		this.loader = loader;
	}
		
    protected void onAction() {
    	loader.screen.showEntry(loader.item);
    }
}
