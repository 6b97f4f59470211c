/*
 * A menu-bar icon widget that picks its bitmap from a bit set of state flags. The constructor
 * loads icon variants by background style. The Widget callbacks record the press position, the
 * bounds and the flags, and paint draws whatever getImage selects. Bit 0x02 marks the button
 * active, 0x40 selected and 0x10 focused. pointerReleased toggles the active bit, and contains
 * clears it for points outside the bounds. Width and height come lazily from the normal image, and
 * canFocus reports hits only after setBounds has been called.
 */
package app.menu3;

import app.core.IconLoader;
import app.core.Region2;
import app.ui.BitmapImage;
import app.ui.CanvasGraphics;
import app.ui2.Widget;
import app.util.BackgroundStyle;
import app.util.BoxSpec;

import shared.onyx.microedition.lcdui.GraphicsSurface;

public class MenuButton implements Widget {

        public boolean enabled;
	public int x;
	public int y;
	public int width;
	public int height;
        public Region2 bounds = null;
	public int id;
	public int flags;
	public String label;
	public boolean highlighted;
	public boolean focusable;
	public BitmapImage imageDefault;
	public BitmapImage imageNormal;
	public BitmapImage imageDirActive;
	public BitmapImage imageActive;


	/**
	 * Delegates with the last argument true, so a button built this way reports itself focusable.
	 */
	public MenuButton(int id1, String iconName, String labelId, int flags1, boolean mark) {
		this(id1, iconName, labelId, flags1, mark, true);
	}

	public MenuButton(int id1, String iconName, String labelId, int flags1, boolean mark, boolean showCounter) {
		this.id = id1;
		this.label = labelId;
		this.flags = flags1;
		this.highlighted = mark;
		this.focusable = showCounter;
		// Every icon is loaded against the shared default icon box; with a null iconName no image
		// is loaded and all four image fields stay null.
		BoxSpec spec = IconLoader.defaults.icon;
		if(iconName != null) {
                    if(iconName == "pos.svg") {
                        // The position icon uses one small white bitmap for both the default and
                        // the normal state.
                        imageNormal = imageDefault = IconLoader.loadIconFor(spec, BackgroundStyle.SMALL_WHITE, iconName);
                    } else {
                    	imageDefault = IconLoader.loadIconFor(spec, BackgroundStyle.GREY, iconName);
                    	imageNormal = IconLoader.loadIconFor(spec, BackgroundStyle.WHITE, iconName);
                    }
                    // The two active variants are loaded only when the flags passed in already
                    // carry bit 0x10; otherwise they stay null and getImage falls back to the
                    // normal image for those states.
                    if(isFocused()) if(iconName == "pos.svg") {
                        imageDirActive = IconLoader.loadIconFor(spec, BackgroundStyle.SMALL_WHITE, "pos_dir_active.svg");
                        imageActive = IconLoader.loadIconFor(spec, BackgroundStyle.SMALL_WHITE, "pos_active.svg");
                    } else {
                    	imageDirActive = IconLoader.loadIconFor(spec, BackgroundStyle.SMALL_WHITE, iconName);
                    	imageActive = IconLoader.loadIconFor(spec, BackgroundStyle.GREY_GREEN, iconName);
                    }
        	}
	}

	@Override
	public Object getContent() {
		return null;
	}

	@Override
	public int getHeight() {
		// Zero means not yet measured: the first call that finds an image caches its height, so a
		// nonzero height written into the field beforehand is kept.
		if(height == 0) {
			if(imageNormal != null && imageNormal != null) {
				height = imageNormal.getHeight();
			}
		}
		return height;
	}

	@Override
	public int getWidth() {
		// Same lazy rule as getHeight, using the normal image's width.
		if(width == 0) {
			if(imageNormal != null && imageNormal != null) {
				width = imageNormal.getWidth();
			}
		}
		return width;
	}

    /**
     * Returns whether the given point lies within this item's bounds.
     */
    @Override
    public boolean canFocus(int px, int py) {
        if (bounds == null) {
            return false;
        }
        if (bounds.contains(px, py)) {
            return true;
        }
        return false;
    }

    @Override
    public void pressAt(int px, int py) {
        // The press point becomes the drawing position that paint adds its offset to.
        this.x = px;
        this.y = py;
    }

	@Override
	public void paint(boolean selected, CanvasGraphics g, GraphicsSurface surface, int dx, int dy) {
		// Nothing is drawn when getImage yields null, which happens when no icon was loaded.
		BitmapImage img = getImage(selected);
		if(img != null) {
			// The anchor value 20 is handed straight to drawImageAligned.
			g.drawImageAligned(img, x + dx, y + dy, 20);
		}
	}

	@Override
	public void pointerReleased(int px, int py) {
		// Only buttons built with mark set react; each release flips bit 0x02, so two releases
		// return the button to its inactive state.
		if(highlighted) {
			if(isActive()) clearFlags(2);
			else addFlags(2);
		}
	}

	@Override
	public boolean contains(int px, int py) {
		// A point outside the bounds, or any point before setBounds, drops the active bit of a
		// marked button; the method returns false in every case.
		if(!this.canFocus(px, py)) {
			if(this.highlighted) this.clearFlags(2);
		}
		return false;
	}

	@Override
	public boolean isFocusable() {
		return focusable;
	}

	@Override
	public String toString() {
		return label;
	}

	@Override
	public boolean isVisible() {
		return imageNormal == null;
	}

        @Override
        public void setBounds(int fx, int fy, int tx, int ty) {
            // A new Region2 is made only when the rectangle differs, so repeated layout with the
            // same coordinates keeps the same object.
            if (bounds == null || bounds.left != fx || bounds.top != fy
                    || bounds.right != tx
                    || bounds.bottom != ty) {
                    bounds = new Region2(fx, fy, tx, ty);
            }
        }

	/**
	 * Active takes precedence over selected: with flags 0x42 this returns imageActive, and with
	 * 0x40 alone it returns imageDirActive.
	 */
	public BitmapImage getActiveImage() {
		if(isActive()) return imageActive;
		if(isSelected()) return imageDirActive;
		return imageDefault;
	}
        @Override
        public boolean isEnabled() {
            return enabled;
        }
	public int getIndex() {
		return id;
	}
        public BitmapImage getImage(boolean selected) {
		// For an unselected paint the state image wins when present; a selected paint, or a null
		// state image, uses imageNormal.
		if(!selected) {
			BitmapImage img = getActiveImage();
			if(img != null) return img;
		}
		return getNormalImage();
	}

	public BitmapImage getNormalImage() {
		return imageNormal;
	}

	/**
	 * addFlags, clearFlags and hasFlags lock on this button so their read-modify-write of flags
	 * does not interleave; the is-methods and direct writes to the public field do not take that
	 * lock.
	 */
	public synchronized void addFlags(int flags) {
		this.flags = this.flags | flags;
	}

	public boolean isActive() {
		return (flags & 0x02) != 0;
	}
        public boolean isSelected() {
		return (flags & 0x40) != 0;
	}
	public boolean isFocused() {
		return (flags & 0x10) != 0; 
	}

	public synchronized void clearFlags(int flags) {
		this.flags = this.flags & ~flags;
	}

	/**
	 * True when any of the given bits is set, not all of them: hasFlags(0x42) holds with flags
	 * equal to 0x02 alone.
	 */
	public synchronized boolean hasFlags(int flags) {
		return (flags & this.flags) != 0;
	}
        public void setEnabled(boolean b) {
            enabled = b;
        }
    
}
