/*
 * Base class for list rows: subclasses supply the view, children, style and listeners, while
 * defaults make an item unselectable, ignore highlighting and leave sortOrder at -1.
 */
package app.ui;

import android.view.View;

import java.util.Vector;

public abstract class ListItem
{
	abstract public ItemCommandListener getListener();
	
	abstract public void onClick2();
	
	abstract public void setClickListener( ScreenListener sc );
	
	public int	sortOrder	= -1;
	
	public boolean isSelectable()
	{
		return false;
	}
	
	abstract public void setItemListener( ItemCommandListener i );
	
	public void setHighlighted( boolean b )
	{
		
	}
	
	/**
	 * Dark blue when selectable, grey otherwise; grey unless a subclass overrides isSelectable.
	 */
	protected int getBackgroundColor()
	{
		return isSelectable() ? 0xff053868 : 0xffa8a8a8;
	}
	
	abstract public View getView();
	
	public abstract void addChild( ActionLabel action );
	
	
	public abstract void setIndent( int inden );
	
	public abstract Vector<ActionLabel> getChildren();
	
	public abstract void setStyle( ActionDialog sty );
	
	
	
}
