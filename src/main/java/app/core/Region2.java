/*
 * Rectangle used for hit tests, with extra horizontal tolerance.
 */
package app.core;

import javax.microedition.midlet.MIDlet;

public class Region2 {

	public int left = 0, top = 0, right = 0, bottom = 0;
	/** not in pixels but in punkt - so we have to compute */
	public int margin = MIDlet.scaleInt(4);

	public Region2(int left, int top, int right, int bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}	
	
	/**
	 * x may lie up to margin outside left or right, while y must stay within top and bottom; for
	 * example left 10, right 50 and margin 4 accept x from 6 to 54.
	 */
	public boolean contains(int x, int y) {
		return (left - margin <= x && x <= right+margin) && (top <= y && y <= bottom);
	}
	
	public String toString()
	{
		return "#Region(tl-x="+this.left+", tl-y="+this.top+", br-x="+this.right+", br-y="+this.bottom+")";
	}
}
