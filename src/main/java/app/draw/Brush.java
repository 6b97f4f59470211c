/*
 * Builds vector shapes for drawing onto a CanvasGraphics. Callers issue moveTo, lineTo,
 * continueTo, cubicTo, addDot and addRect, which append to the current ShapePath, and the finished
 * strokes are handed to the graphics object through draw or drawOutline. Points outside the open
 * range set by limit are dropped without notice. With fill enabled, a continueTo after drawn lines
 * opens a new even-odd ShapePath, so the strokes list can hold several paths. applyPaint sets the
 * graphics paint for one of three line styles, keeping the dash effects in static fields and
 * rebuilding them when the stroke scale setting changes.
 */
package app.draw;

import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.RectF;
import android.os.Build;

import app.platform.AppInitializer;
import app.ui.CanvasGraphics;
import app.parse.ImageHolder.Bounds;
import app.util.ObjectList;

public class Brush {
  // Coordinates outside (-limit, limit) are ignored.
  public int limit = 1000000;
  /**
   * Set by lineTo and cleared whenever a stroke starts or the brush is reset; continueTo reads it
   * to decide whether to split.
   */
  private boolean dirty;
  /**
   * Set by the first accepted lineTo and read by isDrawn; dots, curves and rectangles do not set
   * it.
   */
  private boolean hasPoints;
  /**
   * Stroke scale the style 2 effect was last built for; -1 never matches, so each new brush
   * rebuilds the shared effect on its first style 2 call.
   */
  private int cachedStrokeScale = -1;
  private int cachedTickStrokeScale = -1;
  /**
   * True on API 26 or later; isBeforeApi26 returns its negation.
   */
  private boolean legacyApi;
  private boolean fillEnabled;
  private ShapePath current;
  private ObjectList<ShapePath> strokes;
  /**
   * Point of the last accepted moveTo; drawAt and drawOutlineAt shift the canvas so this point
   * lands at the given position.
   */
  private float originX;
  private float originY;
  /**
   * Shared by all brushes and assigned only inside applyPaint.
   */
  private static ComposePathEffect sparseDashEffect = null;
  private static ComposePathEffect lineDashEffect = null;
  private static CornerPathEffect cornerEffect = new CornerPathEffect(10);

  /**
   * Begins a fresh even-odd path, appends it to strokes and makes it current; clearing dirty means
   * continueTo will not split again until another lineTo.
   */
  private void startStroke() {
    this.current = new ShapePath();
    this.current.setFillType(Path.FillType.EVEN_ODD);
    this.strokes.add(this.current);
    this.dirty = false;
  }

  private static int getStrokeScale() {
    return AppInitializer.getSettings().getStrokeScale();
  }

  /**
   * Fill is enabled only when requested and the device is on API 26 or later; the first stroke is
   * created here, so current is set from construction on.
   */
  public Brush(boolean fillEnabled) {
    this.strokes = new ObjectList<>();
    int apiLevel = android.os.Build.VERSION.SDK_INT;
    this.legacyApi = (apiLevel >= 26);
    this.fillEnabled = fillEnabled && this.legacyApi;
    this.startStroke();
  }

  public Brush() {
    this(false);
  }

  /**
   * Builds one arrow-shaped dash stamp from half the stroke scale with integer division: scale 10
   * gives half 5 and points (5,0), (0,-5), (10,-5), (15,0), (10,5), (0,5), a shape 15 wide and 10
   * high.
   */
  private static Path createArrowPath() {
    Path localPath = new Path();
    int scale = getStrokeScale();
    scale = scale / 2;
    localPath.moveTo(scale, 0);
    localPath.lineTo(0, -scale);
    localPath.lineTo(scale * 2, -scale);
    localPath.lineTo(scale * 3, 0);
    localPath.lineTo(scale * 2, scale);
    localPath.lineTo(0, scale);
    return localPath;
  }

  /**
   * Builds a square dash stamp whose side is twice half the stroke scale; scale 10 gives corners
   * (0,-5) to (10,5), while an odd scale such as 7 rounds down to a 6 by 6 square.
   */
  private static Path createTickPath() {
    Path localPath = new Path();
    int scale = getStrokeScale() / 2;
    localPath.moveTo(0, -scale);
    localPath.lineTo(scale * 2, -scale);
    localPath.lineTo(scale * 2, scale);
    localPath.lineTo(0, scale);
    localPath.lineTo(0, -scale);
    return localPath;
  }

  /**
   * Style 1 is a rounded, anti-aliased, partly transparent line; styles 2 and 3 only swap the path
   * effect and leave other paint settings as they were; any other value resets the paint fully and
   * turns anti-aliasing off.
   */
  public void applyPaint(int style, CanvasGraphics graphics) {
    switch (style) {
      case 1:
        graphics.paint.setAntiAlias(true);
        graphics.paint.setPathEffect(cornerEffect);
        graphics.paint.setAlpha(176);
        graphics.paint.setStrokeJoin(Paint.Join.ROUND);
        graphics.paint.setStrokeCap(Paint.Cap.ROUND);
        break;

      case 2:
        // Each dash style keeps its own cached scale, so a brush that switches between styles 2
        // and 3 rebuilds only the effect whose scale is out of date.
        if (getStrokeScale() != this.cachedStrokeScale) {
          // Stamps repeat every twice the stroke scale with phase 1, rotated along the path, and
          // the corner effect rounds the path first; scale 10 puts an arrow every 20 units.
          PathDashPathEffect dashEffect = new PathDashPathEffect(
              createArrowPath(), getStrokeScale() * 2, 1, PathDashPathEffect.Style.ROTATE);
          lineDashEffect = new ComposePathEffect(dashEffect, cornerEffect);
          this.cachedStrokeScale = getStrokeScale();
        }

        graphics.paint.setPathEffect(lineDashEffect);
        break;

      case 3:
        // Same rebuild rule as style 2, with its own cached scale and the square stamp.
        if (getStrokeScale() != this.cachedTickStrokeScale) {
          PathDashPathEffect dashEffect = new PathDashPathEffect(
              createTickPath(), getStrokeScale() * 2, 1, PathDashPathEffect.Style.ROTATE);
          sparseDashEffect = new ComposePathEffect(dashEffect, cornerEffect);
          this.cachedTickStrokeScale = getStrokeScale();
        }

        graphics.paint.setPathEffect(sparseDashEffect);
        break;

      default:
        graphics.paint.reset();
        graphics.paint.setAntiAlias(false);
        break;
    }
  }

  /**
   * Arc angles are negated before use, so start 30 and end 90 become start -30 with sweep -60,
   * turning against Android's clockwise positive direction. An out-of-range centre skips the arc,
   * but end is still returned so calls can be chained from one arc to the next.
   */
  public float addDot(float centerX, float centerY, float radius, float start, float end) {
    if (-this.limit < centerX && centerX < this.limit && -this.limit < centerY && centerY < this.limit) {
      RectF bounds = new RectF();
      bounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
      this.current.arcTo(bounds, start * -1.0F, (end - start) * -1.0F);
    }

    return end;
  }

  public boolean isBeforeApi26() {
    return !this.legacyApi;
  }

  /**
   * Keeps only the current path, emptied, as the single stroke; any extra strokes opened by
   * continueTo are dropped.
   */
  public void reset() {
    this.current.rewind();
    this.strokes.clear();
    this.strokes.add(this.current);
    this.originX = 0.0f;
    this.originY = 0.0F;
    this.hasPoints = false;
    this.dirty = false;
  }

  public void close() {
    this.current.closePath();
  }

  public void addRect(Bounds bounds, boolean clockwise) {
    RectF rect = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
    this.current.appendRect(rect, clockwise);
  }

  public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
    this.current.cubicTo(x1, y1, x2, y2, x3, y3);
  }

  public void draw(CanvasGraphics graphics) {
    graphics.strokeShape(this);
  }

  /**
   * Shifts the canvas by the gap between (dx, dy) and the last moveTo point: origin (100, 50)
   * drawn at (10, 20) translates by (-90, -30). save and restore keep the shift from affecting
   * later drawing.
   */
  public void drawAt(CanvasGraphics graphics, float dx, float dy) {
    float offsetX = dx - this.originX;
    float offsetY = dy - this.originY;
    graphics.canvas.save();
    graphics.canvas.translate(offsetX, offsetY);
    graphics.strokeShape(this);
    graphics.canvas.restore();
  }

  public void drawOutline(CanvasGraphics graphics) {
    graphics.fillShape(this);
  }

  /**
   * Same translation as drawAt, but fills the shape instead of stroking it.
   */
  public void drawOutlineAt(CanvasGraphics graphics, float dx, float dy) {
    float offsetX = dx - this.originX;
    float offsetY = dy - this.originY;
    graphics.canvas.save();
    graphics.canvas.translate(offsetX, offsetY);
    graphics.fillShape(this);
    graphics.canvas.restore();
  }

  /**
   * Returns the brush's own list, so later path calls and reset change what the caller holds.
   */
  public ObjectList<ShapePath> getStrokes() {
    return this.strokes;
  }

  public Brush copyWithWidth(float width) {
    throw new RuntimeException("Not implemented!");
  }

  public boolean isDrawn() {
    return this.hasPoints;
  }

  /**
   * Updates the origin used by drawAt; unlike continueTo it never starts a new stroke, even with
   * fill enabled.
   */
  public void moveTo(float x, float y) {
    if (-this.limit < x && x < this.limit && -this.limit < y && y < this.limit) {
      this.originX = x;
      this.originY = y;
      this.current.moveTo(x, y);
    }
  }

  public boolean isAtOrigin() {
    return this.originX == 0 || this.originY == 0;
  }

  public boolean isFillEnabled() {
    return this.fillEnabled;
  }

  /**
   * Only this method marks the brush as drawn and dirty.
   */
  public void lineTo(float x, float y) {
    if (-this.limit < x && x < this.limit && -this.limit < y && y < this.limit) {
      this.current.lineTo(x, y);
      this.hasPoints = true;
      this.dirty = true;
    }
  }

  /**
   * Moves without touching the origin, so drawAt keeps aligning on the last moveTo point.
   */
  public void continueTo(float x, float y) {
    if (-this.limit < x && x < this.limit && -this.limit < y && y < this.limit) {
      // With fill enabled, a move after drawn lines begins a separate stroke.
      boolean needsNewStroke = this.fillEnabled && this.dirty;
      if (needsNewStroke)
        this.startStroke();
      this.current.moveTo(x, y);
    }
  }
}
