/*
 * Hosts the widget pages inside one FrameLayout. contentLayout holds pageContainer, whose stacked
 * layered views include the CanvasView, and pagerLayout, a paged strip of page views in iconRow
 * above an iconBar of page icons. setViewMode switches between mode 0 (page only), 1 (pager and
 * page) and 2 (pager only) by adding and removing these children on the UI thread, and saves the
 * mode under "widget.vmode". Page sizes come from the static getWidgetsWidth and getWidgetsHeight,
 * whose scale the "widget.height" setting picks through the log callback, and touches on
 * pageContainer are forwarded to a CanvasView.
 */
package app.ui;

import android.content.Context;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import javax.microedition.midlet.MIDlet;

import app.ui.AnimatedView;
import app.platform.AppInitializer;
import app.util.ArrayOptionSet;
import app.util.Logger;
import app.util.MeasureType;
import app.util.OptionSpec;
import app.util.TextUtils2;
import onyx.microedition.lcdui.SplitLayout;
import onyx.microedition.lcdui.TitleBar;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.HitTester;
import shared.onyx.microedition.lcdui.LayeredItem;
import shared.onyx.microedition.lcdui.Widget;

public class WidgetHost
		extends
		FrameLayout
		implements
		Logger, StateSaver {
	/**
	 * These are static, so the scale chosen by one host's setting applies to every size computed
	 * through getWidgetsHeight.
	 */
	private static float smallScale = 2.5f;
	private static float largeScale = 3.5f;
	private static float widgetScale = smallScale;
	/**
	 * Height of the icon bar; it is set by each constructor and used when sizing pagerLayout.
	 */
	public static int iconPageViewHeight;
	private LinearLayout contentLayout;
	private Display display;
	
	private PagedScrollView pager;
	private LinearLayout iconRow;
	private IconBar iconBar;
	private LinearLayout pagerLayout;
	private FrameLayout pageContainer;
    public SplitLayout splitLayout;
	

	private View overlayView;
    
	/**
	 * Last mode applied by setViewMode, read through getCurrentWidgetMode, for example by the
	 * touch listener.
	 */
	private int widgetMode;
	
    protected WidgetHost() {
        super(MIDlet.getContext());

        iconPageViewHeight = MIDlet.scaleInt(20);
        contentLayout = new LinearLayout(MIDlet.getContext());
        
        // init runs before pageContainer and pager exist, so its setViewMode call is skipped here;
        // contentLayout must be created first because init sets its orientation.
        init();
        
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        contentLayout.setFocusable(true);
        contentLayout.setFocusableInTouchMode(true);
        if (this.display == null) {
        	this.display = ((WindowManager) MIDlet.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        }
        
        pageContainer = new FrameLayout(MIDlet.getContext());
        pageContainer.setBackgroundColor(0xffffffff);
        
        // Only pageContainer is attached at first; pagerLayout is added later when setViewMode
        // applies mode 1.
        contentLayout.addView(pageContainer);
        contentLayout.setBackgroundColor(0xffffffff);
        
		pager = new PagedScrollView(7);
		pager.setBackgroundColor(0xffffffff);
		pager.setListener(this);
		iconRow = new LinearLayout(MIDlet.getContext());

		iconRow.setOrientation(LinearLayout.HORIZONTAL);
		iconRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		iconRow.setBackgroundColor(0xffffffff);
		
		pager.addView(iconRow);
		iconBar = new IconBar();
		iconBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, iconPageViewHeight));
		pagerLayout = new LinearLayout(MIDlet.getContext());
		pagerLayout.setOrientation(LinearLayout.VERTICAL);
		pagerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		pagerLayout.setBackgroundColor(0xffffffff);
		pagerLayout.addView(pager);
		pagerLayout.addView(iconBar);
		
		
		addView(contentLayout);
	
		
		
		
        // Added last, so the split overlay is drawn above contentLayout; its mode changes are
        // routed into setViewMode.
        this.setOverlayView(splitLayout = new SplitLayout() {
			@Override
			public void onModeChanged(int mode) {
				setViewMode(mode);
			}
		});
        // With Bluetooth the listener finds the canvas among all children; otherwise only a
        // focused CanvasView receives touches.
        if (MIDlet.hasBluetooth()) {
        	pageContainer.setOnTouchListener(new PageTouchListener(this));
        }
        else {
        	pageContainer.setOnTouchListener(new ChildTouchListener());
            
        }
    }

	/**
	 * Returns the first pageContainer child that is an AnimatedView layered item, or null;
	 * setViewMode uses it as a background shown during the switch.
	 */
	private AnimatedView getBG()	{
		AnimatedView bg = null;
		if (pageContainer != null) {
			int cc = pageContainer.getChildCount();
			int c = 0;
            for (c = 0; c < cc; c++) {
                View child = pageContainer.getChildAt(c);
                if (child instanceof LayeredItem) {
                    LayeredItem layered = (LayeredItem) child;
                    if (layered instanceof AnimatedView) {
                        bg = (AnimatedView) child;
                        break;
                    }
                }
            }
		}
		return bg;
	}

	private int getIconPageViewHeight()	{
		return iconPageViewHeight;
	}
    

	public static int getWidgetsHeight() {
		Context context = MIDlet.getContext();
		if (context != null) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			if (display != null) {
				// The navigation bar height is taken off before scaling; at any other rotation the
				// whole usable height is returned.
				int height = display.getHeight() - MIDlet.navigationBarHeight;
				// With getRotationDegrees() == 0 the height is divided by the scale: with 2.5 a usable height of
				// 1000 gives 400.
				return MIDlet.getRotationDegrees() == 0 ? (int) ((float) height / widgetScale) : height;
			}
		}
		
		// Without a context or a display there is no size to report.
		return 0;

	}

	public static int getWidgetsWidth() {
		Context context = MIDlet.getContext();
		if (context != null) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			if (display != null) {
				int width = display.getWidth();
				int height = display.getHeight();
				// At rotation 0 this is the full width; otherwise it is the smaller of half the
				// width and the height, so 1920 by 1080 gives 960 and 2400 by 1000 gives 1000.
				return MIDlet.getRotationDegrees() == 0 ? width : width / 2 < height ? width / 2 : height;
			}
		}
		return 0;
	}
    
	/**
	 * Forwards touches only when the touched FrameLayout's focused child is a CanvasView, so a
	 * canvas must have focus, as focusFirstChild gives it; returning true consumes the event,
	 * false leaves it to other handlers.
	 */
	private static class ChildTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
		
	        View focusedChild = ((FrameLayout) v).getFocusedChild();
	        if (focusedChild instanceof CanvasView) {
	        	CanvasView cv = (CanvasView) focusedChild;
			
				// The gesture detector sees every event before the pointer handlers; fling speed
				// is cleared on each down and the event time is kept on each move.
				cv.gestureDetector.onTouchEvent(event);
				int eventX = (int) event.getX();
				int eventY = (int) event.getY();
				switch (event.getAction()) {
				case (MotionEvent.ACTION_DOWN):
					cv.flingX = cv.flingY = 0;
					cv.onPointerReleased(eventX, eventY);
					break;
				case (MotionEvent.ACTION_UP):
					cv.onPointerDragged(eventX, eventY);
					break;
				case (MotionEvent.ACTION_MOVE):
					cv.lastTime = event.getEventTime();
					cv.onPointerPressed(eventX, eventY);
					break;
				}
				return true;
			
			}
			return false;
		}}

	/**
	 * Handles one- and two-pointer gestures for the canvas without needing the canvas to have
	 * focus.
	 */
	private static class PageTouchListener implements OnTouchListener {
		int lastAction;
		CanvasView canvas;
		WidgetHost host;

		public PageTouchListener(WidgetHost host) {
			this.host = host;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The canvas is looked up on the first touch and then kept; if several children are
			// CanvasViews, the last one found is used.
			if (this.canvas == null && v instanceof FrameLayout) {
				FrameLayout layout = (FrameLayout) v;
				int childCount = layout.getChildCount();
				for (int c = 0; c < childCount; c++) {
					View child = layout.getChildAt(c);
					if (child instanceof CanvasView) {
						this.canvas = (CanvasView) child;
					}
				}
			}
			CanvasView cv = this.canvas;
			if (cv != null) {
				int pointerCount = event.getPointerCount();
				cv.gestureDetector.onTouchEvent(event);
				int action = event.getAction();
				if (pointerCount <= 1) {
					int eventX = (int) event.getX();
					int eventY = (int) event.getY();
					switch (action) {
					case (MotionEvent.ACTION_DOWN):
						cv.flingX = cv.flingY = 0;
						cv.onPointerReleased(eventX, eventY);
						lastAction = action;
						// Outside mode 0, a first touch also hides the keyboard.
						if (host.getCurrentWidgetMode() != 0) {
							MIDlet.hideKeyboard(null);
						}
						break;
					case (MotionEvent.ACTION_UP):
						cv.onPointerDragged(eventX, eventY);
						break;
					case (MotionEvent.ACTION_MOVE):
						cv.lastTime = event.getEventTime();
						cv.onPointerPressed(eventX, eventY);
						break;
					}
				}
				else {
					int eventX = (int) event.getX();
					int eventY = (int) event.getY();
					// getX without an index reads the first pointer; the second point is the
					// highest-index pointer, which is index 1 with two fingers.
					int lastPointer = pointerCount - 1;
					int secondX = (int) event.getX(lastPointer);
					int secondY = (int) event.getY(lastPointer);
					// 261/262: second pointer down/up; a move straight after a single down starts the gesture
					if (lastAction == MotionEvent.ACTION_DOWN && MotionEvent.ACTION_MOVE == action) {
						lastAction = 261;
						action = 261;
					}
					// After the conversion lastAction is 261, so further moves take the
					// ACTION_MOVE case until the next single-pointer down.
					switch (action) {
					case (MotionEvent.ACTION_MOVE):
						cv.lastTime = event.getEventTime();
						cv.onPointerDraggedArea(eventX, eventY, secondX, secondY);
						break;
					case (261):
						cv.flingX = cv.flingY = 0;
						cv.onPointerPressedArea(eventX, eventY, secondX, secondY);
						break;
					case (262):
						cv.onPointerReleasedArea(eventX, eventY, secondX, secondY);
						break;
					}
				}
				return true;
			}
			return false;
		}
	}

	/**
	 * Settings callback registered in init: a "widget.height" value of "0" selects the 2.5 scale
	 * and any other value selects 3.5; other property names are ignored.
	 */
	@Override
	public void log(String property) {
		if (property.equals("widget.height")) {
			if ("0".equals(AppInitializer.getSettings().getProperties().getString(property))) {
				widgetScale = smallScale;
			}
			else {
				widgetScale = largeScale;
			}
		}
	}

	/**
	 * Called by the pager, which has this host as its listener; keeps the icon bar in step with
	 * the pages.
	 */
	@Override
	public void onRefresh() {
		notifyIconBar();
	}
	
	public String getCurrentWidgetId() {
		View content = pager.getCurrentView();
		
		if ((content != null) && (content instanceof Widget)) {
            return ((Widget) content).getWidgetId();
		}
		
		return null;
	}
	
	public int getCurrentWidgetMode() {
		return widgetMode;
	}

	/**
	 * Counts the pages in iconRow, not the layers in pageContainer.
	 */
	public int getWidgetSize() {
		return pageContainer == null ? 0 : iconRow.getChildCount();
	}
	
	
	/**
	 * The work is posted to the UI thread, so the method returns true at once whatever the
	 * outcome; the invalidate below may run before the view is added.
	 */
	public boolean addWidget(Object widget) {
		if (pageContainer != null && PlatformHost.instance != null && widget instanceof View) {
        	final View widget2 = (View) widget;
			PlatformHost.instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
		        	try {
		        		// A view already in the container is only made visible again and keeps its
		        		// place in the stack.
		        		boolean exists = pageContainer.indexOfChild(widget2) != -1;
		        		boolean inserted = false;
		        		if (exists) {
							widget2.setVisibility(View.VISIBLE);
		        		}
		        		else {
			        		if (widget instanceof LayeredItem) {
			        			LayeredItem layeredItem = (LayeredItem) widget;
			        			int pageLayoutChildCount = pageContainer.getChildCount();
			        			// A layered view is inserted before the first layered child with a
			        			// strictly higher Z: a new Z of 2 among children with Z 1 and 3
			        			// goes to index 1, and an equal Z goes after the existing views.
			        			for (int c = 0; !inserted && c < pageLayoutChildCount; c++) {
			        				View child = pageContainer.getChildAt(c);
			        				if (child instanceof LayeredItem) {
			        					LayeredItem layeredChild = (LayeredItem) child;
			        					if (layeredChild.getLayerZPosition() > layeredItem.getLayerZPosition()) {
			        						pageContainer.addView(widget2, c);
			        						inserted = true;
			        					}
			        				}
			        			}
			        		}
			        		
			        		// Non-layered views, and layered views with no higher child, go on
			        		// top.
			        		if (!inserted) {
							pageContainer.addView(widget2);
			        		}
							widget2.setVisibility(View.VISIBLE);
			        	}
	        		} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
        	postInvalidate();
		}
		return true;
    }
	
	/**
	 * Adds the page to iconRow once, sized to the widget area, then chooses the current page and
	 * refreshes the edge buttons and icons.
	 */
	public void showWidget(Object widget, boolean select) {
		View widgetContent = (View) widget;
		
		View currentConten = pager.getCurrentView();
		
		if (iconRow.indexOfChild(widgetContent) == -1) {
    		int position = -1;
    		int width = WidgetHost.getWidgetsWidth();
    		int height = WidgetHost.getWidgetsHeight();
            // A TitleBar page also shows the pager widget with the same id, takes its preferred
            // position and gets fixed layout params.
            if (widgetContent instanceof TitleBar) {
        		TitleBar titleBar = (TitleBar) widgetContent;
    			Widget w = pager.findWidgetById(titleBar.getWidgetId());
    			if (w != null) {
        			w.show();
    			}
        		position = titleBar.getPreferredPosition();
        		titleBar.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            }
    		widgetContent.setMinimumWidth(width);
    		widgetContent.setMinimumHeight(height);
    		if (position == -1) {
    			iconRow.addView(widgetContent);
    		}
    		else {
    			// a page that asks for a place past the pages shown goes last
    			iconRow.addView(widgetContent, Math.min(position, iconRow.getChildCount()));
    		}
		}
		if (select) {
			pager.setCurrentView(widgetContent);
		}
		else if (currentConten != null) {
			pager.setCurrentView(currentConten);
		}
		
		updatePageEdges();
		notifyIconBar();
	}

	/**
	 * Visibility here means being attached to contentLayout, because setViewMode adds and removes
	 * these views rather than hiding them.
	 */
	public boolean isPageVisible() {
		return contentLayout.indexOfChild(pageContainer) != -1;
	}
	
	public boolean isPagerVisible() {
		return contentLayout.indexOfChild(pagerLayout) != -1;
	}
	
	/**
	 * registers the widget height option and applies the orientation
	 */
	public void init()
	{
        try {
        	// Registers the option with this host as its callback and "0" as the default, then
        	// applies the stored value through log; a failure leaves widgetScale unchanged.
        	OptionSpec height_spec = new OptionSpec(MeasureType.CHOICE, 3, 2, StringTable.functionBarHeight,StringTable.functionBarHeightHint, new ArrayOptionSet(StringTable.functionBarOptions), this);
	    	AppInitializer.getSettings().getProperties().putWithCallback("widget.height", "" + 0, height_spec);
			log("widget.height");
		} catch (Exception e) {
		}
		
		// Rotation 0 stacks pager and page vertically; otherwise they sit side by side and the
		// small scale is forced.
		if (MIDlet.getRotationDegrees() == 0) {
			contentLayout.setOrientation(LinearLayout.VERTICAL);
		}
		else {
			contentLayout.setOrientation(LinearLayout.HORIZONTAL);
			widgetScale = smallScale;
		}
		if (pager != null) {
			this.setViewMode(0);
		}
	}

	
	public boolean isCurrentWidget(Object widget) {
		return pager.isCurrentView((View) widget);
	}
	
	/**
	 * Like addWidget, this is posted and returns true at once; visible layered views are detached,
	 * and any other view found stays attached but invisible.
	 */
	public boolean hideWidget(Object widget) {
		if (pageContainer != null && PlatformHost.instance != null && widget instanceof View) {
			final View widget2 = (View) widget;
			PlatformHost.instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
		        	try {
		        		if (pageContainer.indexOfChild(widget2) >= 0) {
		            		if (widget instanceof LayeredItem) {
			        			LayeredItem layeredItem = (LayeredItem) widget;
			        			if (layeredItem.isVisible()) {
			        				pageContainer.removeView(widget2);
				        		}
			            	
			            	}
		        			widget2.setVisibility(View.INVISIBLE);
		        		}
			        	
	        		} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
        	postInvalidate();
		}
		return true;
	}

	public void removeWidget(Object widget) {
		View content = (View) widget;
		
		// Leaving the current page first returns to mode 0; that switch is posted and runs after
		// the removal below.
		if (pager.isCurrentView(content)) {
			this.setViewMode(0);
		}

		pager.removeView(content);
        updatePageEdges();
		notifyIconBar();
	}



	/**
	 * Gives the first CanvasView focus, which ChildTouchListener needs before it forwards touches.
	 */
	public void focusFirstChild() {
		int childCount = pageContainer.getChildCount();
		for (int c = 0; c < childCount; c++) {
			View child = pageContainer.getChildAt(c);
			if (child instanceof CanvasView) {
				child.requestFocus();
				break;
			}
		}
	}

	/**
	 * refresh runs only when the flag actually changes.
	 */
	public void set3dButtonModus(boolean useButtons) {
		if (splitLayout.splitEnabled != useButtons) {
			splitLayout.splitEnabled = useButtons;
			splitLayout.refresh();
		}
	}
	

	public void setOverlayVisible(boolean on) {
		if (this.overlayView != null) {
			if (on) {
				this.overlayView.setVisibility(View.VISIBLE);
			}
			else {
				this.overlayView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void setOverlayView(View view) {
		// Removing first lets the same view be set again without an already-has-parent error, and
		// adding it again puts it on top of the stack.
		this.removeView(view);
		this.addView(view);
		this.overlayView = view;
	}
	
	public void setWidgetSystemTouchListener(HitTester touchListener) {
		pager.setWidgetSystemTouchListener(touchListener);
	}

	public void setCurrentWidgetById(String widgetId) {
		pager.setCurrentWidgetById(widgetId);
	}
    
	/**
	 * Only the choice of mode is synchronized; the layout changes are posted to contentLayout and
	 * run later on the UI thread.
	 */
	synchronized public void setViewMode(int viewMode) {
		// 10 restores the saved mode: a saved 0 leaves everything as it is, and any saved value
		// above 1 is applied as 1, so a saved 2 comes back as mode 1.
		if (10 == viewMode) {
			viewMode = loadViewMode();
			if (viewMode == 0) {
				return;
			}
			else if (viewMode > 1) {
				viewMode = 1;
			}
		}
			
		// The background layer is painted white during the switch and cleared 6 ms after it.
		final AnimatedView bg = this.getBG();
	
		if (bg != null) {
			bg.setBackgroundColor(0xffffffff);
		}
		final int mode = viewMode;
		Runnable doSetViewMode = new Runnable() {
			@Override
			public void run() {

				// Saved before the layout changes, so loadViewMode and the touch listener see the
				// new mode.
				saveWidgetMode(mode);
				switch (mode) {
				// Mode 0 shows the page only; widget sizes are recomputed and the keyboard is
				// hidden.
				case (0):
					if (!isPageVisible()) {
						contentLayout.addView(pageContainer);
						focusFirstChild();
					}
					else if (AppInitializer.getSettings() != null) {
						AppInitializer.getSettings().refresh();
					}
					contentLayout.removeView(pagerLayout);
					splitLayout.applyMode(0);

					updateWidgetSizes();
					MIDlet.hideKeyboard(null);
					break;
				// Mode 1 inserts pagerLayout at index 0, before the page, so it sits above the
				// page at rotation 0 and to its left otherwise.
				case (1):
					if (!isPageVisible()) {
						contentLayout.addView(pageContainer);
						focusFirstChild();
					} else if (AppInitializer.getSettings() != null) {
						AppInitializer.getSettings().refresh();
					}
					pager.refresh();
					if (!isPagerVisible()) {
						contentLayout.addView(pagerLayout, 0);
					}
					pager.refreshCurrentView();
					splitLayout.applyMode(1);
					break;
				// Mode 2 detaches the page and resizes the pager.
				case (2):
					if (contentLayout.indexOfChild(pager) == -1 && pagerLayout.indexOfChild(pager) == -1) {
						contentLayout.addView(pager, 0);
					}
					contentLayout.removeView(pageContainer);
					pager.resize(true);
					pager.refreshCurrentView();
					splitLayout.applyMode(2);
					break;
				}
				// pagerLayout is sized to the pager plus the icon bar height.
				if (MIDlet.getRotationDegrees() == 0) {
					pagerLayout.getLayoutParams().width = pager.getLayoutParams().width;
					pagerLayout.getLayoutParams().height = pager.getLayoutParams().height + getIconPageViewHeight();
				}
				else {
					pagerLayout.getLayoutParams().width = pager.getLayoutParams().width;
					pagerLayout.getLayoutParams().height = pager.getLayoutParams().height + getIconPageViewHeight();
				}

				if (bg != null) {
					contentLayout.postDelayed(new Runnable() {
						@Override
						public void run() {
							bg.setBackgroundResource(0);
							bg.dismiss();
						}
					}, 6);
				}
			}
		};
		contentLayout.post(doSetViewMode);
	}
	
	/**
	 * Reads the mode saved by saveWidgetMode; returns 0 if the settings cannot be read.
	 */
	public static int loadViewMode()
	{
		try	{
			return TextUtils2.parseIntSafe(AppInitializer.getSettings().getProperties().getString("widget.vmode"));
		}
		catch (Exception e)	{
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Sets each TitleBar page's buttons by its position: a lone page has none, the first has only
	 * the menu, the last only back, and any middle page both; with three pages, only the middle
	 * one gets both.
	 */
	private void updatePageEdges() {
		if (pageContainer != null) {
			int childCount = this.iconRow.getChildCount();
			for (int c = 0; c < childCount; c++) {
				View widget = this.iconRow.getChildAt(c);
				if (widget instanceof TitleBar) {
					TitleBar titleBar = (TitleBar) widget;
					if (childCount == 1) {
						titleBar.hideButtons();
					}
					else if (c == 0) {
						titleBar.showMenuOnly();
					}
					else if (c == childCount - 1) {
						titleBar.showBackOnly();
					}
					else {
						titleBar.showBothButtons();
					}
					
				}
			}
		}
	}


	private void saveWidgetMode(int mode) {
		try {
			this.widgetMode = mode;
			AppInitializer.getSettings().getProperties().putString("widget.vmode", "" + widgetMode);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * Applied in mode 0: each page gets the current widget area size; existing TitleBar params are
	 * changed in place and created when absent.
	 */
	private void updateWidgetSizes() {
		if (pageContainer != null) {
			int childCount = this.iconRow.getChildCount();
			int widgetsWidth = WidgetHost.getWidgetsWidth();
			int widgetsHeight = WidgetHost.getWidgetsHeight();
			for (int c = 0; c < childCount; c++) {
				View widget = this.iconRow.getChildAt(c);
				if (widget instanceof TitleBar) {
					TitleBar titleBar = (TitleBar) widget;
					ViewGroup.LayoutParams layoutParams = titleBar.getLayoutParams();
					if (layoutParams != null) {
						layoutParams.height = widgetsHeight;
						layoutParams.width = widgetsWidth;
					}
					else {
						titleBar.setLayoutParams(new LinearLayout.LayoutParams(widgetsWidth, widgetsHeight));
					}
				}
				widget.setMinimumWidth(widgetsWidth);
				widget.setMinimumHeight(widgetsHeight);
			}
		}
	}

	/**
	 * Hands the pages and the current page id to the icon bar's populate.
	 */
	private void notifyIconBar() {
		if (this.iconBar != null) {
			this.iconBar.populate(iconRow, this.getCurrentWidgetId());
		}
	}



}
