package shared.onyx.microedition.lcdui;

import app.draw.MatrixWrapper;
import app.ui.BitmapImage;

/**
 * Drawing surface that a canvas can forward
 * its drawing requests to.
 */
public interface GraphicsSurface {

    /**
     * Flushes pending drawing commands.
     */
    void flush();

    /**
     * Draws a text line with the specified alignment
     * at the requested location.
     *
     * @param text   Text to draw
     * @param len    Number of string characters to be drawn
     * @param x      Location of the text (X component)
     * @param y      Location of the text (Y component)
     * @param width  Maximum width
     * @param anchor Alignment configuration
     */
    void drawText(final String text, int len, int x, int y, int width, int anchor);

    /**
     * Draws an image at the requested location.
     *
     * @param item    Image object to draw
     * @param x       Target position (X component)
     * @param y       Target position (Y component)
     * @param width   Target size (X component)
     * @param height  Target size  (Y component)
     * @param flipped Paint mirrored ?
     */
    void drawItem(final BitmapImage item, int x, int y, final int width, final int height, final boolean flipped);

    /**
     * Checks whether this artist is available,
     * and can accept drawing commands.
     *
     * @return Whether this artist is available
     */
    boolean isActive();

    /**
     * Sets the current layer position as z-axis value.
     *
     * @param layer Z-axis position
     */
    void setLayer(int layer);

    /**
     * Draws an image with the specified alignment.
     *
     * @param item   Image object to draw
     * @param x      Location of the image (X component)
     * @param y      Location of the image (Y component)
     * @param anchor Alignment of the image
     */
    void paintContent(final BitmapImage item, final int x, final int y, final int anchor);

    /**
     * Sets the scaling factor of this artist.
     *
     * @param factor Scaling factor
     */
    void setZoom(final float factor);

    /**
     * Obtains the current style state of this artist.
     *
     * @return Graphics style settings
     */
    MatrixWrapper getStyle();

    /**
     * Calculates the scaled dimension of the painter.
     *
     * @param scale Scaling factor
     * @return Scaled dimension
     */
    public float scaleFor(final float scale);

    /**
     * Refreshes this surface.
     */
    public void refresh();

    /**
     * Sets the size of the clip region within the painter.
     *
     * @param x      Region position (X component)
     * @param y      Region position (Y component)
     * @param width  Region width
     * @param height Region height
     */
    void setRegion(int x, int y, int width, int height);

    /**
     * Sets the visibility state for the associated painter instance.
     *
     * @param state Active ?
     */
    void setVisible(boolean state);

    /**
     * Sets the opacity for the associated painter instance.
     *
     * @param opacity Opacity
     */
    void setOpacity(float opacity);

    /**
     * Sets the style state of this artist.
     *
     * @param s Graphics style
     */
    void setStyle(final MatrixWrapper s);
}
