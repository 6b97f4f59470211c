/*
 * A Button on the MIDlet context that carries the ListItem it was built for.
 */
package app.ui;

import android.widget.Button;

import javax.microedition.midlet.MIDlet;

public class ItemButton extends Button
implements ItemProvider
{
	private ListItem	item;
	
	public ItemButton( ListItem item ) {
		super(MIDlet.getContext());
this.item=item;	}

@Override
public ListItem getItem() {
	return item;}
}
