/*
 * A LinearLayout built on the MIDlet's shared context that answers item requests with its owning
 * screen's current active screen.
 */
package app.ui;

import android.widget.LinearLayout;

import javax.microedition.midlet.MIDlet;

public class ItemLayout extends LinearLayout implements ItemProvider
{
    public ItemLayout(CommandScreen owner)
    {
        super(MIDlet.getContext());
        this.owner = owner;
    }

    private CommandScreen owner;

    @Override
    public ListItem getItem()
    {
        return owner.getActiveScreen();
    }
}
