/*
 * Horizontal pager over one LinearLayout of page views, each sized to one page width. addView
 * stores that layout as container, and every lookup and resize reads it, so addView must run
 * before them. The current page is currentIndex, and its scroll offset is currentIndex *
 * pageWidth. Pages change through setCurrentView or setCurrentWidgetById, through drags measured
 * in onTouch, and through flings when they are not blocked. Touch and fling page changes notify
 * the StateSaver. onInterceptTouchEvent claims down-touches that fall inside the HitTester region.
 */
package app.ui;

import android.content.Context;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import javax.microedition.midlet.MIDlet;

import shared.onyx.microedition.lcdui.HitTester;
import shared.onyx.microedition.lcdui.Widget;

public class PagedScrollView extends HorizontalScrollView implements View.OnTouchListener, GestureDetector.OnGestureListener {

	private LinearLayout container;
	private StateSaver listener;
	private int scrollOffset = 0;
	/**
	 * A cached child count, refreshed by the lookup methods and by resize; onFling and onTouch use
	 * whatever value is cached.
	 */
	private int childCount = 0;
	private int currentIndex = 0;
	private float downX = 0;
	/**
	 * Stays true until the first MOVE of a gesture records downX, and is set back to true on UP.
	 */
	private boolean touchStart = true;
	private int pageWidth = 0;
	private GestureDetector gestureDetector;
	/**
	 * It starts as true and nothing in this class clears it, so onFling returns false at once.
	 */
	private boolean flingBlocked = true;
	private Display display;

	private int lastWidth;
	private int lastHeight;

	private HitTester widgetTouchListener;
	private float lastTouchX;
	
    /**
     * Sets no touch handling of its own; refresh runs before any container exists, so only the
     * scroller's own layout params are set.
     */
    public PagedScrollView() {
		super(MIDlet.getContext());
		display=((WindowManager)MIDlet.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		refresh();
	}


	/**
	 * Only this constructor creates the gesture detector and installs the touch listener, and
	 * onTouch needs both.
	 */
	public PagedScrollView(int buffer) {
		this();
		pageWidth = WidgetHost.getWidgetsWidth();
		this.gestureDetector = new GestureDetector(this);
		setOnTouchListener(this);
    }

	/**
	 * Returns the position of the first Widget child with a matching id, or -1 for a null id or no
	 * match.
	 */
	private int indexOfWidgetId(String widgetId)
	{
		if (widgetId == null) {
			return -1;
		}
		LinearLayout c = container;
		childCount = c.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			View v = c.getChildAt(i);
			if (v instanceof Widget)
			{
				Widget w = (Widget)v;
				if (w.getWidgetId().equals(widgetId)) return i;
			}
		}
		return -1;
	}

	private int indexOfView(View v) {
		LinearLayout c = container;
		childCount = c.getChildCount();
		for (int i = 0; i < childCount; i++) {
			// Compares by reference, not by equals.
			if (v == c.getChildAt(i)) return i;
		}
		return -1;
	}
	
	private void notifyListener() {
		StateSaver l = listener;
		if (l != null) {
			l.onRefresh();
		}
	}

	@Override
	public void addView(View v) {
		super.addView(v);

		// Each added view replaces the stored container, and a view that is not a LinearLayout
		// throws ClassCastException.
		container = (LinearLayout)v;
	}

	public Widget findWidgetById(String id) {
		if (id != null) {
			LinearLayout c = container;
			childCount = c.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View o = c.getChildAt(i);
				if (o instanceof Widget) {
					Widget w = (Widget)o;
					if (w.getWidgetId().equals(id)) return w;
				}
			}
		}
		return null;
	}

	public void refresh() {
		resize(false);
	}

	public void resize(boolean fullScreen) {

		// Full screen uses the display size minus the navigation bar height; otherwise the size
		// comes from the widget area.
		int width = (fullScreen ? display.getWidth() : WidgetHost.getWidgetsWidth());
		int height = (fullScreen? 
				(display.getHeight() - MIDlet.navigationBarHeight) : WidgetHost.getWidgetsHeight());

		// The last sizes start at 0, so an unchanged size, including a first request of 0 by 0,
		// does nothing.
		if (lastWidth == width && lastHeight == height)
			return;
		
		lastWidth = width;
		lastHeight = height;
		
		int orientation = MIDlet.getRotationDegrees();
		// Only a rotation of 0 counts as portrait; 180 is handled like landscape.
		boolean isPortrait = orientation == 0;
		
		ViewGroup.LayoutParams para = getLayoutParams();
		// The icon page height is subtracted except in portrait when not full screen; for example,
		// 800 in landscape with 100 for the icon page gives 700.
		height -= (isPortrait && !fullScreen? 0 : WidgetHost.iconPageViewHeight);
		if (para != null) 
		{
			if (isPortrait) {
				para.height = height; 
				para.width = LayoutParams.FILL_PARENT;
			} else {
				para.height = height;
				para.width = width;
			}
		} 
		else 
		{
			if (isPortrait) {
				setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, height));
			} else {
				setLayoutParams(new FrameLayout.LayoutParams(width, height));
			}
		}
		LinearLayout c = container;
		if (c != null) {
			childCount = c.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View v = c.getChildAt(i);
				ViewGroup.LayoutParams p = v.getLayoutParams();
				// Sizes of 0 or below are skipped, and pageWidth follows the width only when at
				// least one page exists.
				if (height > 0) {
					if (p != null) p.height = height;
					v.setMinimumHeight(height);
				}
				if (width > 0) {
					if (p != null) p.width = width;
					pageWidth = width;
					v.setMinimumWidth(width);
				}
				((Widget)v).setBounds(width, height);
			}

		}
	}


	public boolean isCurrentView(View v) {
		// Checks the range first, so a stale currentIndex yields false instead of a child lookup.
		return (container.getChildCount() > currentIndex && container.getChildAt(currentIndex) == v);
    }


	public View getCurrentView() {
		return container.getChildAt(currentIndex);
    }
 
	
    public int getScrollViewCount()
    {
    	return container.getChildCount();
    }
    


	public void refreshCurrentView() {
		View v = getCurrentView();
		if (v != null) {
			setCurrentView(v);
		}
	}
    
    public void setCurrentView(View v) {
    	v.requestFocus();
    	final PagedScrollView me = this;
    	int i = indexOfView(v);
		if (1 != currentIndex) {
			MIDlet.hideKeyboard(null);
		}
    	if (i != -1) {
    		currentIndex = i;
    		// For example, page 2 with a pageWidth of 480 scrolls to 960. The scroll is posted, so
    		// it runs on a later pass of the UI queue.
    		scrollOffset = i * pageWidth;
    		me.post(new Runnable() {
    			@Override
    			public void run() {
    				me.scrollTo(scrollOffset, 0);
    			}
    		});
    	}
    }
     

    public void setCurrentWidgetById(String widgetId) {
    	int i = indexOfWidgetId(widgetId);
    	childCount = container.getChildCount();
    	if (i >= 0 && i < childCount) {
    		setCurrentView(container.getChildAt(i));
    	}
    }
    
    public void setListener(StateSaver l) {
    	listener = l;
    }

	@Override
	public void removeView(View v) {
        int i = indexOfView(v);
        if (i != -1) {
        	// Keeps currentIndex on the same page when an earlier page goes; for example, with
        	// current page 3, removing page 1 makes it 2. The page is removed from the container,
        	// not from this scroller.
        	if (currentIndex > i) currentIndex--;
			container.removeView(v);
        }
    	
    }
	
	public void setWidgetSystemTouchListener(HitTester widgetTouchListener) {
		this.widgetTouchListener = widgetTouchListener;
	}


	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
		if (flingBlocked) return false;
		boolean used = false;
		if (e1 != null && e2 != null) {
			// A fling counts only when the finger travels over 300 px horizontally and the
			// horizontal speed is above 300.
			if((e1.getX()-e2.getX()) > 300 && Math.abs(vx)>300){
				used  = true;
				if (currentIndex < childCount) currentIndex++;
			}  else if((e2.getX()-e1.getX()) > 300 && Math.abs(vx)>300){
				used = true;
				if (currentIndex > 0) currentIndex--;
			}
			scrollOffset = currentIndex * pageWidth;
			smoothScrollTo(0, scrollOffset);
			notifyListener();			
		}
		return used;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}


	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float vx, float vy) {
		return false;
	}


	@Override
	public void onShowPress(MotionEvent e) {
	}


	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only DOWN events are tested; returning true makes this view take the rest of the gesture
		// instead of its children.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			HitTester l = widgetTouchListener;
			if (l != null && l.containsPoint((int)ev.getX(), (int)ev.getY())) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		boolean out = false;
		if (gestureDetector.onTouchEvent(event)) {
			out =  true;
		} else {
			out = gestureDetector.onTouchEvent(event);
			int x = (int)event.getRawX();
			switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// DOWN is not tracked here, so the start of a drag is the first MOVE's raw x.
					if (touchStart) {
						downX = x;
						touchStart = false;
					}
					break;
				case MotionEvent.ACTION_UP:
					touchStart = true;
					float tx = x;
					lastTouchX = tx;
					// a swipe of a tenth of the page width switches the page
					int diff = pageWidth / 10;
					if (downX - tx > diff) {
						// Stops at the last page, so a drag there only snaps back.
						if (currentIndex < childCount - 1) {
							currentIndex++;
							getCurrentView();
							MIDlet.hideKeyboard(null);
						}
					} else if (tx - downX > diff) {
						if (currentIndex > 0) {
							currentIndex--;
							getCurrentView();
							MIDlet.hideKeyboard(null);
						}
					} 
					// Snaps to the current page on every UP, even after a short drag, and always
					// notifies the listener.
					scrollOffset = currentIndex * pageWidth;
					smoothScrollTo(scrollOffset, 0);
					notifyListener();
					out = true;
					break;
			}
		}
		return out;
	}
}
