/*
 * Builds a ToggleButton whose background is a state list of two generated bitmaps, one for off and
 * one for on, and optionally wraps it in a padded vertical box with a label below. When both label
 * texts are given, each click updates the label text and color from the checked state and calls
 * onToggled; otherwise clicks go to onEmptyClick, which throws unless a subclass overrides it.
 * getView returns the box when one exists, else the bare button.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.platform.AppInitializer;
import app.R;
import app.util.BackgroundStyle;
import app.util.BoxSpec;

import javax.microedition.midlet.MIDlet;

public class StateToggle
{
	
	private StateListDrawable	stateDrawable;
	private Button				toggleButton;
	private TextView			label;
	private LinearLayout		container;
	private String				textOff;
	private String				textOn;
	private boolean				animate	= true;
	
	/** Button with background toggle */
	public StateToggle( String nameOff, String nameOn, BoxSpec boxOff, BackgroundStyle style )
	{
		// Passes no texts and checkable false, so every click reaches onEmptyClick.
		this(nameOff, nameOn, null, null, true, false, boxOff, style);
	}
	
	private void updateLabel( boolean checked )
	{
		// Green with textOn when checked; otherwise textOff in the same blue set when the label
		// was built.
		if( checked )
		{
			label.setText(textOn);
			label.setTextColor(0xff00ff00);
		}
		else
		{
			label.setText(textOff);
			label.setTextColor(0xf0053868);
		}
	}
	
	public View getView()
	{
		if( container != null )
			return container;
		return toggleButton;
	}
	
	
	/** Button with background toggle and label that changes color */
	@SuppressLint("NewApi")
	public StateToggle( String offName, String onName, String textOff, String textOn, boolean animate, boolean checkable,
			BoxSpec box, BackgroundStyle style )
	{
		// Both bitmaps come from createRequest with the same box and style, differing only in the
		// name passed; the first gives the off icon.
		BitmapImage ubmpSmall = AppInitializer.getSettings().createRequest(box, style, offName);
		
		// Padding is a third of the off bitmap's height, or 5 when that rounds to 0: a 48-pixel
		// bitmap gives 16. It is applied only when there is no label.
		int pad = ubmpSmall.getHeight() / 3;
		if( pad == 0 )
			pad = 5;
		Drawable iconOff = new BitmapDrawable(MIDlet.getContext().getResources(), ubmpSmall.mBitmap);
		
		ubmpSmall = AppInitializer.getSettings().createRequest(box, style, onName);
		
		BitmapDrawable iconOn = new BitmapDrawable(MIDlet.getContext().getResources(), ubmpSmall.mBitmap);
		
		this.textOff = textOff;
		this.textOn = textOn;
		stateDrawable = new StateListDrawable()
		{
			@Override
			protected boolean onStateChange( int[] states )
			{
				boolean onStateChange = super.onStateChange(states);
				if( animate && StateToggle.this.animate )
				{
					getCurrent();
				}
				return onStateChange;
			}
		};
		
		
		{
			// Toggle button without text
			ToggleButton tb = new ToggleButton(MIDlet.getContext());
			// Empty texts leave the button showing only its background.
			tb.setTextOff("");
			tb.setTextOn("");
			tb.setText("");
			toggleButton = tb;
		}
		// A state list uses the first entry whose states all match, so specific combinations come
		// before the bare checked and unchecked fallbacks; pressed shows the on icon even when
		// unchecked. In uncheckable mode the checked state is not consulted: pressed, or focused
		// and enabled, shows the on icon and everything else the off icon.
		if( checkable )
		{
			// unfocused disabled checked
			stateDrawable.addState(new int[] { -android.R.attr.state_focused, -android.R.attr.state_enabled, android.R.attr.state_checked }, iconOn);
			
			// pressed checked
			stateDrawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_checked }, iconOn);
			// enabled focused checked
			stateDrawable.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled, android.R.attr.state_checked }, iconOn);
			// enabled check
			stateDrawable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_checked }, iconOn);
			// focused check
			stateDrawable.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_checked }, iconOn);
			
			// checked only
			stateDrawable.addState(new int[] { android.R.attr.state_checked }, iconOn);
			
			
			// unchecked-----------------------------------------------------------------------------------
			// unfocused disabled unchecked
			stateDrawable.addState(new int[] { -android.R.attr.state_focused, -android.R.attr.state_enabled, -android.R.attr.state_checked }, iconOff);
			
			// pressed unchecked
			stateDrawable.addState(new int[] { android.R.attr.state_pressed, -android.R.attr.state_checked }, iconOn);
			// enabled focused unchecked
			stateDrawable.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled, -android.R.attr.state_checked }, iconOff);
			// enabled unchecked
			stateDrawable.addState(new int[] { android.R.attr.state_enabled, -android.R.attr.state_checked }, iconOff);
			// focused unchecked
			stateDrawable.addState(new int[] { android.R.attr.state_focused, -android.R.attr.state_checked }, iconOff);
			// unchecked only
			stateDrawable.addState(new int[] { -android.R.attr.state_checked }, iconOff);
		}
		else // uncheckable
		{
			// unfocused disabled
			stateDrawable.addState(new int[] { -android.R.attr.state_focused, -android.R.attr.state_enabled }, iconOff);
			// pressed
			stateDrawable.addState(new int[] { android.R.attr.state_pressed }, iconOn);
			// enabled focused
			stateDrawable.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled }, iconOn);
			// enabled
			stateDrawable.addState(new int[] { android.R.attr.state_enabled }, iconOff);
			// focused
			stateDrawable.addState(new int[] { android.R.attr.state_focused }, iconOff);
			// default
			stateDrawable.addState(new int[0], iconOff);
		}
		
		// setBackground exists from API 16; older versions take the deprecated
		// setBackgroundDrawable.
		int sdk = Integer.parseInt(Build.VERSION.SDK);
		
		if( sdk < 16 )
			toggleButton.setBackgroundDrawable(stateDrawable);
		else
			toggleButton.setBackground(stateDrawable);
		
		toggleButton.setSoundEffectsEnabled(false);
		
		final StateToggle self = this;
		
		toggleButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// label is non-null here, since both texts being set means the box was built. A
				// ToggleButton flips its checked state before the listener runs, so isChecked
				// gives the new state.
				if( v instanceof ToggleButton && StateToggle.this.textOff != null && StateToggle.this.textOn != null )
				{
					boolean checked = ((ToggleButton)v).isChecked();
					self.updateLabel(checked);
					self.onToggled(checked);
				}
				else
					self.onEmptyClick();
			}
		});
		
		// Only textOff decides whether the box and label exist; textOn may still be null, which
		// sends clicks to onEmptyClick.
		if( textOff != null )
		{
			toggleButton.setGravity(Gravity.CENTER);
			container = new LinearLayout(MIDlet.getContext());
			android.widget.LinearLayout.LayoutParams container_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			container_lp.rightMargin = 6;
			container_lp.topMargin = 6;
			container_lp.gravity = Gravity.CENTER;
			container.setLayoutParams(container_lp);
			container.setGravity(Gravity.CENTER);
			
			container.setOrientation(LinearLayout.VERTICAL);
			
			container.addView(toggleButton);
			label = new TextView(MIDlet.getContext());
			label.setText(textOff);
			label.setGravity(Gravity.CENTER);
			label.setTextColor(0xf0053868);
			container.addView(label);
			
			container.setPadding(5, 5, 5, 5);
			container.setBackgroundResource(R.drawable.white_box);
		}
		else
			toggleButton.setPadding(pad, pad, pad, pad);
		
	}
	
	/**
	 * Hook for subclasses, called with the new checked state after the label updates.
	 */
	public void onToggled( boolean check )
	{
		
	}
	
	/**
	 * Must be overridden by any instance whose clicks can land here.
	 */
	public void onEmptyClick()
	{
		throw new NullPointerException();
	}
	
	
}
