package shared.onyx.microedition.lcdui;

import app.ui.BitmapImage;

/**
 * Element that holds image content.
 */
public interface ContentHolder {

    /**
     * This sets the highlight state of the holder.
     */
    void setHighlighted2(boolean state);

    BitmapImage getContent();
}
