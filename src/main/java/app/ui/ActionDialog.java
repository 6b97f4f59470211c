/*
 * Builds a modal list dialog: ListItem views stacked in a scrolling vertical layout, optionally
 * above a message, with bottom buttons derived from a command list sorted by height. Key releases
 * and window-focus changes resolve the focused view to the item that owns it, then refresh the
 * buttons from the current commands. More than two commands, or a DPAD-centre press on a
 * TextButton, open a context menu built from the dialog's commands plus the focused item's
 * children, and a chosen entry runs through CommandTitle. The same scroll view can instead be
 * hosted in a lazily built TitleBar when the visualisation mode asks for a widget.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import app.util.IntExtractor;
import app.util.LayoutOptions;
import onyx.microedition.lcdui.TitleBar;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.InputHandler;
import shared.onyx.microedition.lcdui.Marker;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.Widget;
import shared.onyx.microedition.lcdui.items.BaseItem;

public class ActionDialog extends AlertDialog implements WidgetContract, InputHandler, IntExtractor<ListItem> {
	private TitleBar widget;
	public ScrollView scrollView;
	public LinearLayout itemContainer;
	private boolean firstCreate = true;
	private boolean cancelable = true;
	private OverlayHolder animator;
	private ListItem focusedItem;
	private ScreenListener itemConfig = null;
	/**
	 * Non-cancel commands, kept in ascending getHeight() order by addCommand; element 0 is the one
	 * the positive button reports when there are one or two.
	 */
	private Vector<ActionLabel> commands = new Vector();
	private View focusedView;
	private boolean secondaryVisible = false;
	/**
	 * Label and reported command of the negative button; starts as DEFAULT_ITEM and is replaced by
	 * addCommand for commands of width 3, 2 or 7.
	 */
	private ActionLabel cancelCommand = WidgetContract.DEFAULT_ITEM;
	private Vector<ListItem> items = new Vector();
	private ActionDialog self = this;
	private TitleView titleView;
	/**
	 * Set when the first non-cancel command is added and not cleared by removeCommand; it gates
	 * dismiss(), the back-key callback and the TitleBar's constructor argument.
	 */
	private boolean hasCommands;
	/**
	 * One-shot flag, read and cleared by onCreateContextMenu; when true, the menu is built
	 * whatever item has focus.
	 */
	private boolean contextMenuPending;
	private Visualisation visualisationMode;
	public LinearLayout messageLayout;
	private boolean customTitleSet;
	private String title;
	private ActionListener commandListener;

	/**
	 * Custom title row holding the title text, preceded by an indeterminate spinner while a ticker
	 * is set.
	 */
	public static class TitleView extends LinearLayout {
		TextView titleText;
		ProgressBar progressBar;
		String title;
		ProgressToast ticker;

		public ProgressToast getTicker() {
			return ticker;
		}

		public TitleView(String title) {
			super(MIDlet.getContext());
			setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			setGravity(Gravity.CENTER);
			this.title = title;
			titleText = new TextView(MIDlet.getContext());
			titleText.setPadding(MIDlet.scaleInt(15), 0, 0, 0);
			titleText.setTextSize(22);
			titleText.setGravity(Gravity.CENTER_VERTICAL);
			titleText.setTextColor(Color.DKGRAY);
			titleText.setText(this.title);
			titleText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, MIDlet.scaleInt(50)));
			setBackgroundColor(0xfff3f3f3);
			addView(titleText);
		}

		public void setText(String title) {
			this.title = title;
			titleText.setText(title);
		}

		/**
		 * A null ticker removes the spinner if it is the first child and restores the stored
		 * title. A non-null ticker adds the spinner at index 0 and shows ticker.toString() only
		 * when no ticker was set before, so replacing one ticker with another keeps the earlier
		 * text and spinner.
		 */
		public void setTicker(ProgressToast ticker) {
			if (ticker == null) {
				if (getChildAt(0) instanceof ProgressBar) {
					removeView(progressBar);
					progressBar = null;
				}
				setText(title);
			} else {
				if (this.ticker == null) {
					progressBar = new ProgressBar(MIDlet.getContext());
					progressBar.setPadding(3, 0, 0, 0);
					progressBar.setIndeterminate(true);
					addView(progressBar, 0);
					titleText.setText(ticker.toString());
				}
			}
			this.ticker = ticker;
		}
	}

	public ActionDialog(String title) {
		this(title, null);
	}

	private static ListItem itemFromView(View v) {
		if (v == null)
			return null;

		if (v instanceof ItemProvider)
			return ((ItemProvider) v).getItem();
		else
			return null;
	}

	/**
	 * Climbs from view through its View parents and returns the first non-null item offered by an
	 * ItemProvider, stopping at the first parent that is not a View; returns null when none is
	 * found or view is null.
	 */
	private static ListItem findItemInAncestors(View view) {
		while (view != null) {
			ListItem item = itemFromView(view);
			if (item != null)
				return item;

			ViewParent parent = view.getParent();
			if (parent instanceof View)
				view = (View) parent;
			else
				break;
		}

		return null;
	}

	/**
	 * Maps the command count onto the buttons: none hides the positive button; one shows it unless
	 * that command's getWidth() is 5; two put the first on the positive button and the second on a
	 * neutral button that closes the dialog and reports it; three or more show the options label,
	 * whose click opens the context menu. Nothing happens until the AlertDialog has created its
	 * buttons, because getButton returns null before then.
	 */
	private void updateButtons() {
		Button positive = getButton(AlertDialog.BUTTON_POSITIVE);

		if (positive != null) {
			if (commands.size() == 0) {
				positive.setText("");
				positive.setVisibility(View.INVISIBLE);

			} else if (commands.size() == 1) {
				ActionLabel command = commands.lastElement();
				if (command.getWidth() != 5) {
					positive.setText(command);
					positive.setVisibility(View.VISIBLE);
					command.button = positive;
				} else {
					positive.setVisibility(View.INVISIBLE);
				}
			} else if (commands.size() == 2) {
				final ActionLabel second = commands.elementAt(1);
				setButton(BUTTON_NEUTRAL, second, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						self.close();
						if (commandListener != null) {
							commandListener.onItemAction(second, self);
						}
					}
				});

				positive.setText(commands.elementAt(0));
				positive.setVisibility(View.VISIBLE);

				Button neutral = getButton(BUTTON_NEUTRAL);
				neutral.setVisibility(View.VISIBLE);
				neutral.setText(second);
			} else {
				positive.setText(StringTable.optionsLabel);
				positive.setVisibility(View.VISIBLE);
			}

			getButton(BUTTON_NEGATIVE).setText(cancelCommand);

			// The negative button stays invisible until addCommand has installed a cancel command.
			if (secondaryVisible) {
				getButton(BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
			} else
				getButton(BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);

		}
	}

	public void refreshWidget() {
		getWidget().hide();
	}

	public int addText(String text) {
		TitledPanel<TextView> bt = new TextButton(null, text);
		bt.setContentText(text);
		return addItem(bt);
	}

	public int addGauge(BitmapImage text) {
		return addItem(new ImageTextItem(null, text, 3, null));
	}

	public void applyStyle(BaseItem item) {
		OverlayHolder.showForMode(this, item);
	}

	public void showWidget() {
		getWidget().show();
	}

	/**
	 * Pads the view (scaled 1, 5, 1, 0), appends it to both items and the container so their
	 * indexes stay aligned, and gives it focus when it is the first child. The returned value is
	 * its position, e.g. 0 for the first item added.
	 */
	public int addItem(ListItem item) {
		View view = item.getView();
		view.setPadding(MIDlet.scaleInt(1), MIDlet.scaleInt(5), MIDlet.scaleInt(1), 0);
		items.add(item);
		itemContainer.addView(view);
		if (itemConfig != null) {
			item.setClickListener(itemConfig);
		}
		if (itemContainer.getChildCount() == 1) {
			updateFocus(itemContainer.getChildAt(0));
		}
		item.setStyle(this);

		return itemContainer.getChildCount() - 1;
	}

	public void onTitleChanged(String title) {
	}

	public int itemCount() {
		return items.size();
	}

	public void onHide() {
		close();
	}

	public void onShow() {
		show();
	}

	/**
	 * An index at or past the end is ignored; the item and the view are removed at the same
	 * position so the two lists stay aligned.
	 */
	public void removeItem(int index) {
		if (items.size() > index) {
			items.removeElementAt(index);
			itemContainer.removeViewAt(index);
		}
	}

	public void clearItems() {
		itemContainer.removeAllViews();
		items.removeAllElements();
	}

	public ListItem getItem2(int index) {
		return items.elementAt(index);
	}

	public ProgressToast getTicker2() {
		return titleView != null ? titleView.getTicker() : null;
	}

	/**
	 * Falls back to the display width when nothing has focus or the focused view has not been laid
	 * out yet (width 0).
	 */
	public int getFocusWidth() {
		View focusedView = getCurrentFocus();
		if (focusedView != null) {
			int width = focusedView.getWidth();
			return width == 0 ? PlatformHost.instance.display.getWidth() : width;
		} else
			return PlatformHost.instance.display.getWidth();
	}

	public void updateDialog() {
		OverlayHolder.dismissForMode(this);
	}

	/**
	 * Unlike addItem, this neither sets padding nor moves focus.
	 */
	public void insertItem(int index, ListItem item) {
		View view = item.getView();
		view.setPadding(MIDlet.scaleInt(1), MIDlet.scaleInt(5), MIDlet.scaleInt(1), 0);
		// The view and the item go in at the same index so positions in the container and in items
		// stay matched.
		itemContainer.addView(view, index);
		items.add(index, item);
		if (itemConfig != null) {
			item.setClickListener(itemConfig);
		}
		item.setStyle(this);
	}

	/**
	 * Finds the item that owns newFocus, and clears the background of the old focused view if it
	 * belongs to a TextButton. When the new view belongs to no item, focusedItem keeps its old
	 * value while focusedView becomes null; the buttons are refreshed either way. A null newFocus
	 * changes nothing.
	 */
	public void updateFocus(View newFocus) {
		if (newFocus == null)
			return;

		ListItem newSelectedItem = findItemInAncestors(newFocus);

		ListItem oldSelectedItem = findItemInAncestors(focusedView);

		if (oldSelectedItem != null && oldSelectedItem instanceof TextButton) {
			focusedView.setBackgroundColor(Color.TRANSPARENT);
		}

		if (newSelectedItem != null)
			focusedItem = newSelectedItem;

		focusedView = newSelectedItem != null ? newSelectedItem.getView() : null;

		updateButtons();
	}

	/**
	 * Clears the ticker first so the spinner goes away and the title is restored, then calls
	 * super.dismiss() directly because the overridden dismiss() may decline to close.
	 */
	public void close() {
		if (titleView != null) {
			titleView.setTicker(null);
		}
		super.dismiss();
	}

	public String getIconName2() {
		return null;
	}

	public void onWidgetEvent(Marker widget) {
	}

	/**
	 * Sets up the custom title, and a scroll view holding the items; when msg is given, a vertical
	 * layout places the list above the message. It then installs the negative and positive button
	 * handlers and registers the item container for the context menu that showContextMenu opens.
	 */
	public ActionDialog(String title, String msg) {
		super(MIDlet.getContext());
		setInverseBackgroundForced(true);
		setCustomTitle(titleView = new TitleView(title));
		customTitleSet = true;

		this.title = title;
		setTitleText(title);
		setCancelable(true);
		itemContainer = new LinearLayout(getContext());
		itemContainer.setOrientation(LinearLayout.VERTICAL);
		itemContainer.setScrollContainer(true);
		scrollView = new ScrollView(getContext());
		scrollView.setBackgroundColor(Color.WHITE);
		scrollView
				.setPadding(MIDlet.scaleInt(5), 0, MIDlet.scaleInt(5), MIDlet.scaleInt(5));
		scrollView.addView(itemContainer);
		if (msg == null) {
			setView(scrollView);
		} else {
			// With a message, the list is limited to half of the value returned by MIDlet.getWidth2() so
			// the message below it stays visible.
			int sh = MIDlet.getWidth2() / 2;
			android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, sh);
			scrollView.setLayoutParams(lp);
			messageLayout = new LinearLayout(getContext());
			messageLayout.setOrientation(LinearLayout.VERTICAL);
			TextView msgView = new TextView(getContext());
			msgView.setGravity(Gravity.CENTER);
			msgView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			msgView.setText(msg);
			messageLayout.addView(scrollView);
			messageLayout.addView(msgView);
			setView(messageLayout);
		}

		// Closes first, then reports cancelCommand as read at click time, so a cancel command
		// added later by addCommand is the one reported.
		setButton(AlertDialog.BUTTON_NEGATIVE, cancelCommand, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				self.close();
				if (commandListener != null) {
					commandListener.onItemAction(cancelCommand, self);
				}
			}
		});
		// With one or two commands this reports the first one; with more it opens the context menu
		// with the pending flag set, so the menu is built whatever item has focus.
		setButton(DialogInterface.BUTTON_POSITIVE, StringTable.optionsLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (commands.size() == 0) {
				} else if (commands.size() <= 2) {
					if (commandListener != null) {
						commandListener.onItemAction(commands.firstElement(), self);
					}
				} else {
					self.showContextMenu(true);
				}
			}
		});
		this.registerForContextMenu(itemContainer);
	}

	public void setTitleText(String title) {
		super.setTitle(title);
	}

	/**
	 * Commands of width 3, 2 or 7 replace the cancel command and show the negative button. Any
	 * other command is added once, with equal commands skipped, before the first entry with a
	 * strictly larger getHeight(), so equal heights keep the order they were added in; e.g.
	 * heights [1, 3] plus a 2 give [1, 2, 3], and another 3 goes after the existing 3. A null
	 * command raises a NullPointerException, and the buttons are refreshed later by onCreate or a
	 * focus change.
	 */
	public void addCommand(ActionLabel command) {
		if (command == null)
			throw null;

		if (command.width == 3 || command.width == 2 || command.width == 7) {
			this.cancelCommand = command;
			if (getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
				getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
			}
			secondaryVisible = true;
		} else {
			if (!commands.contains(command)) {
				hasCommands = true;
				
				boolean inserted = false;
				for (int i = 0; i < commands.size(); i++) {
					if (command.getHeight() < commands.elementAt(i).getHeight()) {
						commands.insertElementAt(command, i);
						inserted = true;
						break;
					}
				}
				if (! inserted)
					commands.addElement(command);
			}
		}
		itemContainer.invalidate();
	}

	public void setVisualisationMode(Visualisation mode) {
		this.visualisationMode = mode;
	}

	/**
	 * Menu title that wraps a command and, optionally, the item it belongs to; every CharSequence
	 * method delegates to the command, and onMenuItemSelected recognises entries of this type and
	 * runs them.
	 */
	private class CommandTitle implements CharSequence {
		public ActionLabel command;
		public ListItem item;

		public CommandTitle(ActionLabel command, ListItem item) {
			this.command = command;
			this.item = item;
		}

		/**
		 * An item-bound command goes only to the item's own listener, and a dialog command goes to
		 * commandListener; returns false when the matching listener is missing, with no fallback
		 * between the two.
		 */
		public boolean execute(WidgetContract owner, ActionListener commandListener) {
			if (item != null) {
				ItemCommandListener listener = item.getListener();
				if (listener != null) {
					listener.onCommand(command, item);
					return true;
				}
			} else if (commandListener != null) {
				commandListener.onItemAction(command, owner);
				return true;
			}

			return false;
		}

		public char charAt(int index) {
			return command.charAt(index);
		}

		public int length() {
			return command.length();
		}

		public CharSequence subSequence(int start, int end) {
			return command.subSequence(start, end);
		}

		public String toString() {
			return command.toString();
		}
	}

	public boolean onContextItemSelected(MenuItem menuItem) {
		return true;
	}

	public Object getContentView() {
		return scrollView;
	}

	/**
	 * Calls getWidget() first so the widget gets built when the mode asks for one; otherwise the
	 * dialog itself is the view.
	 */
	public Object getView() {
		getWidget();
		return widget == null ? this : widget;
	}

	public Visualisation getVisualisationMode() {
		return visualisationMode;
	}

	/**
	 * Returns null unless the visualisation mode shares its root with DISPLAY_AS_WIDGET. The
	 * TitleBar is built once, taking title, cancelable and hasCommands as they are at that first
	 * call, and it wraps the same scrollView as the dialog.
	 */
	public Widget getWidget() {
		if (!Visualisation.DISPLAY_AS_WIDGET.sameRootAs(getVisualisationMode()))
			return null;

		if (widget == null) {
			final ActionDialog dialog = this;
			widget = new TitleBar(title, cancelable, hasCommands, this) {
				public void setAnchor(Marker widget) {
					self.onWidgetEvent(widget);
				}

				public String getIconName() {
					return dialog.getIconName2();
				}

				public void onCreateContextMenu(ContextMenu menu, android.view.View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
					self.onCreateContextMenu(menu, v, menuInfo);
				}
			};
			widget.setBackgroundColor(0xFF808080);
			widget.setContentView(scrollView);
			if (commandListener != null) {
				widget.setCommandListener(commandListener);
			}
		}
		return widget;
	}

	public String getWidgetId() {
		return this.getClass().getName();
	}

	public void replaceItem(int index, ListItem item) {
		itemContainer.removeViewAt(index);
		itemContainer.addView(item.getView(), index);
		items.set(index, item);
		if (itemConfig != null) {
			item.setClickListener(itemConfig);
		}
	}

	/**
	 * Without options, the popup is anchored at the top left; the bottom padding is the caller's
	 * offset plus MIDlet.scaleInt(3).
	 */
	public void attachTo(WidgetContract owner, int yOffset, LayoutOptions options) {
		// The holder is created on the first call and reused; invalidate() hides a popup only once
		// this has run.
		if (animator == null) {
			animator = new OverlayHolder(this);
		}

		if (options == null) {
			options = new LayoutOptions(LayoutOptions.AnchorMode.ScaleFromTopLeft);
		}

		// The options object is modified in place, including one passed in by the caller.
		options.setPaddingBottom(yOffset + MIDlet.scaleInt(3));
		animator.layoutPopup(options);
	}

	/**
	 * Also forwards the listener to a widget that already exists; a widget built later picks it up
	 * in getWidget().
	 */
	public void setCommandListener(ActionListener listener) {
		this.commandListener = listener;
		if (widget != null) {
			widget.setCommandListener(listener);
		}
	}

	public boolean isShown() {
		return isShowing();
	}

	public void invalidate() {
		if (animator != null)
			animator.hidePopup();
	}

	public void setFocusedItem(ListItem item) {
		this.focusedItem = item;
	}

	public void setWidgetCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	/**
	 * A fixed dialog keeps its items in place: the scroll view swallows its own drags, taps still
	 * reach the items.
	 */
	public void setScrollable(boolean scrollable) {
		scrollView.setOnTouchListener(scrollable ? null : new View.OnTouchListener() {
			public boolean onTouch(View v, android.view.MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * super.onCreate runs only on the first call, and every call refreshes the buttons, which
	 * exist only after that first super.onCreate.
	 */
	protected void onCreate(Bundle saveInstanceState) {
		if (firstCreate) {
			firstCreate = false;
			super.onCreate(saveInstanceState);
		}

		updateButtons();
	}

	/**
	 * Consumes the pending flag. The menu is built if the flag was set, or if the focused item is
	 * a CommandScreen whose commands changed and which has children; e.g. a screen whose commands
	 * changed but that has no children gives no menu. Entries are the dialog's commands, then the
	 * focused item's children bound to that item, then DEFAULT_ITEM, which is not a CommandTitle
	 * and so runs nothing when chosen.
	 */
	public void onCreateContextMenu(ContextMenu menu, android.view.View v,
			android.view.ContextMenu.ContextMenuInfo menuInfo) {
		boolean pending = this.contextMenuPending;
		boolean menuAvailable = false;
		this.contextMenuPending = false;

		ListItem item = this.focusedItem;

		if (item instanceof CommandScreen) {
			CommandScreen screen = (CommandScreen) item;
			boolean commandsChanged = screen.isCommandsChanged();
			if (!commandsChanged || !screen.getChildren().isEmpty()) {
				menuAvailable = commandsChanged;
			}
		}

		if (menuAvailable || pending) {
			menu.setHeaderTitle(StringTable.optionsLabel);

			for (ActionLabel command : commands) {
				menu.add(new CommandTitle(command, null));
			}

			if (focusedItem != null) {
				for (ActionLabel command : focusedItem.getChildren()) {
					menu.add(new CommandTitle(command, focusedItem));
				}
			}

			menu.add(WidgetContract.DEFAULT_ITEM);
		}
	}

	/**
	 * Back reports DEFAULT_ITEM to the listener only when no non-cancel command was ever added,
	 * then continues with the default key handling.
	 */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			if (commandListener != null && hasCommands == false) {
				commandListener.onItemAction(WidgetContract.DEFAULT_ITEM, this.self);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * For any key other than back, focus is re-synced after the key may have moved it. DPAD centre
	 * on a TextButton then opens the context menu without the pending flag, so entries appear only
	 * when the focused item qualifies in onCreateContextMenu.
	 */
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		if (android.view.KeyEvent.KEYCODE_BACK == keyCode) {
			return super.onKeyUp(keyCode, event);
		}
		View currentFocus = this.self.getCurrentFocus();
		if (focusedView != currentFocus)
			updateFocus(currentFocus);
		if (android.view.KeyEvent.KEYCODE_DPAD_CENTER == keyCode && findItemInAncestors(focusedView) instanceof TextButton) {
			self.showContextMenu(false);
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * The flag must be set before openContextMenu, because that call is what triggers
	 * onCreateContextMenu for the registered container.
	 */
	public void showContextMenu(boolean pending) {
		this.contextMenuPending = pending;
		openContextMenu(self.itemContainer);
	}

	/**
	 * Only CommandTitle entries run, and only while a command listener is set, even for item-bound
	 * commands; the selection is reported as handled in every case.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		CharSequence title = item.getTitle();
		if (title instanceof CommandTitle) {
			if (commandListener != null) {
				if (((CommandTitle) title).execute(this, commandListener))
					;
			}
		}
		return true;
	}

	// Only closes while there are no commands to choose from
	public void dismiss() {
		if (commands.size() == 0)
			close();

		if (hasCommands == false)
			close();
	}

	/**
	 * Puts focus back on the remembered view, or adopts the current focus when no view has been
	 * remembered yet.
	 */
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (focusedView == null)
			updateFocus(self.getCurrentFocus());
		else
			focusedView.requestFocus();

		super.onWindowFocusChanged(hasWindowFocus);
	}

	/**
	 * A null icon leaves the current icon unchanged.
	 */
	public void setIconImage(BitmapImage icon) {
		if (icon != null)
			this.setIcon(new BitmapDrawable(icon.mBitmap));
	}

	public void setCancelable(boolean cancelable) {
		super.setCancelable(cancelable);
	}

	/**
	 * Forwards the ticker to the custom title, creating that title first if none has been set.
	 */
	public void setTicker(ProgressToast task) {
		if (customTitleSet) {
			titleView.setTicker(task);
		} else {
			setCustomTitle(titleView = new TitleView(title));
			customTitleSet = true;
			titleView.setTicker(task);
		}
	}

	public void removeCommand(ActionLabel command) {
		commands.removeElement(command);
	}

	public void setItemConfig(ScreenListener listener) {
		this.itemConfig = listener;
	}
}
