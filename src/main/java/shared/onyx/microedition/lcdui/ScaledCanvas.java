package shared.onyx.microedition.lcdui;

import app.draw.Brush;
import app.ui.BitmapImage;
import app.ui.CanvasGraphics;
import app.ui.TextPaint;

public class ScaledCanvas extends CanvasGraphics implements GraphicsSurface {

    /**
     * Surface that requests are forwarded to, if the wrapped graphics provide one
     */
    private GraphicsSurface painter;

    /**
     * Graphics wrapper associated with this canvas
     */
    private CanvasGraphics graphics;

    // --- Drawing Anchor State ---

    /**
     * Pre-set drawing anchor active flag
     */
    private boolean anchorSet = false;

    /**
     * Optional pre-set drawing anchor (X component)
     */
    private int anchorX;

    /**
     * Optional pre-set drawing anchor (Y component)
     */
    private int anchorY;

    // --- Rendering Offset State ---

    /**
     * Rendering offset within the screen area (X component)
     */
    private int offsetX2 = 0;

    /**
     * Rendering offset within the screen area (Y component)
     */
    private int offsetY2 = 0;

    /**
     * Pending reset of rendering offset
     */
    private boolean resetPending = false;

    /**
     * Scaling factor applied to drawing commands
     */
    public float scale = 1.0F;

    /**
     * Applies a rendering offset originating from a drawing command
     *
     * @param x Drawing position (X component)
     * @param y Drawing position (Y component)
     */
    private void applyOffset(float x, float y) {
        // A pending reset zeroes the offset and skips this one computation, so the next drawing
        // call runs with no offset at all.
        if (resetPending) {
            offsetX2 = 0;
            offsetY2 = 0;
            resetPending = false;
            return;
        }
        // factor in scaled canvas ..
        offsetX2 = (int) (scale * x - x);
        offsetY2 = (int) (scale * y - y);
    }

    /**
     * Updates a rendering offset originating from a drawing command
     *
     * @param x Drawing position (X component)
     * @param y Drawing position (Y component)
     */
    private void updateOffset(float x, float y) {
        // use pre-set anchor
        if (anchorSet) {
            // While an anchor is set, every call gets the same offset, whatever its own position.
            applyOffset(anchorX, anchorY);
            return;
        }
        // offset relative to the drawing position
        applyOffset(x, y);
    }


    /**
     * Forwards the method request to the real canvas.
     *
     * @param text   Text to draw
     * @param x      Target position (X component)
     * @param y      Target position (Y component)
     * @param anchor Drawing anchor
     */
    @Override
    public void drawTextAligned(final String text, final int x, final int y, final int anchor) {
        // Only the position is scaled here. The text itself is drawn at the current font size.
        this.graphics.drawTextAligned(text, (int) (scale * x), (int) (scale * y), anchor);
    }

    /**
     * Draws a (filled) arc at the requested location.
     *
     * @param x          Position of the arc (X component)
     * @param y          Position of the arc (Y component)
     * @param width      Size of the arc (X axis)
     * @param height     Size of the arc (Y axis)
     * @param startAngle Start angle
     * @param arcAngle   End angle
     */
    @Override
    public void fillArc(final int x, final int y, final int width, final int height, final int startAngle, final int arcAngle) {
        // The offset is taken at the arc's bounding-box center, so the arc moves but keeps its
        // size. Width and height are passed on unscaled.
        final int cx, cy;
        // apply pre-set anchor
        if (anchorSet) {
            cx = anchorX;
            cy = anchorY;
        }
        // apply center offset (drawable coords)
        else {
            cx = x + width / 2;
            cy = y + height / 2;
        }
        applyOffset(cx, cy);
        this.graphics.fillArc(
            x + this.offsetX2,
            y + this.offsetY2,
            width,
            height,
            startAngle, arcAngle);
    }

    /**
     * Draws a (filled) circle at the requested location.
     *
     * @param cx     Center position (X component)
     * @param cy     Center position (Y component)
     * @param radius Circle radius
     */
    @Override
    public void fillCircle(final int cx, final int cy, final int radius) {
        // The center is shifted by the scaled offset and the radius is scaled separately. With
        // scale 2, a center of 10 becomes 20 and a radius of 5 becomes 10.
        final int tx, ty;
        // apply pre-set anchor
        if (anchorSet) {
            tx = anchorX;
            ty = anchorY;
        }
        // relative to center
        else {
            tx = cx;
            ty = cy;
        }
        applyOffset(tx, ty);
        this.graphics.fillCircle(cx + this.offsetX2, cy + this.offsetY2, (int) (scale * radius));
    }

    /**
     * Draws a (filled) rectangle at the requested location.
     *
     * @param x     Position (X component)
     * @param y     Position (Y component)
     * @param w     Size of the rectangle (X component)
     * @param h     Size of the rectangle (Y component)
     */
    @Override
    public void fillRect(float x, float y, float w, float h) {
        // Unlike the shapes that use their center, the rectangle takes its offset from its
        // top-left corner.
        updateOffset(x, y);
        // The offsets are read into locals after updateOffset, because a later applyOffset would
        // overwrite the fields.
        final int offX = this.offsetX2;
        final int offY = this.offsetY2;
        // draw in real coordinates
        if (anchorSet) {
            // With an anchor set, the size stays unscaled and only the anchor offset moves the
            // rectangle.
            this.graphics.fillRect(x + offX, y + offY, (int) (1 * w), (int) (1 * h));
        }
        // apply scaling
        else {
            this.graphics.fillRect(x + offX, y + offY, (int) (scale * w), (int) (scale * h));
        }
    }

    /**
     * Draws a (filled) round-rectangle at the requested location.
     *
     * @param x    Position (X component)
     * @param y    Position (Y component)
     * @param w    Size of the round-rectangle (X component)
     * @param h    Size of the round-rectangle (Y component)
     * @param wArc Shape cut-off (X component)
     * @param hArc Shape cut-off (Y component)
     */
    @Override
    public void fillRoundRect(int x, int y, int w, int h, int wArc, int hArc) {
        updateOffset(x, y);
        final int offX = this.offsetX2;
        final int offY = this.offsetY2;
        // With an anchor set, a plain rectangle is drawn, so wArc and hArc have no effect.
        if (anchorSet) {
            this.graphics.fillRect(x + offX, y + offY, 1 * w, 1 * h);
        }
        else {
            // Only the size is scaled. The corner arcs wArc and hArc are passed through unscaled.
            this.graphics.fillRoundRect(x + offX, y + offY, (int) (scale * w), (int) (scale * h), wArc, hArc);
        }
    }

    /**
     * Draws a (filled) triangle at the requested location.
     *
     * @param x1 Corner position (X component)
     * @param y1 Corner position (Y component)
     * @param x2 Corner position (X component)
     * @param y2 Corner position (Y component)
     * @param x3 Corner position (X component)
     * @param y3 Corner position (Y component)
     */
    @Override
    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        final int tx, ty;
        // apply pre-set anchor
        if (anchorSet) {
            tx = anchorX;
            ty = anchorY;
        }
        // relative to center
        else {
            // The centroid is computed in float and then truncated. For example, 0, 10 and 20 give
            // 10. Only the three corners move, so the triangle is not enlarged.
            tx = (int) ((x1 + x2 + x3) / (float) 3);
            ty = (int) ((y1 + y2 + y3) / (float) 3);
        }
        applyOffset(tx, ty);
        final int offX = this.offsetX2;
        final int offY = this.offsetY2;
        this.graphics.fillTriangle(
            x1 + offX,
            y1 + offY,
            x2 + offX,
            y2 + offY,
            x3 + offX,
            y3 + offY);
    }

    @Override
    public float getScaleValue() {
        // This returns the public field as it is, so a direct write to scale shows up here and in
        // every later drawing call.
        return this.scale;
    }

    /**
     * Obtains the currently active font for this canvas.
     *
     * @return Font used to draw text
     */
    @Override
    public TextPaint getFont() {
        return this.graphics.getFont();
    }

    /**
     * Sets the current drawing color.
     *
     * @param color RGB color
     */
    @Override
    public void setColor(final int color) {
        this.graphics.setColor(color);
    }

    /**
     * Forwards the method request to the associated painter instance.
     */
    @Override
    public void flush() {
        if (this.painter != null) {
            this.painter.flush();
        }
    }

    /**
     * Sets the currently active font for this canvas.
     *
     * @param f Font used to draw text
     */
    @Override
    public void setFont(final TextPaint f) {
        this.graphics.setFont(f);
    }

    /**
     * Draws a text line with the specified alignment
     * at the requested location.
     *
     * @param text   Text to draw
     * @param len    Number of characters to draw
     * @param x      Location of the text (X component in pixels)
     * @param y      Location of the text (Y component in pixels)
     * @param width  Maximum width available
     * @param anchor Alignment of the text
     */
    @Override
    public void drawText(final String text, final int len, final int x, final int y, final int width, int anchor) {

        // The painter path scales x and y here. The fallback path leaves that to drawTextAligned,
        // which scales them itself, so positions are never scaled twice.
        if (this.painter != null) {
            this.painter.drawText(
                text,
                len,
                (int) (scale * x),
                (int) (scale * y),
                width,
                anchor);
        }
        // no painter: draw through the wrapped graphics
        else {
            // len and width are dropped on this path, so the whole text is drawn.
            drawTextAligned(text, x, y, anchor);
        }
    }

    /**
     * Draws an image at the requested location.
     *
     * @param item    Image object to draw
     * @param x       Target position (X component)
     * @param y       Target position (Y component)
     * @param width   Target size (X component)
     * @param height  Target size  (Y component)
     * @param flipped Draw mirrored ?
     */
    @Override
    public void drawItem(final BitmapImage item, int x, int y, int width, int height, final boolean flipped) {

        // Without a painter the image is silently skipped, with no fallback to the wrapped
        // graphics.
        if (this.painter == null)
            return;

        final int tx;
        final int ty;
        // apply pre-set anchor
        if (anchorSet) {
            tx = anchorX;
            ty = anchorY;
        }
        // relative to center
        else {
            // The center uses the image width and height. width and height are forwarded unscaled.
            tx = x + item.getWidth() / 2;
            ty = y + item.getHeight() / 2;
        }
        applyOffset(tx, ty);
        this.painter.drawItem(item, this.offsetX2 + x, this.offsetY2 + y, width, height, flipped);
    }

    /**
     * Sets a pre-set drawing anchor that following drawing
     * routines use instead of their own positions.
     *
     * @param width  Anchor position (X component)
     * @param height Anchor position (Y component)
     */
    @Override
    public void handleResize(int width, int height) {
        // The parameters are stored as an anchor point, not as a size. The anchor stays in effect
        // until release() is called.
        this.anchorX = width;
        this.anchorY = height;
        anchorSet = true;
    }

    /**
     * Checks whether the associated painter instance
     * is available for use.
     *
     * @return Painter exists ?
     */
    @Override
    public boolean isActive() {
        if (this.painter != null)
            return this.painter.isActive();
        return false;
    }

    /**
     * Forwards the method request to the associated painter instance.
     *
     * @param layer Z-Axis position
     */
    @Override
    public void setLayer(int layer) {
        if (this.painter != null) {
            this.painter.setLayer(layer);
        }
    }

    /**
     * Forwards the zoom factor to the associated painter instance.
     *
     * @param factor Zoom factor
     */
    @Override
    public void setZoom(final float factor) {
        if (this.painter != null) {
            this.painter.setZoom(factor);
        }
    }

    /**
     * Obtains the size of the painter after it was scaled with
     * the specified zoom factor.
     *
     * @param rate Zoom factor
     */
    @Override
    public float scaleFor(final float rate) {
        if (this.painter != null) {
            return this.painter.scaleFor(rate);
        }
        // Without a painter, the factor 1 is returned, meaning no scaling.
        return 1;
    }

    /**
     * Forwards the method request to the associated painter instance.
     */
    @Override
    public void refresh() {
        if (this.painter != null) {
            this.painter.refresh();
        }
    }

    /**
     * Sets the size of the clip region within the painter.
     *
     * @param x      Region position (X component)
     * @param y      Region position (Y component)
     * @param width  Region width
     * @param height Region height
     */
    @Override
    public void setRegion(int x, int y, int width, int height) {
        if (this.painter != null) {
            this.painter.setRegion(x, y, width, height);
        }
    }

    /**
     * painter is replaced only when the new graphics is a GraphicsSurface. Otherwise the previous
     * painter stays in place.
     */
    public void setGraphics(CanvasGraphics graphics) {
        this.graphics = graphics;
        if (graphics instanceof GraphicsSurface)
            this.painter = (GraphicsSurface) graphics;
    }

    /**
     * Sets the visibility state for the associated painter instance.
     *
     * @param state Active ?
     */
    @Override
    public void setVisible(final boolean state) {
        if (this.painter != null) {
            this.painter.setVisible(state);
        }
    }

    /**
     * Sets the opacity for the associated painter instance.
     *
     * @param opacity Opacity
     */
    @Override
    public void setOpacity(float opacity) {
        if (this.painter != null) {
            this.painter.setOpacity(opacity);
        }
    }

    /**
     * Clears the pre-set drawing anchor.
     */
    @Override
    public void release() {
        // The offset fields keep their last values until the next drawing call recomputes them.
        this.anchorSet = false;
    }

    /**
     * Strokes an arc at the requested location.
     *
     * @param x          Position of the arc (X component)
     * @param y          Position of the arc (Y component)
     * @param width      Size of the arc (X axis)
     * @param height     Size of the arc (Y axis)
     * @param startAngle Start angle
     * @param arcAngle   End angle
     */
    @Override
    public void strokeArc(final int x, final int y, final int width, final int height, int startAngle, int arcAngle) {
        // The anchor is never consulted here, so the arc is always offset by its own center.
        final int cx = x + width / 2;
        final int cy = y + height / 2;
        applyOffset(cx, cy);
        this.graphics.strokeArc(
            x + this.offsetX2,
            y + this.offsetY2,
            width,
            height,
            startAngle, arcAngle);
    }

    /**
     * Strokes a circle at the requested location.
     *
     * @param cx     Center position (X component)
     * @param cy     Center position (Y component)
     * @param radius Circle radius
     */
    @Override
    public void strokeCircle(final int cx, final int cy, final int radius) {
        final int tx, ty;
        // apply pre-set anchor
        if (anchorSet) {
            tx = anchorX;
            ty = anchorY;
        }
        // relative to center
        else {
            tx = cx;
            ty = cy;
        }
        applyOffset(tx, ty);
        final int offX = this.offsetX2;
        final int offY = this.offsetY2;
        this.graphics.strokeCircle(cx + offX, cy + offY, (int) (scale * radius));
    }

    /**
     * Strokes a shape constructed with the specified brush.
     *
     * @param source Brush object for stroking
     */
    @Override
    public void strokeShape(Brush source) {
        if (this.painter != null) {
            // The return value of copyWithWidth is not kept.
            source.copyWithWidth(scale);
            // With a painter present this always throws, and without one the method does nothing.
            throw null;
        }
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        // The offset is taken from the first end point and applied to both ends, so the line moves
        // but its length stays the same.
        updateOffset(x1, y1);
        final int offX = this.offsetX2;
        final int offY = this.offsetY2;
        this.graphics.drawLine(x1 + offX, y1 + offY, x2 + offX, y2 + offY);
    }

    @Override
    public void drawImageAligned(final BitmapImage item, final int x, final int y, final int anchor) {
        final int cx, cy;
        // apply pre-set anchor
        if (anchorSet) {
            cx = anchorX;
            cy = anchorY;
        }
        // relative to center
        else {
            // The center uses the image width and height. The image is moved but never resized.
            cx = x + item.getWidth() / 2;
            cy = y + item.getHeight() / 2;
        }
        applyOffset(cx, cy);
        final int offX = this.offsetX2;
        final int offY = this.offsetY2;
        this.graphics.drawImageAligned(item, x + offX, y + offY, anchor);
    }

    /**
     * Draws an image at the requested location.
     *
     * @param item   Image object to draw
     * @param x      Target position (X component)
     * @param y      Target position (Y component)
     * @param ax     Second position (X component)
     * @param ay     Second position (Y component)
     * @param anchor Drawing mode
     */
    @Override
    public void drawRotatedImage(final BitmapImage item, int x, int y, int ax, int ay, int anchor) {

        // Without a painter nothing is drawn, even though the drawing itself goes through
        // graphics.
        if (this.painter == null)
            return;

        final int x2, y2;
        // apply pre-set anchor
        if (anchorSet) {
            x2 = anchorX;
            y2 = anchorY;
        }
        // relative to center
        else {
            x2 = x + item.getWidth() / 2;
            y2 = y + item.getHeight() / 2;
        }
        // The order matters. The first offset is read for x and y before applyOffset(ax, ay)
        // replaces it with the offset for the second point.
        applyOffset(x2, y2);
        final int offX = this.offsetX2;
        final int offY = this.offsetY2;
        final int scaleX = x + offX;
        final int scaleY = y + offY;
        // If a reset was pending, the first applyOffset consumes it, so this second call computes
        // a normal offset.
        applyOffset(ax, ay);
        this.graphics.drawRotatedImage(item, scaleX,
            scaleY,
            ax + this.offsetX2,
            ay + this.offsetY2, anchor);
    }

    /**
     * Obtains a reference to this object as
     * canvas parent for the associated painter instance.
     *
     * @return Parent reference
     */
    public CanvasGraphics asGraphics() {
        // The canvas itself is returned, so the painter draws back through the scaling above.
        return this;
    }
}
