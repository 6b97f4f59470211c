package onyx.microedition.lcdui;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.OverlayHolder;
import app.ui.WidgetContract;
import app.util.LayoutOptions;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import shared.onyx.microedition.lcdui.InputHandler;

/**
 * Popup panel with a header, a row of tabs and the content of the selected tab below them.
 */
public class TabPanel implements InputHandler {
	private final LinearLayout root = new LinearLayout(MIDlet.getContext());
	private final TextView header = new TextView(MIDlet.getContext());
	private final LinearLayout tabs = new LinearLayout(MIDlet.getContext());
	private final FrameLayout content = new FrameLayout(MIDlet.getContext());
	private final Vector<Button> buttons = new Vector<Button>();
	private OverlayHolder popup;
	private WidgetContract owner;
	private int offset;
	private LayoutOptions options;

	public TabPanel() {
		root.setOrientation(LinearLayout.VERTICAL);
		tabs.setOrientation(LinearLayout.HORIZONTAL);
		header.setVisibility(View.GONE);
		root.addView(header);
		root.addView(tabs);
		root.addView(content);
	}

	/**
	 * The first tab added is selected.
	 */
	public void addTab(final TabEntry tab) {
		final Button b = new Button(MIDlet.getContext());
		if (tab.label != null) {
			b.setText(tab.label);
		}
		if (tab.icon != null) {
			b.setCompoundDrawablesWithIntrinsicBounds(null,
					new BitmapDrawable(MIDlet.getContext().getResources(), tab.icon.mBitmap), null, null);
		}
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select(b, tab);
			}
		});
		buttons.add(b);
		tabs.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		if (buttons.size() == 1) {
			select(b, tab);
		}
	}

	public void selectTab(int index) {
		buttons.get(index).performClick();
	}

	private void select(Button b, TabEntry tab) {
		for (Button other : buttons) {
			other.setSelected(other == b);
		}
		content.removeAllViews();
		Object view = tab.content.getContentView();
		if (view instanceof View) {
			View v = (View) view;
			if (v.getParent() instanceof ViewGroup) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			content.addView(v);
		}
	}

	/**
	 * Hiding closes the panel; showing again puts it back where it was last attached.
	 */
	public void hideTabs(boolean hide) {
		if (hide) {
			invalidate();
		} else if (owner != null) {
			attachTo(owner, offset, options);
		}
	}

	public void setGravity(int gravity) {
		tabs.setGravity(gravity);
	}

	public void setHeader(String title) {
		header.setText(title);
		header.setVisibility(title != null ? View.VISIBLE : View.GONE);
	}

	/**
	 * Size of a tab icon.
	 */
	public int getPreferredHeight() {
		return MIDlet.scaleInt(40);
	}

	public int getPreferredWidth() {
		return MIDlet.scaleInt(40);
	}

	public boolean isShown() {
		return root.isShown();
	}

	/**
	 * Shows the panel as a popup offset below the owner's top, like ActionDialog.attachTo.
	 */
	@Override
	public void attachTo(WidgetContract owner, int offset, LayoutOptions options) {
		this.owner = owner;
		this.offset = offset;
		this.options = options;
		if (popup == null) {
			popup = new OverlayHolder(root);
		}
		LayoutOptions o = options != null ? options : new LayoutOptions(LayoutOptions.AnchorMode.ScaleFromTopLeft);
		o.setPaddingBottom(offset);
		popup.layoutPopup(o);
	}

	@Override
	public void invalidate() {
		if (popup != null) {
			popup.hidePopup();
		}
	}

	public void dispose() {
		invalidate();
		content.removeAllViews();
		owner = null;
	}
}
