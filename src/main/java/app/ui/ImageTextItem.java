/*
 * Builds a horizontal row holding an optional text that takes the spare width and an image, and
 * keeps a list of child actions ordered by height. Clicking the image, after setTarget, passes the
 * chosen action to the item command listener; onClick2 reports the item to the screen listener.
 */
package app.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

public class ImageTextItem extends CommandScreen
{
	
	private TextView	textView;
	private ImageView	imageView;
	
	private ScreenListener	clickListener;
	private Vector<ActionLabel>	children	= new Vector<ActionLabel>();
	private LinearLayout	rowLayout	= new ItemLayout(this);
	private ItemCommandListener	itemCommandListener;
	private ActionLabel		selectedCommand;
	
	public ImageTextItem( String text, BitmapImage image, int layout, String icons )
	{
		// With null text there is no TextView and toString returns "null".
		if( text != null )
		{
			textView = new TextView(rowLayout.getContext());
			// Width 0 with weight 1 lets the text take whatever width the image leaves.
			textView.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1.0f));
			textView.setTextColor(0xF0000000);
			textView.setText(text);
			
		}
		imageView = new ImageView(rowLayout.getContext());
		// 0x20: bottom alignment flag
		if( (layout & 0x20) == 0x20 )
			rowLayout.setGravity(Gravity.BOTTOM);
		else
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		if( image != null )
			imageView.setImageBitmap(image.mBitmap);
		
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		if( (layout & 3) == 3 )
			rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		else
			rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Alpha 0, so the row background is transparent.
		rowLayout.setBackgroundColor(0x00FFFF00);
		if( textView != null )
			rowLayout.addView(textView);
		
		
		rowLayout.addView(imageView);
		
		// The row is focusable and clickable as a whole; only the image gets its own click
		// listener.
		rowLayout.setFocusable(true);
		rowLayout.setClickable(true);
		
		
	}
	
	@Override
	public void setIndent( int ind )
	{
	}
	
	@Override
	public void setStyle( ActionDialog sty )
	{
	}
	
	@Override
	public void addChild( ActionLabel action )
	{
		// Null throws, duplicates are ignored, and the list stays sorted by ascending height; an
		// equal height goes after existing ones. Example: with heights 10 and 20, adding 15
		// inserts at index 1.
		if( action == null )
			throw new NullPointerException();
		if( children.contains(action) )
			return;
		boolean done = false;
		for( int i = 0; i < children.size(); i++ )
			if( action.getHeight() < children.elementAt(i).getHeight() )
			{
				children.insertElementAt(action, i);
				done = true;
				break;
			}
		if( !done )
			children.addElement(action);
	}
	
	public void setImage( BitmapImage image )
	{
		if( image != null )
			imageView.setImageBitmap(image.mBitmap);
		else
			imageView.setImageBitmap(null);
	}
	
	/**
	 * Returns the field itself, so callers' changes affect this item.
	 */
	@Override
	public Vector<ActionLabel> getChildren()
	{
		return children;
	}
	
	/**
	 * Null removes click handling. The listener field is read at click time, so setItemListener
	 * may be called before or after this.
	 */
	public void setTarget( ActionLabel action )
	{
		selectedCommand = action;
		if( action != null )
		{
			imageView.setClickable(true);
			imageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					if( itemCommandListener != null )
						ImageTextItem.this.itemCommandListener.onCommand(selectedCommand, ImageTextItem.this);
				}
				
			});
		}
		else
		{
			imageView.setClickable(false);
			imageView.setOnClickListener(null);
		}
	}
	
	@Override
	public ItemCommandListener getListener()
	{
		return itemCommandListener;
	}
	
	@Override
	public View getView()
	{
		return rowLayout;
	}
	
	@Override
	public void onClick2()
	{
		if( clickListener != null )
			clickListener.onScreenChanged(this);
	}
	
	@Override
	public String toString()
	{
		return textView != null ? textView.getText().toString() : "null";
	}
	
	@Override
	public void setItemListener( ItemCommandListener i )
	{
		itemCommandListener = i;
	}
	
	
	
	@Override
	public void setClickListener( ScreenListener c )
	{
		clickListener = c;
	}
	
	
	
	
}
