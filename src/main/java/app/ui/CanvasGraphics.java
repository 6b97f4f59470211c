/*
 * Adapts a GraphicsSurface drawing interface onto an Android Canvas, turning anchor bit flags (1
 * horizontal center, 8 right, 2 vertical center, 16 top, 32 bottom) into pixel offsets and integer
 * coordinates into float Canvas calls. Color, alpha, stroke, shader and filtering all live in the
 * one paint, so each setter affects every later draw until it is changed again. A canvas has to be
 * supplied through setCanvas, which the three-argument constructor does, before any drawing,
 * because the no-argument constructor leaves it null. The class tracks its own clip rectangle and
 * origin offsets alongside the canvas state, and refresh undoes the most recent flush for both
 * together.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import app.draw.Brush;
import app.draw.MatrixWrapper;
import app.draw.ShaderBase;
import app.draw.ShapePath;
import app.parse.ImageHolder.Bounds;
import shared.onyx.microedition.lcdui.GraphicsSurface;

/**
 * Draws onto an Android Canvas through one shared Paint for shapes and a TextPaint for text; most
 * shape methods swap the paint style and put it back so later calls keep the caller's style.
 */
public class CanvasGraphics implements GraphicsSurface {
  /**
   * Total translation applied through translate since the last setCanvas, reported by getOriginX
   * and getOriginY.
   */
  public int offsetX;
  public int offsetY;

  static {
    new Rect();
    new Rect();
  }

  public Canvas canvas;
  public Paint paint = new Paint();
  public TextPaint fontPaint;
  public Rect savedBounds;
  /**
   * Starts as the same Rect as savedBounds; setCanvas replaces it with the Rect returned by
   * getClipBounds, after which flush and refresh copy between two separate rectangles.
   */
  public Rect clipBounds = savedBounds = new Rect();
  /**
   * Scratch rectangle for drawTextInRect, created on first use and reused across calls.
   */
  private Rect textBounds;
  /**
   * Set only by the three-argument constructor; overlaps, setOpacity and setZoom use these as the
   * canvas size.
   */
  public int width;
  public int height;
  /**
   * Reused by drawItem so each call fills existing rectangles instead of allocating new ones.
   */
  private Rect srcRect = new Rect(0, 0, 0, 0);
  private Rect dstRect = new Rect(0, 0, 0, 0);

  public CanvasGraphics() {
    new ShaderBase();
  }

  public CanvasGraphics(Canvas canvas, int width, int height) {
    new ShaderBase();
    setCanvas(canvas);
    setFont(TextPaint.getDefault());
    this.width = width;
    this.height = height;
    paint.setDither(true);
  }

  public void drawThickLine(int x1, int y1, int x2, int y2, int width) {
    float oldWidth = this.paint.getStrokeWidth();
    this.paint.setStrokeWidth((float)width);
    this.canvas.drawLine((float)x1, (float)y1, (float)x2, (float)y2, this.paint);
    // The stroke width is put back so the thick line does not change later strokes.
    this.paint.setStrokeWidth(oldWidth);
  }

  public void fillRect(float x, float y, float width, float height) {
    Paint.Style style = this.paint.getStyle();
    this.paint.setStyle(Paint.Style.FILL);
    this.canvas.drawRect(new RectF(x, y, x + width, y + height), this.paint);
    this.paint.setStyle(style);
  }

  public void fillOval(Bounds bounds) {
    Paint.Style style = this.paint.getStyle();
    this.paint.setStyle(Paint.Style.FILL);
    RectF arcRect = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
    this.canvas.drawOval(arcRect, this.paint);
    this.paint.setStyle(style);
  }

  public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    Paint.Style style = this.paint.getStyle();
    this.paint.setAntiAlias(true);
    this.paint.setStyle(Paint.Style.FILL);
    // The arc sizes are halved into corner radii, e.g. arcWidth 20 gives a 10 pixel radius.
    this.canvas.drawRoundRect(new RectF((float)x, (float)y, (float)(x + width), (float)(y + height)), (float)(arcWidth / 2), (float)(arcHeight / 2), this.paint);
    // Anti-aliasing is left off afterward, whatever it was before the call.
    this.paint.setAntiAlias(false);
    this.paint.setStyle(style);
  }

  public void drawImageAligned(BitmapImage image, int x, int y, int anchor) {
    if(image != null && !image.mBitmap.isRecycled()) {
      // 0 means the default anchor TOP | LEFT
      if(anchor == 0) {
        anchor = 20;
      }

      // Right (8) shifts x left by the full width and horizontal center (1) by half, with bottom
      // (32) and vertical center (2) doing the same for y; e.g. anchor 40 (8|32) with a 20x10
      // image at (100,50) puts its top-left at (80,40).
      if((anchor & 8) != 0) {
        x -= image.getWidth();
      } else if((anchor & 1) != 0) {
        x -= image.getWidth() / 2;
      }

      if((anchor & 32) != 0) {
        y -= image.getHeight();
      } else if((anchor & 2) != 0) {
        y -= image.getHeight() / 2;
      }

      // The paint is passed only for partial alpha; at alpha 0 or 255 the bitmap is drawn with no
      // paint, which draws it fully opaque.
      int alpha = this.paint.getAlpha();
      this.canvas.drawBitmap(image.mBitmap, (float)x, (float)y, alpha != 0 && alpha != 255?this.paint:null);
    }
  }

  public void drawRotatedImage(BitmapImage image, int x, int y, int centerX, int centerY, int angle) {
    if(image != null && !image.mBitmap.isRecycled()) {
      int alpha = this.paint.getAlpha();
      Paint paint = alpha != 0 && alpha != 255?this.paint:null;
      if(angle != 0) {
        // The canvas is rotated about the center, drawn on, then rotated back by the negative
        // angle, so later calls see the same canvas matrix as before.
        this.canvas.rotate((float)angle, (float)centerX, (float)centerY);
        this.canvas.drawBitmap(image.mBitmap, (float)x, (float)y, paint);
        this.canvas.rotate((float)(-angle), (float)centerX, (float)centerY);
      } else {
        this.canvas.drawBitmap(image.mBitmap, (float)x, (float)y, paint);
      }
    }
  }

  @Override
  public void paintContent(BitmapImage contentImage, int x, int y, int alignment) {
    if(contentImage.mBitmap.isRecycled()) {
      return;
    }

    // Rotates the image by alignment degrees about its own center; e.g. a 40x20 image at (10,10)
    // turns about (30,20).
    int centerX = x + contentImage.getWidth() / 2;
    int centerY = y + contentImage.getHeight() / 2;
    drawRotatedImage(contentImage, x, y, centerX, centerY, alignment);
  }

  public void handleResize(int newWidth, int newHeight) {
  }

  public void drawTextAligned(String text, int x, int y, int anchor) {
    if(anchor == 0) {
      anchor = 20;
    }

    int offsetY;
    // Top (16) moves the baseline down by the ascent, which is negative, and bottom (32) moves it
    // up by the descent; any other vertical setting centers the text on y using half the ascent
    // plus half the descent.
    if((anchor & 16) != 0) {
      offsetY = fontPaint.getFontMetricsInt().ascent;
    } else if((anchor & 32) != 0) {
      offsetY = fontPaint.getFontMetricsInt().descent;
    } else {
      offsetY = fontPaint.getFontMetricsInt().ascent / 2;
      offsetY += fontPaint.getFontMetricsInt().descent / 2;
    }

    offsetY = y - offsetY;
    int offsetX = x;
    if((anchor & 1) != 0) {
      offsetX = (int)((float)x - fontPaint.measureText(text) / 2.0F);
    } else if((anchor & 8) != 0) {
      offsetX = (int)((float)x - fontPaint.measureText(text));
    }

    // Text takes the current shape color, so setColor applies to text as well.
    fontPaint.setColor(paint.getColor());
    canvas.drawText(text, offsetX, offsetY, fontPaint);
  }

  public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
    Paint.Style style = this.paint.getStyle();
    this.paint.setStyle(Paint.Style.FILL);
    Path path = new Path();
    path.moveTo((float)x1, (float)y1);
    path.lineTo((float)x2, (float)y2);
    path.lineTo((float)x3, (float)y3);
    // The three points are not closed explicitly; filling treats the open contour as closed.
    this.canvas.drawPath(path, this.paint);
    this.paint.setStyle(style);
  }

  public void setStrokeJoin(int join) {
    // 7 selects a miter join, 8 a round one, and any other value a bevel.
    switch(join) {
    case 7:
      paint.setStrokeJoin(Paint.Join.MITER);
      break;

    case 8:
      paint.setStrokeJoin(Paint.Join.ROUND);
      break;

    default:
      paint.setStrokeJoin(Paint.Join.BEVEL);
    }
  }

  public void setStrokeCap(int cap) {
    // 4 selects a round cap, 6 a butt cap, and any other value a square cap.
    switch(cap) {
    case 4:
      paint.setStrokeCap(Paint.Cap.ROUND);
      break;
    case 6:
      paint.setStrokeCap(Paint.Cap.BUTT);
      break;
    default:
      paint.setStrokeCap(Paint.Cap.SQUARE);
    }
  }

  public void strokeArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
    Paint.Style style = this.paint.getStyle();
    this.paint.setStyle(Paint.Style.STROKE);
    // The oval box is one pixel larger than width and height, and both angles are negated because
    // Canvas sweeps clockwise; e.g. startAngle 0 and arcAngle 90 sweep from 0 to -90 degrees, the
    // upper right quarter.
    RectF arcRect = new RectF((float)x, (float)y, (float)(x + width + 1), (float)(y + height + 1));
    this.canvas.drawArc(arcRect, (float)(-startAngle), (float)(-arcAngle), false, this.paint);
    this.paint.setStyle(style);
  }

  public void strokeRect(float x, float y, float width, float height) {
    Paint.Style style = this.paint.getStyle();
    this.paint.setStyle(Paint.Style.STROKE);
    RectF rect = new RectF(x, y, x + width, y + height);
    this.canvas.drawRect(rect, this.paint);
    this.paint.setStyle(style);
  }

  public void strokeOval(Bounds bounds) {
    Paint.Style style = this.paint.getStyle();
    this.paint.setStyle(Paint.Style.STROKE);
    RectF arcRect = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
    this.canvas.drawOval(arcRect, this.paint);
    this.paint.setStyle(style);
  }

  public void fillCircle(int x, int y, int radius) {
    Paint.Style style = this.paint.getStyle();
    this.paint.setStyle(Paint.Style.FILL);
    this.canvas.drawCircle((float)x, (float)y, (float)radius, this.paint);
    this.paint.setStyle(style);
  }

  public void strokeCircle(int x, int y, int radius) {
    Paint.Style style = this.paint.getStyle();
    this.paint.setStyle(Paint.Style.STROKE);
    this.canvas.drawCircle((float)x, (float)y, (float)radius, this.paint);
    this.paint.setStyle(style);
  }

  @Override
  public void setLayer(int alpha) {
    this.paint.setAlpha(alpha);
  }

  public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
    Paint.Style style = this.paint.getStyle();
    this.paint.setStyle(Paint.Style.FILL);
    RectF rect = new RectF((float)x, (float)y, (float)(x + width + 1), (float)(y + height + 1));
    // Uses the same negated angles and enlarged box as strokeArc; with useCenter false the filled
    // area is closed by the chord between the arc ends, not drawn as a pie wedge.
    this.canvas.drawArc(rect, (float)(-startAngle), (float)(-arcAngle), false, this.paint);
    this.paint.setStyle(style);
  }

  public void fillShape(Brush brush) {
    // Unlike the other fill methods, this leaves the paint in FILL style after returning.
    this.paint.setStyle(Paint.Style.FILL);

    for(ShapePath shapePath : brush.getStrokes()) {
      Path path = shapePath.getPath();
      this.canvas.drawPath(path, this.paint);
    }

  }

  public void strokeShape(Brush brush) {
    // Leaves the paint in STROKE style after returning; the fill-enabled flag is read once and
    // applies to every stroke in the brush.
    this.paint.setStyle(Paint.Style.STROKE);
    boolean selfDrawn = brush.isFillEnabled();

    for(ShapePath shapePath : brush.getStrokes()) {
      if(selfDrawn) {
        // the stroke draws itself instead of going through its path
        shapePath.draw(this.canvas, this.paint);
        continue;
      }
      this.canvas.drawPath(shapePath.getPath(), this.paint);
    }
  }

  public boolean drawTextInRect(String text, int x, int y, int alignment, int[] positionY, int deltaX, int deltaY, Rect bounds) {
    boolean updated = false;
    // With no bounds given, the measured bounds of the text in the current font are used, relative
    // to a baseline at the origin.
    Rect textRect = bounds;
    if(bounds == null) {
      if(textBounds == null) {
        textBounds = new Rect();
      }

      fontPaint.getTextBounds(text, 0, text.length(), textBounds);
      textRect = textBounds;
    }

    int drawX = x;
    int drawY = y;
    // Alignment bits are tested independently, so combined bits add their shifts: 16 lowers y by
    // the negative top, 2 by half of it, 8 shifts x left by the text width, and 1 by the midpoint
    // of left and right.
    if((alignment & 16) != 0) {
      drawY -= textRect.top;
    }

    if((alignment & 2) != 0) {
      drawY -= textRect.top / 2;
    }

    if((alignment & 8) != 0) {
      drawX -= textRect.right - textRect.left;
    }

    if((alignment & 1) != 0) {
      drawX -= (textRect.right + textRect.left) / 2;
    }

    // keep the previous position unless the text moved at least deltaX / deltaY
    if(positionY != null) {
      // positionY holds the last drawn x at index 0 and y at index 1; e.g. stored x 100, new x 103
      // and deltaX 5 give a distance of 3, so the text stays at 100. Each axis is checked on its
      // own, and the method returns true when either stored value changed.
      int dx = positionY[0] - drawX;
      if(dx < 0) {
        dx *= -1;
      }

      int dy = positionY[1] - drawY;
      if(dy < 0) {
        dy *= -1;
      }

      if(dx >= deltaX) {
        positionY[0] = drawX;
        updated = true;
      } else {
        drawX = positionY[0];
      }

      if(dy >= deltaY) {
        positionY[1] = drawY;
        updated = true;
      } else {
        drawY = positionY[1];
      }
    }

    fontPaint.setColor(paint.getColor());
    this.canvas.drawText(text, (float)drawX, (float)drawY, fontPaint);
    return updated;
  }

  public void drawPixels(int[] rgbData, int offset, int scanLength, int x, int y, int width, int height, boolean processAlpha) {
    if(rgbData == null) {
      throw new NullPointerException();
    } else if(width != 0 && height != 0) {
      int maxOffset = rgbData.length;
      // Rejects negative sizes, an offset outside the array and a last row that would run past the
      // end; e.g. a 10x10 block with scanLength 10 needs (10-1)*10+10-1 = 99 to be below the array
      // length.
      if(width < 0 || height < 0 || offset < 0 || offset >= maxOffset || (scanLength < 0 && (height - 1) * scanLength < 0 || scanLength >= 0 && (height - 1) * scanLength + width - 1 >= maxOffset)) {
        throw new ArrayIndexOutOfBoundsException();
      } else {
        this.canvas.drawBitmap(rgbData, offset, scanLength, x, y, width, height, processAlpha, paint);
      }
    }
  }

  @Override
  public void flush() {
    // Copies the current clip into savedBounds and saves the canvas, so refresh can put both back
    // together.
    savedBounds.set(clipBounds);
    canvas.save();
  }

  public void setCanvas(Canvas canvas) {
    if(canvas != null) {
      this.canvas = canvas;
      // The canvas state is saved when it is attached, and the origin offsets restart from zero
      // for the new canvas.
      canvas.save();
      clipBounds = canvas.getClipBounds();
      offsetX = 0;
      offsetY = 0;
    }
  }

  public void setFont(TextPaint fontPaint) {
    // A null font falls back to the shared default TextPaint.
    if(fontPaint == null) {
      fontPaint = TextPaint.getDefault();
    }

    this.fontPaint = fontPaint;
  }

  public void setColor(int color) {
    // a color without alpha bits is drawn opaque
    if((color & ~16777215) == 0) {
      // E.g. 0x00FF00 becomes 0xFF00FF00, while a color that already has alpha bits keeps them.
      color |= 255 << 24;
    }

    paint.setColor(color);
  }

  public int getClipY() {
    return clipBounds.top;
  }

  public int getClipX() {
    return clipBounds.left;
  }

  public int getClipHeight() {
    return clipBounds.bottom - clipBounds.top;
  }

  public int getClipWidth() {
    return clipBounds.right - clipBounds.left;
  }

  public void clipRect(int x, int y, int width, int height) {
    // The stored clip becomes the requested rectangle as given, while the canvas intersects it
    // with its existing clip.
    clipBounds.left = x;
    clipBounds.top = y;
    clipBounds.right = x + width;
    clipBounds.bottom = y + height;
    canvas.clipRect(clipBounds, Region.Op.INTERSECT);
  }

  public TextPaint getFont() {
    return fontPaint;
  }

  public int getColor() {
    return paint.getColor();
  }

  public void translate(int x, int y) {
    offsetX += x;
    offsetY += y;
    canvas.translate((float)x, (float)y);
    // The clip rectangle moves opposite to the origin so it stays in the translated coordinates;
    // e.g. translate(10, 5) turns a clip left of 0 into -10 and a top of 0 into -5.
    clipBounds.left -= x;
    clipBounds.right -= x;
    clipBounds.top -= y;
    clipBounds.bottom -= y;
  }

  @Override
  public void refresh() {
    clipBounds.set(savedBounds);
    canvas.restore();
  }

  @Override
  public void drawText(String text, int fontSize, int x, int y, int padding, int anchor) {
    // Draws with the shared default TextPaint; only its text size is restored afterward, so it
    // keeps this paint's color.
    TextPaint cachedFont = TextPaint.getDefault();
    float oldFontSize = cachedFont.getTextSize();
    cachedFont.setColor(paint.getColor());
    cachedFont.setTextSize((float)fontSize);
    if(anchor == 0) {
      anchor = 20;
    }

    int adjustY = 0;
    int adjustX = 0;
    // Top (16) shifts the baseline down by the ascent, bottom (32) up by the descent, and other
    // values keep y as the baseline; horizontal offsets work as in drawTextAligned.
    if((anchor & 16) != 0) {
      adjustY = 0 - cachedFont.getFontMetricsInt().ascent;
    } else if((anchor & 32) != 0) {
      adjustY = 0 - cachedFont.getFontMetricsInt().descent;
    }

    if((anchor & 1) != 0) {
      adjustX = (int)((float)0 - cachedFont.measureText(text) / 2.0F);
    } else if((anchor & 8) != 0) {
      adjustX = (int)((float)0 - cachedFont.measureText(text));
    }

    // The offsets apply in rotated space: the text is moved to (x, y) and rotated there by padding
    // degrees, inside a save and restore so the rotation does not carry over.
    Matrix matrix = new Matrix();
    matrix.setTranslate((float)x, (float)y);
    matrix.preRotate((float)padding);
    this.canvas.save();
    this.canvas.concat(matrix);
    this.canvas.drawText(text, (float)adjustX, (float)adjustY, cachedFont);
    this.canvas.restore();
    cachedFont.setTextSize(oldFontSize);
  }

  public void scaleCanvas(float scaleX, float scaleY, float pivotX, float pivotY) {
    this.canvas.scale(scaleX, scaleY, pivotX, pivotY);
  }

  /**
   * Always 1, so callers get no extra scale from this surface.
   */
  public float getScaleValue() {
    return 1.0F;
  }

  @Override
  public void drawItem(BitmapImage sourceBitmap, int left, int top, int right, int bottom, boolean useFiltering) {
    if(sourceBitmap.mBitmap.isRecycled()) {
      return;
    }

    if(useFiltering) {
      // Filtering is on only for this draw and is off afterward, even if it was enabled before.
      paint.setFilterBitmap(true);
    }

    // The whole bitmap is stretched to fill the destination rectangle.
    srcRect.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
    dstRect.set(left, top, right, bottom);
    this.canvas.drawBitmap(sourceBitmap.mBitmap, srcRect, dstRect, paint);
    if(useFiltering) {
      paint.setFilterBitmap(false);
    }
  }

  public void drawLine(int x1, int y1, int x2, int y2) {
    this.canvas.drawLine((float)x1, (float)y1, (float)x2, (float)y2, this.paint);
  }

  public void setRgb(int red, int green, int blue) {
    // An opaque color from the three components, range checked by setRegion.
    setRegion(red, green, blue, 255);
  }

  public void release() {
  }

  public void setPaint(ShaderBase shader) {
    // A shader object with no underlying Shader keeps whatever shader the paint already had, yet
    // still switches the paint to FILL.
    if(shader != null) {
      if(shader.getShader() != null) {
        paint.setShader(shader.getShader());
      }

      paint.setStyle(Paint.Style.FILL);
    } else {
      paint.setShader(null);
    }
  }

  public void setAntiAlias(boolean enable) {
    paint.setAntiAlias(enable);
  }

  public int getOriginX() {
    return offsetX;
  }

  public int getOriginY() {
    return offsetY;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public void concatTransform(MatrixWrapper matrix) {
    canvas.concat(matrix.getMatrix());
  }

  @Override
  public MatrixWrapper getStyle() {
    // Returns the canvas's current matrix wrapped; passing that wrapper to setStyle puts it back.
    Matrix localMatrix = this.canvas.getMatrix();
    return new MatrixWrapper(localMatrix);
  }

  @Override
  public void setRegion(int red, int green, int blue, int alpha) {
    // Only red, green and blue are range checked; alpha goes to setARGB without a check.
    if(red >= 0 && red <= 255 && green >= 0 && green <= 255 && blue >= 0 && blue <= 255) {
      paint.setARGB(alpha, red, green, blue);
    } else {
      throw new IllegalArgumentException("Value out of range");
    }
  }

  @Override
  public void setStyle(MatrixWrapper wrapper) {
    canvas.setMatrix(wrapper.getMatrix());
  }

  // true if any corner of the area lies inside the canvas
  public boolean overlaps(int x, int y, int height, int width) {
    // The parameters take height before width. E.g. x = -5, y = -5 with width and height 10 on a
    // 100x100 canvas: the corner (5,5) lies inside, so the result is true.
    int endX = x + width;
    int endY = y + height;
    return x >= 0 && y >= 0 && x < this.width && y < this.height || endX >= 0 && endY >= 0 && endX < this.width && endY < this.height || x >= 0 && endY >= 0 && x < this.width && endY < this.height || endX >= 0 && y >= 0 && endX < this.width && y < this.height;
  }

  @Override
  public float scaleFor(float scale) {
    // Sets a new stroke width and returns the previous one so the caller can restore it.
    float oldWidth = paint.getStrokeWidth();
    paint.setStrokeWidth(scale);
    return oldWidth;
  }

  @Override
  public boolean isActive() {
    return true;
  }

  @Override
  public void setVisible(boolean visible) {
    // Toggles bitmap filtering on the shared paint.
    paint.setFilterBitmap(visible);
  }

  @Override
  public void setOpacity(float opacity) {
    // Scales the canvas uniformly by opacity about the center of the width and height fields; the
    // canvas keeps this scale until its state is restored.
    this.canvas.scale(opacity, opacity, (float)(width / 2), (float)(height / 2));
  }

  @Override
  public void setZoom(float angle) {
    // Rotates the canvas by angle degrees about the same center.
    this.canvas.rotate(angle, (float)(width / 2), (float)(height / 2));
  }
}
