/*
 * Lists services from the service manager, starts the selected one with this screen as listener,
 * and shows one row per item the service reports. start must run first, because it sets form,
 * tours and the list that the other methods use. Service callbacks arrive through onStateChanged
 * and go to the UI thread as ItemLoader tasks, which use the package-visible fields form, loaded,
 * active and currentTour. Choosing a row hands the current service and that item to the state
 * store.
 */
package app.ui3;

import k.a.service.BaseServiceManager;
import k.a.service.HeartRateService;
import k.a.service.Named;
import k.a.service.ServiceEventListener;
import k.a.service.StateStore;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.ChoiceItem;
import app.ui.ListItem;
import app.ui.LabeledItem;
import app.ui.ProgressToast;
import app.ui.ScreenListener;
import app.ui.WidgetContract;
import app.ui2.Alerts;
import app.ui2.DisplayController2;
import app.util.Logger2;
import app.util.ObjectList;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActionWidget;
import shared.onyx.microedition.lcdui.Visualisation;

public class RouteSelectScreen implements ServiceEventListener, ScreenListener, ActionListener {
	
	StateStore controller;
    private ChoiceItem list;
    LabeledItem form;
    HeartRateService tours[];
    private String tourNames[];
    HeartRateService currentTour;
    
    private ActionLabel exitCommand;
    boolean active = false;
    
    private WidgetContract session;
    
    ObjectList<Object> loaded = new ObjectList<>();

	private void loadTours() {
		// The service list is fetched once; later starts reuse it.
		if (this.tours == null) {
			tours = BaseServiceManager.getInstance().getServices();
	    	tourNames = new String[tours.length];
	    	for (int i = 0; i< tours.length; i++) {
	    		Logger2.write("["+i+"] "+ tours[i].getName());
	    		tourNames[i] = tours[i].getName();
	    	}
		}
	}
    
    final void openTour(final HeartRateService renderer, final boolean forceLoad) {
    	this.openTourAsync(renderer, forceLoad, this);
    }
    
	private void openTourAsync(final HeartRateService renderer, final boolean forceLoad, final ServiceEventListener listener) {
		DisplayController2.runOnUiThread(new Runnable() {
			public void run(){
				try {
					refresh(forceLoad);
			    	// refresh resets the previous service before currentTour is replaced and the
			    	// new one started.
			    	RouteSelectScreen.this.currentTour = renderer;
			    	RouteSelectScreen.this.currentTour.start(listener, 0L);
				} catch (Exception ex) {
	    			ex.printStackTrace();
	    		}
			}
		});
	}
	
	private void refreshAsync(final boolean forceClear) {
		DisplayController2.runOnUiThread(new Runnable() {
			public void run(){
				refresh(forceClear);
			}
		});
	}

	private void refresh(boolean forceClear) {
		try {
			if (currentTour != null) {
				currentTour.reset();
			}
			if (forceClear){
				loaded.clear();
				// After a removal the index steps back, so the next item, now shifted into this
				// slot, is not skipped.
				for (int i=0;i < form.itemCount();i++) {
					if (form.getItem2(i) instanceof ActionWidget) {
						form.removeItem(i);
						i--;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
    
	public void onItemAction(ActionLabel actionLabel, WidgetContract onyxWidget) {
        // Leaving marks the screen inactive, so later item callbacks stop reopening the service.
        if (actionLabel == exitCommand) {
            active = false;
            refreshAsync(true);
            if (form != null) form.updateDialog();
        }
	}
	
	@Override
	public void onStateChanged(Named event, boolean available) {
		DisplayController2.runOnUiThread(new ItemLoader(this, event, available));
	}


	@Override
	public void onError(int cause, String text) {
		// Only cause 4 is handled, by showing the bluetoothDisabled alert.
		if (cause == 4) {
			if (form != null) form.updateDialog();
			Alerts.showInfoAlert(StringTable.attention, StringTable.bluetoothDisabled );
		}
	}

	@Override
	public void onTick(long totalUpdates, int delta) {
	}

	@Override
	public void onScreenChanged(ListItem source) {
		if (source == list) {
			int index = list.getSelectedIndex();
			// Indexes past the end of tours are ignored.
			if (index < tours.length) {
				this.openTour(tours[index], true);
			}
		}
	}
	
    public void start(StateStore existing){
        this.controller = existing;
        this.session = DisplayController2.getScreen().getActiveScreen();

        active = true;

        loadTours();
        
        form = new LabeledItem(StringTable.searchDevicesDots, Visualisation.EMPTY);
        form.setItemConfig(this);
        form.setCommandListener(this);
        exitCommand = new ActionLabel(StringTable.back, 2, 0);
        form.addCommand(exitCommand);
        form.addItem(list = new ChoiceItem("", 4, tourNames, null));
        form.setTicker(new ProgressToast(StringTable.searchDevicesDots));
        form.applyStyle(null);
        
        // With at least one service, the first is started right away, clearing earlier rows.
        if (tours.length > 0) {
        	this.openTour(tours[0], true);
        }

    }


	public void showEntry(Named item) {
		// Stores the item together with the currently started service.
		this.controller.saveState(currentTour, item);
		if (form != null) form.updateDialog();
	}

}
