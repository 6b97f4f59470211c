/*
 * Mutable set of layout settings: an anchor mode, a horizontal offset, four paddings, a tag and a
 * flag. Each setter returns this, so calls can be chained.
 */
package app.util;

import javax.microedition.midlet.MIDlet;

/**
 * Options to change anchoring etc.
 */
public class LayoutOptions {

	public enum AnchorMode {
		ShiftFromTop, ScaleFromTopLeft, ShiftFromBottom
	}

	private AnchorMode anchor;

	/**
	 * The class has no setter for tag, so getTag returns null.
	 */
	private Integer tag;

	/**
	 * Stays 0 until setX is called.
	 */
	private int x;

	private int paddingTop;
	private int paddingLeft;
	private int paddingRight;
	private int paddingBottom;

	private boolean hasFlag;

	public LayoutOptions(AnchorMode anchorMode) {

		anchor = anchorMode;

		// Default paddings pass through MIDlet.scaleInt: 3 for top and bottom, 20 for left and
		// right.
		this.paddingTop = paddingBottom = MIDlet.scaleInt(3);
		this.paddingLeft = MIDlet.scaleInt(20);
		this.paddingRight = MIDlet.scaleInt(20);
	}

	public AnchorMode getAnchor() {
		return anchor;
	}

	public Integer getTag() {
		return tag;
	}

	public int getX() {
		return x;
	}

	public int getPaddingTop() {
		return paddingTop;
	}

	public int getPaddingLeft() {
		return paddingLeft;
	}

	public int getPaddingRight() {
		return paddingRight;
	}

	public int getPaddingBottom() {
		return paddingBottom;
	}

	public LayoutOptions setX(int x) {
		this.x = x;
		return this;
	}

	public LayoutOptions setPaddingTop(int paddingTop) {
		this.paddingTop = paddingTop;
		return this;
	}

	public LayoutOptions setPaddingLeft(int paddingLeft) {
		this.paddingLeft = paddingLeft;
		return this;
	}

	public LayoutOptions setPaddingRight(int paddingRight) {
		this.paddingRight = paddingRight;
		return this;
	}

	public LayoutOptions setPaddingBottom(int paddingBottom) {
		this.paddingBottom = paddingBottom;
		return this;
	}

	public boolean isFlag() {
		return hasFlag;
	}

	public LayoutOptions setFlag(boolean flag) {
		hasFlag = flag;
		return this;
	}
	
	
}
