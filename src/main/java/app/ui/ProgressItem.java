/*
 * Shows a horizontal ProgressBar as a list item whose value can be set from any thread.
 * setProgressAsync stores the value and posts this object to a Handler bound to the constructing
 * thread's looper, where run() applies it.
 */
package app.ui;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public class ProgressItem extends ListItem implements Runnable {
	private ProgressBar bar;
	private int progress = 0;
	private Handler handler = new Handler();
	
	public ProgressItem(String text, boolean selectable, int max, int def) {
		super();
		progress = def;
		bar = new ProgressBar(MIDlet.getContext(), null, android.R.attr.progressBarStyleHorizontal);
		bar.setMax(max);
		bar.setProgress(def);
	}
	
	public void setMax(int value) {
		bar.setMax(value);
	}
	
	/**
	 * Several quick calls may share one update, because each run() applies whatever value was
	 * stored last.
	 */
	public void setProgressAsync(int value) {
		this.progress = value;
		handler.post(this);
	}

	public void setIndent(int i) {
	}

	public void addChild(ActionLabel child) {
	}

	public Vector<ActionLabel> getChildren() {
		return null;
	}

	public ItemCommandListener getListener() {
		return null;
	}

	public void onClick2() {
	}

	public void setStyle(ActionDialog style) {
	}

	public View getView() {
		return bar;
	}

	public void setItemListener(ItemCommandListener listener) {
	}

	public void run() {
		bar.setProgress(progress);
	}

	public void setClickListener(ScreenListener listener) {
	}
}
