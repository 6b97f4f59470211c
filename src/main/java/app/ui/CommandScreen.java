/*
 * An abstract list item that keeps its commands sorted by getHeight and, when setStyle is called,
 * turns each selected command into a button in a lazily built horizontal row. Button clicks and
 * clicks on the content view go to the ItemCommandListener together with getActiveScreen, which is
 * the parent if one is set and otherwise this item. Colours are set through the IntSink methods:
 * setIndex stores the foreground, and setCount stores the background and applies it, adding an
 * ArrowIcon in the foreground colour when the background flag is on.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Vector;

import e.c.a.drawables.ArrowIcon;
import e.c.a.drawables.Drawables;
import onyx.microedition.lcdui.ViewFactory;
import shared.onyx.microedition.lcdui.IntSink;

import javax.microedition.midlet.MIDlet;

public abstract class CommandScreen extends ListItem implements IntSink {

	private Vector<ActionLabel> commands = new Vector<ActionLabel>();
	private boolean commandsChanged = false;
	private ItemCommandListener commandListener;
	protected ListItem parent;
	private LinearLayout buttonRow;
	private ArrayList<Button> buttons;
	private boolean hasBackground;
	private ActionDialog menuHolder;
	private boolean enabled;
	private int backgroundColor;
	private ScreenListener screenListener;
	private int foregroundColor;

	@Override
	public void setIndex(int fgColor) {
		this.foregroundColor = fgColor;
	}

	@Override
	public void setCount(int bgColor) {
		backgroundColor = bgColor;
		applyBackground(getView(), bgColor, createBackground());
	}

	public int getForegroundColor() {
		return foregroundColor;
	}

	@Override
	public void addChild(ActionLabel cmd) {
		if (!cmd.isSelected()) {
			setCommandsChanged(true);
		}
		if (cmd == null) {
			throw new NullPointerException();
		}
		// Keeps the Vector in ascending getHeight order, with equal heights placed after existing
		// ones; a command already present is ignored. For example, heights [1,3] plus a command of
		// height 2 give [1,2,3].
		boolean inserted = false;
		if (!commands.contains(cmd)) {
			for (int i = 0; i < commands.size(); i++) {
				if (cmd.getHeight() < commands.elementAt(i).getHeight()) {
					commands.insertElementAt(cmd, i);
					inserted = true;
					break;
				}
			}
			if (!inserted) {
				commands.addElement(cmd);
			}
		}
	}

	protected Drawable createBackground() {
		return hasBackground ? new ArrowIcon(getForegroundColor()) : null;
	}

	@Override
	public void onClick2() {
		if (screenListener != null) {
			screenListener.onScreenChanged(getActiveScreen());
		}
	}

	@Override
	public void setStyle(ActionDialog menuHolder) {
		// Buttons reflect the commands present now; commands added later get buttons only on the
		// next setStyle call.
		rebuildButtons(commands);
		this.menuHolder = menuHolder;
	}

	@Override
	public void setHighlighted(boolean highlighted) {
		// The same flag answers isSelectable.
		enabled = highlighted;
		if (buttons != null) {

			for (Button button : buttons) {
				button.setEnabled(highlighted);
			}
		}
	}

	@Override
	public void setItemListener(ItemCommandListener cl) {
		commandListener = cl;
		View v = createContentView();
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Fires the first command in the Vector, which is the one with the lowest
					// getHeight.
					if (!commands.isEmpty() && commandListener != null) {
						commandListener.onCommand(commands.firstElement(), getActiveScreen());
					}
				}
			});
		}
	}

	@Override
	public Vector<ActionLabel> getChildren() {
		return commands;
	}

	protected View createContentView() {
		return getView();
	}

	@Override
	public ItemCommandListener getListener() {
		return commandListener;
	}

	@Override
	public boolean isSelectable() {
		return enabled;
	}

	protected ActionDialog getMenuHolder() {
		return this.menuHolder;
	}

	public ListItem getActiveScreen() {

		if (this.parent != null) {
			return parent;
		}
		return this;
	}

	public boolean isCommandsChanged() {
		return commandsChanged;
	}

	private void setCommandsChanged(boolean commandsChanged) {
		this.commandsChanged = commandsChanged;
	}

	protected LinearLayout getButtonRow() {
		// Built once and reused, so every rebuild shares the same row.
		if (buttonRow == null) {
			buttonRow = new LinearLayout(MIDlet.getContext());
			buttonRow.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			buttonRow.setLayoutParams(buttonLayoutParams);
		}
		return buttonRow;
	}

	protected void setBackgroundVisible(boolean b) {
		this.hasBackground = b;
		// Re-applies the stored background so the arrow drawable is added or dropped at once.
		this.setCount(backgroundColor);
	}

	public void setParent(ListItem active) {
		this.parent = active;
	}

	private void rebuildButtons(Vector<ActionLabel> commands) {
		LinearLayout buttonRow = getButtonRow();

		// Old buttons must leave the row before the list is replaced, or they would stay on screen
		// next to the new ones.
		if (this.buttons != null && !buttons.isEmpty()) {
			for (Button button : buttons) {
				buttonRow.removeView(button);
			}
		}
		this.buttons = new ArrayList<Button>();

		for (int i = 0; i < commands.size(); i++) {
			final ActionLabel command = commands.elementAt(i);
			// Only selected commands get a button, and each click listener captures its own
			// command.
			if (command.isSelected()) {
				Button b = ViewFactory.createButton(command.getText(), null);
				this.buttons.add(b);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (commandListener != null) {
							commandListener.onCommand(command, getActiveScreen());
						}
					}
				});

				buttonRow.addView(b);
			}
		}

	}

	static void applyBackground(View v, int bgColor, Drawable bgDrawable) {
		// Buttons get a ButtonDrawables background combined with bgDrawable, which is null when
		// the background flag is off; any other view gets a flat colour.
		if (v instanceof Button) {
			Drawable d = ButtonDrawables.create(bgColor);
			Drawable sd = Drawables.combine(d, bgDrawable);
			v.setBackgroundDrawable(sd);
		} else {
			v.setBackgroundColor(bgColor);
		}
	}

	@Override
	public void setClickListener(ScreenListener clickListener) {
		this.screenListener = clickListener;
	}

	@Override
	public void setIndent(int indent) {
	}
}
