/*
 * Builds a vertical LinearLayout with a toolbar row on top and one content view below it. The
 * toolbar holds a back NavArrowView on the left, a centered title or search field with a progress
 * ticker, and a menu NavArrowView on the right; the five-argument constructor builds it all, and
 * the other constructors pass searchable as false. A back click reports
 * WidgetContract.DEFAULT_ITEM to the ActionListener and hides the bar, and a menu click opens a
 * context menu whose picks go to the same listener. Show, hide, activate and toggle add or remove
 * the bar on PlatformHost.
 */
package onyx.microedition.lcdui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import app.platform.AppInitializer;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.ContextMenuAware;
import app.ui.PlatformHost;
import app.ui.WidgetContract;
import app.ui.WidgetHost;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.Widget;

public abstract class TitleBar extends LinearLayout
implements Widget, Popup, ContextMenuAware, MenuItem.OnMenuItemClickListener {

    /**
     * A TextView for a plain title, an EditText for the older search field, and null when a
     * SearchView is used.
     */
    private TextView titleView;
    private ActionListener commandListener;//For Callback actions, such as back
    /**
     * Each entry becomes one context menu item whose id is its index.
     */
    private Vector<ActionLabel> menuItems = new Vector<ActionLabel>();//menu items
    private boolean menuRegistered;
    /**
     * Pixel height given to the content view; set in the constructor and recomputed by setBounds.
     */
    private int contentHeight;
    private RelativeLayout toolbarLayout;//contains the toolbar elements
    /**
     * Either the SearchView itself or a LinearLayout wrapping the edit field or title; the ticker
     * is added to it as well.
     */
    private LinearLayout searchContainer;//search field or title text
    private WidgetContract displayable;//the displayable this title bar belongs to
    private String widgetId;//ID of the displayed object
    private NavArrowView menuButton;//menu button
    private NavArrowView backButton;//back button
    private boolean backEnabled;//back button active?
    private boolean menuEnabled;//context menu button active?
    private ProgressBar ticker;
    /**
     * Header height from the app settings; sets the title text size and left padding and is
     * subtracted from contentHeight.
     */
    private int iconPadding;
    private View contentView;//content view below the toolbar

    public TitleBar(String title, boolean enableAction, boolean enableMenu) {
        this(title, enableAction, false, enableMenu, null);
    }

    private CharSequence getEditTxt() {
        // From Honeycomb up, searchContainer is read as a SearchView when it is one; otherwise the
        // title field text is used.
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && searchContainer instanceof SearchView ? ((SearchView)searchContainer).getQuery() : titleView.getText();
    }

    public abstract String getIconName();
    
    public int getPreferredPosition(){
    	return -1;
    }
    
	/**
	 * Only the JELLY_BEAN branch of the constructor calls this; textFieldFont is a pixel width,
	 * three quarters of the widget area, used as the maximum width.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void createSearchView(final String title, final int textFieldFont){
		SearchView sv=new SearchView(MIDlet.getContext());
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                sv.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_MASK_VARIATION);
            }
            sv.setIconifiedByDefault(false);
            sv.setIconified(true);
            sv.setQueryHint(title);
            sv.setMaxWidth(textFieldFont);
            sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
				public boolean onQueryTextChange(String newText) {
                    // Typing reports text only when it is longer than three characters, so "abc"
                    // is ignored and "abcd" reaches onSearchText; a submit reports any non-empty
                    // query, and both return true to mark the event handled.
                    if(newText != null && newText.length() > 3) {
                        onSearchText(newText);
                    }
                    return true;
                }
                @Override public boolean onQueryTextSubmit(String query) {
                    if(query != null && query.length() > 0) {
                        onSearchText(query);
                    }
                    return true;
                }
            });
            // Stored as searchContainer, which works because SearchView is itself a LinearLayout.
            searchContainer = sv;
	}

	/**
	 * Plain edit field used instead of a SearchView on older versions.
	 * @param hint
	 * @param lp
	 * @param maxTextWidth
	 */
	private void createEditField(final String hint, RelativeLayout.LayoutParams lp , final int maxTextWidth) {
		searchContainer = new LinearLayout(MIDlet.getContext());
		searchContainer.setLayoutParams(lp);
		
		
	    titleView = new EditText(MIDlet.getContext());
        titleView.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_MASK_VARIATION);
        titleView.setHint(hint);
        titleView.setMaxWidth(maxTextWidth);
        titleView.setPadding(0, 10, 0, 0);
        // As with the search view, onSearchText runs only once the text is longer than three
        // characters; this field has no submit path.
        titleView.addTextChangedListener(new TextWatcher() {
            @Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s != null && s.length() > 3) {
                    onSearchText(s.toString());
                }
            }
            @Override
			public void afterTextChanged(Editable s) {
            }
            @Override
			public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
        });
        searchContainer.addView(titleView);
	}

	/**
	 * Depth-first walk that adds a matching child before recursing into it, so parents come before
	 * their descendants; isAssignableFrom lets subclasses match, so asking for TextView also
	 * returns EditText views.
	 */
	private static <V extends View> Collection<V> collectViews(ViewGroup parent,
			Class<V> type, Collection<V> collection) {
		for(int i = 0; parent.getChildCount() > i; i++){
	        View child = parent.getChildAt(i);
	        if(type.isAssignableFrom(child.getClass()))
	        	collection.add(type.cast(child));
	        if(child instanceof ViewGroup){
	        	collectViews((ViewGroup) child, type, collection);
	        }
		}
		return collection;
	}


	/** Collects all views of the given type below parent, recursively. */
	public static <V extends View> Collection<V> findViews (ViewGroup parent,
			Class<V> type) {
		return collectViews(parent, type, new ArrayList<V>());
	}

	private void tintText() {
        try{
            // Colors every TextView under searchContainer, including those inside a SearchView; an
            // exception here is ignored and construction continues.
            for ( TextView view : findViews(searchContainer, TextView.class)){
                view.setTextColor(Color.DKGRAY);
                view.setHintTextColor(Color.DKGRAY);
            }
        }catch(Exception e){}
    }

    /**
     * These four methods only switch the filled highlight of each arrow; the glyphs and click
     * handling stay as they are.
     */
    public void showBackOnly() {
        menuButton.setHighlighted(false);
        backButton.setHighlighted(true);
    }

    public void showBothButtons() {
        menuButton.setHighlighted(true);
        backButton.setHighlighted(true);
    }

    public void hideButtons() {
        menuButton.setHighlighted(false);
        backButton.setHighlighted(false);
    }

    public void showMenuOnly() {
        menuButton.setHighlighted(true);
        backButton.setHighlighted(false);
    }

    @Override public void setBounds(int width, int height) {
        // E.g. height 800 with iconPadding 60 gives 726; the width is ignored. The content view is
        // re-added from the view's queue so it picks up the new height, and nothing is added while
        // no content view is set.
        contentHeight = height - 14 - iconPadding;

        post(new Runnable() { @Override public void run() {
            setContentView(contentView);
        }});
    }

    @Override
	public void activate() {
    	// Adds with true and then sets the host to widget mode 1; show adds with false, and toggle
    	// passes true only while the host mode is 0.
    	PlatformHost.getInstance(null).addWidget(this, true);
    	PlatformHost.getInstance(null).setWidgetMode(1);
    }

    @Override public void setFocused(boolean gainFocus) {
        final InputMethodManager imm = (InputMethodManager) MIDlet.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Gaining focus with empty search text moves focus to the first EditText found and opens
        // the soft keyboard after 100 ms; in every other case that EditText takes focus, hides the
        // keyboard and drops focus after the same delay. With no EditText, as for a plain title,
        // neither branch acts.
        if(gainFocus && searchContainer != null && getEditTxt().length() == 0) {
        	for (final EditText editText : findViews(searchContainer, EditText.class)) {
                editText.clearFocus();
                editText.postDelayed(new Runnable() { @Override public void run() {
                    editText.requestFocus();
                    imm.showSoftInput(editText, 0);
                }}, 100);
                break;
            }
        }else{
            for (final EditText editText : findViews(searchContainer, EditText.class)) {
                editText.postDelayed(new Runnable() { @Override public void run() {
                    editText.requestFocus();
                    MIDlet.hideKeyboard(editText);
                    editText.clearFocus();
                }}, 100);
                break;
            }
        }
    }

    /**
     * Hide and show both go to PlatformHost; show adds the widget with false, hide removes it.
     */
    @Override public void hide() {
        PlatformHost.getInstance(null).removeWidget(this);
    }

    @Override public void show() {
        PlatformHost.getInstance(null).addWidget(this, false);
    }

    /**
     * Sizes the bar to the host's widget area.
     */
    @Override public void prepare() {
        setBounds(WidgetHost.getWidgetsWidth(), WidgetHost.getWidgetsHeight());
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public WidgetContract getDisplayable() {
        return displayable;
    }

    @Override public int getVisibleMode() {
        return SplitLayout.getVisibleMode();
    }

    @Override public String getWidgetId() {
        // Falls back to the class name when no owner was passed to the constructor.
        return widgetId == null ? getClass().getName() : widgetId;
    }

    public void toggle() {
        if(PlatformHost.getInstance(null).getWidgetMode() == 0)    {
        	PlatformHost.getInstance(null).addWidget(this, true);
        }else{
        	PlatformHost.getInstance(null).addWidget(this, false);
        }
    }

	@Override public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(StringTable.optionsLabel);

        // Each entry gets its index as item id, then DEFAULT_ITEM is appended last with id 0, the
        // same id as the first entry.
        for(int i = 0; i < menuItems.size(); i++) {
            menu.add(0, i, 0, (menuItems.elementAt(i)))
                .setOnMenuItemClickListener(this);
        }
        menu.add(0, 0, 0, WidgetContract.DEFAULT_ITEM).setOnMenuItemClickListener(this);
    }

    @Override public boolean onMenuItemClick(MenuItem item) {
        if(item != null) {
            CharSequence title = item.getTitle();
            // DEFAULT_ITEM is excluded by a reference comparison, so picking it only closes the
            // menu; every click is reported as consumed.
            if(title instanceof ActionLabel && WidgetContract.DEFAULT_ITEM != title){
                if (null != commandListener){
                    commandListener.onItemAction((ActionLabel) title, null);
                }
            }
        }
        return true;
    }

    /**
     * True while the host holds this bar.
     */
    public boolean canClose(){
        return PlatformHost.getInstance(null).containsWidget(this);
    }

    public void setCommandListener(ActionListener l) {
        commandListener = l;
    }

    public void onSearchText(String txt) {
    }

    /**
     * The previous content view is removed before the new one is added, so exactly one content
     * view sits under the toolbar, at full width and contentHeight tall.
     */
    public synchronized void setContentView(View v) {
        if(null != v) {
            removeView(contentView);
            contentView = v;
            addView(contentView, new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, contentHeight));
        }
    }

    /**
     * INVISIBLE keeps the ticker's space, so the title does not move when it toggles; nothing
     * happens when there is no ticker.
     */
    public void setTicker(boolean _switch) {
        if(ticker != null){
	        if (_switch)
	            ticker.setVisibility(View.VISIBLE);
	        else
	            ticker.setVisibility(View.INVISIBLE);
        }
    }

    public boolean openMenu() {
        // Registration happens once per bar, guarded by menuRegistered; both calls cast the MIDlet
        // context to Activity, so that context must be one.
        if(!menuRegistered ) {
            ((Activity) MIDlet.getContext()).registerForContextMenu(this);
            menuRegistered = true;
        }
        ((Activity) MIDlet.getContext()).openContextMenu(this);
        return true;
    }

    public TitleBar(String title, boolean enableAction,
            boolean enableMenu, Object owner) {
        this(title, enableAction, false, enableMenu, owner);
    }

    public TitleBar(String title, boolean enableAction,
            boolean searchable, boolean enableMenu, Object owner) {
        super(MIDlet.getContext());

        // Toolbar height 36 and padding 3 go through MIDlet.scaleInt before being used as pixel sizes.
        final int toolbarHeight = MIDlet.scaleInt(36);
        final int padding = MIDlet.scaleInt(3);

        setLayoutParams(new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOrientation(android.widget.LinearLayout.VERTICAL);
        setBackgroundColor(0xFFF3F3F3);
        // A WidgetContract owner supplies both displayable and the widget id; any other owner
        // supplies its toString as the id; null leaves both unset.
        if (owner != null){
            if(owner instanceof WidgetContract){
                displayable = (WidgetContract) owner;
                widgetId = displayable.getWidgetId();
            }else{
                widgetId = owner.toString();
            }
        }

        toolbarLayout = new RelativeLayout(MIDlet.getContext());
        toolbarLayout.setLayoutParams(new RelativeLayout.LayoutParams
        		(LayoutParams.MATCH_PARENT, toolbarHeight));
        toolbarLayout.setBackgroundColor(0xFFF3F3F3);

        backEnabled = enableAction;
        menuEnabled = enableMenu;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams
            (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // E.g. header height 54 gives a 30 px title font (54 / 1.8) and 54 px of left padding.
        iconPadding = AppInitializer.getSettings().getSettings().header.height;
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);

        // Three quarters of the widget area width, e.g. 480 gives 360; used as the maximum pixel
        // width of the title or search field.
        final int textFieldFont = WidgetHost.getWidgetsWidth() * 3 / 4;

        ticker = new ProgressBar(MIDlet.getContext());
        ticker.setVisibility(View.INVISIBLE);

        if (searchable) {
            // SearchView from JELLY_BEAN up; below that, a plain EditText field is used.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                createSearchView(title, textFieldFont);
            }else{//lower versions
            	createEditField(title, lp , textFieldFont);
            }
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                tintText();
            
            }
            // Alpha is 0, so the container draws no background; lp centers it in the toolbar.
            searchContainer.setBackgroundColor(0x00FF0000);
            searchContainer.setLayoutParams(lp);
            
            // In the search case the ticker goes first, to the left of the field; in the title
            // case it follows the text.
            searchContainer.addView(ticker, 0);
        } else {
        	searchContainer = new LinearLayout(MIDlet.getContext());
        	searchContainer.setLayoutParams(lp);
        	
            titleView = new TextView(MIDlet.getContext());
            titleView.setText(title);
            titleView.setTextColor(Color.DKGRAY);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(iconPadding / 1.8f));
            titleView.setPadding(iconPadding, 10, 0, 0);
            titleView.setMaxWidth(textFieldFont);

            searchContainer.addView(titleView);
            searchContainer.addView(ticker);
        }

        // The menu arrow points right and gets bars only when enableMenu is set; the back arrow
        // points left and gets the X only when enableAction is set. Clicks check menuEnabled and
        // backEnabled, so a disabled button stays on screen but does nothing.
        menuButton = new NavArrowView(1, toolbarHeight, padding, false, enableMenu){
            @Override
            public void onClick(View v) {
                if(menuEnabled) {
                    openMenu();
                }
            }
        };
        backButton = new NavArrowView(0, toolbarHeight, padding, enableAction, false){
            @Override
            public void onClick(View v) {

                if(backEnabled) {
                    if(null != commandListener){
                        commandListener.onItemAction(WidgetContract.DEFAULT_ITEM, null);
                    }
                    // Back calls hide, which removes this widget from the host after the listener
                    // runs.
                    hide();
                }
            }
        };

        // Widths are toolbarHeight plus two or three paddings, e.g. 42 and 45 if scaleInt returned
        // 36 and 3; the rules pin menu to the right and back to the left.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                padding * 2 + toolbarHeight, toolbarHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        menuButton.setLayoutParams(layoutParams);
        layoutParams = new RelativeLayout.LayoutParams(
            padding * 3 + toolbarHeight, toolbarHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButton.setLayoutParams(layoutParams);
        toolbarLayout.addView(backButton);

        // Children go in as back, title area, then menu; the title area is centered by lp.
        if (null != searchContainer)
            toolbarLayout.addView(searchContainer);
        else if(titleView != null)
            toolbarLayout.addView(titleView);

        toolbarLayout.addView(menuButton);

        addView(toolbarLayout);

        // Initial content height; setBounds later subtracts another 14 pixels.
        contentHeight = WidgetHost.getWidgetsHeight() - iconPadding;
    }

}
