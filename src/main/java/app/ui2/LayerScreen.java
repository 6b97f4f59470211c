/*
 * A canvas that holds a stack of GameScreen layers sorted by z position and routes keys, pointer
 * events and commands to them from the top layer down, stopping at the first layer that reports it
 * handled the event. handlePress picks a capture layer that later pointer calls go to directly,
 * and maps the press to a command id by which third of the screen it falls in. While an animation
 * runs, painting and most input go to the AnimationTask instead of the layers. A size change only
 * marks a relayout, which the next onPaint performs before drawing.
 */
package app.ui2;

import android.app.ActivityManager;
import android.content.Context;
import app.ui.CanvasGraphics;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.CanvasView;
import app.ui.WidgetContract;
import app.draw.SizeAdapter;
import app.scene.GameScreen;
import app.scene.GameView;
import app.util.Logger2;
import device.info.DeviceInfo;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.LayeredItem;

public final class LayerScreen extends CanvasView implements ActionListener,
Runnable, LayeredItem, GameView {

  /**
   * onItemAction maps this command to key -7 and every other command, menuCommand included, to -5.
   */
  private static ActionLabel backCommand = WidgetContract.DEFAULT_ITEM;
  private static ActionLabel menuCommand = new ActionLabel(StringTable.ok, 4, 2);
  /**
   * Set by showDialog; paintLayersBelow stops at this layer and paints nothing under it.
   */
  private GameScreen modalLayer;
  private long lastClickTime;
  private boolean doubleClick;
  protected boolean animating;
  protected boolean animationDismissable;
  protected boolean relayoutPending;
  protected boolean pointerHeld;
  /**
   * Layer chosen by handlePress or onPointerReleasedArea; while set, pointer and command events go
   * only to it and the top-down scan is skipped.
   */
  private GameScreen captureLayer;
  private boolean pointerMoved;
  /**
   * The animation being painted; onPaint clears it once the task finishes or is no longer alive.
   */
  public AnimationTask activeAnimation;
  /**
   * Receives keys and commands while animating; it stays set after activeAnimation is cleared and
   * is what getCurrentAnimation returns.
   */
  private AnimationTask queuedAnimation;
  protected boolean firstLayout = true;
  /**
   * -1 means no press is in progress; handlePress sets the point and onPointerDragged resets it in
   * its finally block.
   */
  public int pressX = -1;
  public int pressY = -1;
  private long pressTime = -1;
  /**
   * Kept in ascending z order by addLayer: index 0 is painted first and the highest index gets
   * events first.
   */
  private Vector<GameScreen> layers;
  protected int screenWidth;
  protected int screenHeight;
  public SizeAdapter pointerHandler;
  /**
   * Edges of the 3×3 touch grid; for 240 wide, leftEdge is 80 and rightEdge 160.
   */
  private int leftEdge;
  private int rightEdge;
  private int topEdge;
  private int bottomEdge;

  public LayerScreen() {
    super();
    this.setFrameLayout(true);
    this.layers = new Vector<GameScreen>();
    // Before the view is measured getWidth and getHeight return 0, so the display's screen size is
    // used instead.
    this.screenWidth = this.getWidth() > 0 ? this.getWidth() : DisplayController2
    .getScreen().getDisplayable().getScreenWidth(0);
    this.screenHeight = this.getHeight() > 0 ? this.getHeight() : DisplayController2
    .getScreen().getDisplayable().getScreenHeight(0);
    this.pointerHandler = new SizeAdapter(this);
    final int i = this.screenWidth / 3;
    final int j = this.screenHeight / 3;
    this.leftEdge = i;
    this.rightEdge = i * 2;
    this.topEdge = j;
    this.bottomEdge = j * 2;
    // The screen is its own command listener, so both commands arrive in onItemAction.
    this.setCommandListener(this);
    this.addCommand(LayerScreen.backCommand);
    this.addCommand(LayerScreen.menuCommand);
  }

  private void pauseLayers() {
    for (GameScreen layer : this.layers) {
      layer.clearSelection();
    }
  }

  private void resumeLayers() {
    for (GameScreen layer : this.layers) {
      layer.clearKeys();
    }
  }

  private void suspendLayers() {
    for (GameScreen layer : this.layers) {
      layer.resetView();
    }
  }

  /**
   * Walks from the highest index down, painting CanvasLayer backgrounds until it meets modalLayer;
   * the modal layer itself and all layers below it are left unpainted.
   */
  private void paintLayersBelow(final AnimationTask task,
      final CanvasGraphics graphics) {
    for (int i = this.layers.size() - 1; i >= 0; i--) {
      final Object layer = this.layers.elementAt(i);
      if (layer instanceof CanvasLayer) {
        final CanvasLayer sprite = (CanvasLayer) layer;
        if (sprite == this.modalLayer) {
          break;
        }
        sprite.paintBackground(graphics);
      }
    }
  }

  /**
   * Only a task that reports stopped is started. A frame is painted into the task's clip first,
   * the whole view and then the task's own frame, before the counter is reset and the task is
   * posted to the UI thread.
   */
  private void startAnimation(final AnimationTask task) {
    if (task != null && task.isStopped()) {
      task.attach(this);
      final CanvasGraphics g = task.getClip();
      if (g != null) {
        this.onPaint(g);
        task.paintFrame(g);
      }
      this.activeAnimation = task;
      task.frameCounter = 0;
      DisplayController2.runOnUiThread(task);
    }
  }

  /**
   * Sticky: once true it stays true until handlePress clears it. With scaleInt(10) giving 10, a
   * press at (100,100) then (105,112) counts as moved because dy is 12; a pointer held still for
   * over 500 ms since the press also counts.
   */
  private boolean checkPointerMoved(final int x, final int y) {
    if (this.pointerMoved) return true;
    int dx = this.pressX - x;
    int dy = this.pressY - y;
    if (dx < 0) dx = 0 - dx;
    if (dy < 0) dy = 0 - dy;
    this.pointerMoved = (((dx > MIDlet.scaleInt(10) || dy > MIDlet.scaleInt(10)) ? 1
        : 0) != 0);
    if (!this.pointerMoved) this.pointerMoved = 500L < System
    .currentTimeMillis() - this.pressTime;
    return this.pointerMoved;
  }

  protected void onKey(final int key) {
    try {
      // While animating, a key is mapped and offered to queuedAnimation only; the layers never see
      // it.
      if (this.animating || this.layers == null) {
        if (this.queuedAnimation != null) {
          this.queuedAnimation.isIdle(this.mapKeyCode(key));
        }
      }
      else {
        for (int i = this.layers.size() - 1; i >= 0; i--) {
          final GameScreen s = this.layers.elementAt(i);
          // Stops at the first layer from the top whose hasKey returns true; null entries are
          // skipped.
          final boolean handled = s != null && s.hasKey(key);
          if (handled) {
            break;
          }
        }

      }
      // Any key raises the backlight to level 2 unless its level reads -1.
      if (DisplayController2.instance != null
          && DisplayController2.instance.backLight != null
          && DisplayController2.instance.backLight.getLevel() != -1) {
        DisplayController2.instance.backLight.applyLevel(2);
      }

    } catch (final Throwable t) {
      Logger2.logErrorDetail("key err", t);
    }
  }

  public boolean isReady() {
    boolean ret = false;

    // Ready only when the lowest-z layer has a non-null state.
    if (this.layers != null && this.layers.size() > 0) {
      final Object first = this.layers.firstElement();
      ret = first instanceof GameScreen
      && ((GameScreen) first).getState() != null;

    }
    return ret;
  }

  protected void onPaint(final CanvasGraphics g) {
    if (this.relayoutPending) {
      try {
        // If a layer's flush throws, this frame is not drawn; relayout's finally has already
        // cleared relayoutPending, so the next paint does not retry.
        this.relayout();
      } catch (final IllegalArgumentException iae) {
        return;
      }
    }
    if (!this.animating ) {
      for (int i = 0; i < this.layers.size(); i++) {
        final Object layer = this.layers.elementAt(i);
        if (layer instanceof CanvasLayer) {
          final CanvasLayer sprite = (CanvasLayer) layer;
          // When not animating, only CanvasLayers with no state paint their backgrounds here.
          if (sprite.getState() == null) {
            sprite.paintBackground(g);
          }
        }
      }
    }
    final AnimationTask anim = this.activeAnimation;
    if (anim != null) {
      final int originX = anim.width();
      final int originY = anim.height();
      final int clipH = anim.top();
      g.getClipX();
      g.getClipY();
      g.getClipHeight();
      final boolean graphic = anim.enabled;
      if ( anim.isAlive()) {
        Runnable run;
        // A stopped but alive task gets a painter and keeps the screen animating; otherwise the
        // task's final runnable is posted and the animation is dropped, giving input back to the
        // layers.
        if ( anim.isStopped()) {
          this.animating = true;
          run = anim.createPainter(g);
          if (anim.fullRedraw) {
            this.paintLayersBelow(anim, g);
          }
        }
        else {
          this.animating = false;
          run = anim.createTask(g);
          if (anim.fullRedraw) {
            this.paintLayersBelow(anim, g);
          }
          this.activeAnimation = null;
        }
        if (run != null) {
          DisplayController2.runOnUiThread(run);
        }
      }
      else {
        if (this.animating) {// layers were skipped above while animating, paint them now
          for (int i = 0; i < this.layers.size(); i++) {
            final Object layer = this.layers.elementAt(i);
            if (layer instanceof CanvasLayer) {
              final CanvasLayer sprite = (CanvasLayer) layer;
              sprite.paintBackground(g);
            }
          }
        }
        // Clearing these three flags returns input routing and background painting to the layers.
        this.animating = false;
        this.animationDismissable = false;
        this.activeAnimation = null;
      }
    }
  }

  protected void onPointerPressed(final int x, final int y) {
    try {
      this.checkPointerMoved(x, y);
      this.pointerHandler.onLayoutChanged(x, y);
      // While an area gesture holds the pointer, single-point moves are ignored after the movement
      // check.
      if (this.pointerHeld) {
        return;
      }
      else {
        // A running, visible animation takes the move; otherwise the capture layer or the first
        // layer from the top whose isTouching is true.
        if (this.animating && this.activeAnimation != null && this.activeAnimation.isAlive()
            && this.activeAnimation.isVisibleFlag()) {
          this.activeAnimation.onMove(x, y);
        }
        else if (this.captureLayer != null) {
          this.captureLayer.isTouching(x, y);
        }
        else {
          for (int i = this.layers.size() - 1; i >= 0; i--) {
            final GameScreen layer = this.layers.elementAt(i);
            if (layer.isTouching(x, y)) {
              break;
            }
          }
        }
      }
    } catch (final Exception e) {
      Logger2.logErrorDetail("#pointerDragged1", e);
    }
  }

  protected void onPointerPressedArea(final int x, final int y, final int x2,
      final int y2) {
    try {
      if (this.captureLayer != null) {
        // The area version routes like the point version: capture layer first, else the top-down
        // overlaps scan.
        this.captureLayer.overlaps(x, y, x2, y2);
      }
      else {
        for (int i = this.layers.size() - 1; i >= 0; i--) {
          final GameScreen layer = this.layers.elementAt(i);
          if (layer.overlaps(x, y, x2, y2)) {
            break;
          }
        }
      }

    } catch (final Exception e) {
      Logger2.logErrorDetail("#pointerDragged2", e);
    }
  }

  public void relayout() {
    // Grid edges are recomputed from the current size, matching the constructor's arithmetic.
    final int i = this.screenWidth / 3;
    final int j = this.screenHeight / 3;
    this.leftEdge = i;
    this.rightEdge = i * 2;
    this.topEdge = j;
    this.bottomEdge = j * 2;
    try {
      for (int k = 0; k < this.layers.size(); k++) {
        final GameScreen showLayer = this.layers.elementAt(k);
        try {
          showLayer.flush();
        } catch (final IllegalArgumentException iae) {
          // The exception is rethrown so onPaint can abandon the frame.
          throw iae;
        }
      }
    } finally {
      // Cleared even on failure so a layer that keeps throwing cannot make every paint retry.
      this.relayoutPending = false;
    }
  }

  public void onPointerReleased(final int x, final int y) {
    try {
      this.pauseLayers();
      // Selection is cleared on every layer before handlePress decides capture and command.
      this.handlePress(x, y);
    }

    catch (final Exception e) {
      Logger2.logErrorDetail("#pointerPressed1", e);
    }
  }

  protected void onPointerReleasedArea(final int x, final int y, final int x2,
      final int y2) {
    this.pauseLayers();
    // pointerHeld makes onPointerPressed, handlePress and dispatchCommand ignore single-point
    // input until a drag handler clears it.
    this.pointerHeld = true;
    this.captureLayer = null;
    if (this.layers != null) {
      if (!this.animating) {
        for (int i = this.layers.size() - 1; i >= 0; i--) {
          final GameScreen layer = this.layers.elementAt(i);
          // The first layer from the top whose containsRect matches becomes the capture layer;
          // with none, captureLayer stays null.
          if (layer.containsRect(x, y, x2, y2)) {
            this.captureLayer = layer;
            return;
          }
        }
      }
      else {
        final AnimationTask anim = this.activeAnimation;
        // While animating, the rectangle goes to the active animation and no layer is captured.
        if (anim != null) {
          anim.onChange(x, y, x2, y2);
        }
        else {
          for (int i = this.layers.size() - 1; i >= 0; i--) {
            final GameScreen layer = this.layers.elementAt(i);
            if (layer.containsRect(x, y, x2, y2)) {
              this.captureLayer = layer;
              return;
            }
          }
        }
      }
    }
  }

  public void refresh() {
    // Both animations are reset and the current one is no longer dismissable.
    this.animationDismissable = false;
    if (this.queuedAnimation != null) {
      this.queuedAnimation.reset();
    }
    if (this.activeAnimation != null) {
      this.activeAnimation.reset();
    }
  }

  protected void onPointerDragged(final int x, final int y) {
    try {
      this.suspendLayers();
      this.pointerHandler.onTapped(x, y);
      // A held area gesture is finished through the area handler with -1 as the second point; the
      // finally block still resets pressX and pressY.
      if (this.pointerHeld) {
        this.onPointerDraggedArea(x, y, -1, -1);
        this.pointerHeld = false;
        return;
      }
      // doubleClick, set by handlePress for a quick second tap or by dispatchCommand when the
      // animation handled it, skips delivery and the click for this event.
      if (!this.doubleClick) {

        if (this.captureLayer != null) {
          this.captureLayer.contains(x, y);
        }

        else {
          for (int i = this.layers.size() - 1; i >= 0; i--) {
            final GameScreen layer = this.layers.elementAt(i);
            if (layer.contains(x, y)) {
              break;
            }
          }
        }
        if (this.animating && this.activeAnimation != null) {
          this.activeAnimation.onResize(x, y);
        }
        // A release that stayed within the movement limits is also delivered as a click.
        if (!this.checkPointerMoved(x, y)) {
          this.onPointerClicked(x, y);
        }
      }
      // Reset here so the next event is judged afresh.
      this.doubleClick = false;
      this.resumeLayers();
    } catch (final Exception e) {
      Logger2.logErrorDetail("#pointerReleased1", e);
    } finally {
      this.pressX = -1;
      this.pressY = -1;
    }

  }

  protected void onPointerDraggedArea(final int x, final int y, final int x2,
      final int y2) {
    try {
      this.suspendLayers();
      if (this.captureLayer != null) {
        this.captureLayer.intersects(x, y, x2, y2);
      }
      else {

        for (int i = this.layers.size() - 1; i >= 0; i--) {
          final GameScreen layer = this.layers.elementAt(i);
          // Stops at the first layer from the top whose intersects returns true.
          if (layer.intersects(x, y, x2, y2)) {
            break;
          }
        }
      }
      if (this.animating && this.activeAnimation != null) {
        this.activeAnimation.onLayout(x, y, x2, y2);
      }
      if (this.pointerHeld) {
        this.pointerHeld = false;

      }
      this.resumeLayers();
    } catch (final Exception e) {
      Logger2.logErrorDetail("#pointerReleased2", e);
    }

  }

  public void clearLayers() {
    if (this.layers != null) {
      this.layers.removeAllElements();
    }
  }

  public void onResize(final int w, final int h) {
    // A relayout is needed on the first call, on any size change, or when the device forces it.
    // The work is deferred to onPaint through relayoutPending.
    final boolean sizeChanged = DeviceInfo.isRelayoutForced()
    || this.screenWidth != w || this.screenHeight != h;
    if (this.firstLayout || sizeChanged) {
      this.firstLayout = false;
      this.relayoutPending = true;
      this.screenWidth = w;
      this.screenHeight = h;
      // onStart is skipped on a handheld while animating, so a resize then waits for a later
      // repaint.
      this.onStart();
    }
  }

  public void addLayer(final GameScreen layer) {
    // A layer already present is not inserted again, but its state is still passed on below.
    if (!this.layers.contains(layer)) {
      final int z = layer.getLayerZPosition();
      final int count = this.layers.size();
      boolean last = true;
      // Inserts before the first layer with a strictly greater z, so among equal z values the new
      // layer goes last. Example: z values [1,2,2,5] plus a new 2 give index 3, just before the 5.
      for (int i = 0; last && i < count; i++) {
        final GameScreen test = this.layers.elementAt(i);
        if (test.getLayerZPosition() > z) {
          this.layers.insertElementAt(layer, i);
          last = false;
        }
      }
      if (last) {
        this.layers.addElement(layer);
      }
      // A CanvasLayer is told which canvas it is on.
      if (layer instanceof CanvasLayer) {
        ((CanvasLayer) layer).setCanvas(this);
      }

    }
    final Object layerState = layer.getState();
    if (layerState != null) {
      // A layer with state is passed to isItemSelectable; removeLayer passes it to
      // isItemFocusable.
      this.isItemSelectable(layerState);
    }
  }

  public boolean hasLayer(final GameScreen layer) {

    return this.layers != null ? this.layers.contains(layer) : false;
  }

  public boolean isAnimationDismissable() {
    return this.animationDismissable;
  }

  public void onItemAction(final ActionLabel cmd, final WidgetContract item) {
    if (cmd == LayerScreen.backCommand) {
      // Commands are turned into key codes and sent through onKey, so animation and layer routing
      // apply to them too.
      this.onKey(-7);
    }
    else {
      this.onKey(-5);
    }
  }

  public boolean isActiveScreen() {
    return DisplayController2.getScreen().getActiveScreen() == this;
  }

  protected void onPointerClicked(final int x, final int y) {
    try {
      if (this.captureLayer != null) {
        this.captureLayer.isOver(x, y);
      }
      else {
        for (int i = this.layers.size() - 1; i >= 0; i--) {
          final GameScreen layer = this.layers.elementAt(i);
          if (layer.isOver(x, y)) {
            break;
          }
        }
      }
    } catch (final Exception e) {
      Logger2.logErrorDetail("#pointerClicked1", e);
    }
  }

  protected void dispatchCommand(final int type) {
    // Commands are ignored while an area gesture holds the pointer.
    if (this.pointerHeld) {
      return;
    }
    if (!this.animating && this.layers != null) {
      if (this.captureLayer != null) {
        // With a capture layer, only it is offered the command and its answer is not used.
        this.captureLayer.isValid(type);
        return;
      }
      for (int i = this.layers.size() - 1; i >= 0; i--) {
        final GameScreen layer = this.layers.elementAt(i);
        if (layer.isValid(type)) {
          return;
        }
      }
      return;
    }
    if (this.queuedAnimation != null) {
      // While animating, queuedAnimation gets the command; when it handles it, doubleClick makes
      // the next onPointerDragged skip its own click.
      final boolean handled = this.queuedAnimation.isIdle(type);
      if (handled) {
        this.doubleClick = true;
      }
    }
  }

  public final void onStart() {
    // On a handheld, repaint requests are dropped while an animation runs.
    if (DeviceInfo.instance.isHandheld()) {
      if (!this.animating) {
        super.onStart();
      }
    }
    else {
      super.onStart();
    }
  }

  /**
   * Handles a pointer press and dispatches a command for the touched screen zone.
   * @return true if a layer took the press
   */
  public boolean handlePress(final int x, final int y) {
    boolean ret = false;
    // Each press starts unmoved; checkPointerMoved measures later events from this point and time.
    this.pointerMoved = false;
    this.pointerHandler.onDragged(x, y);
    if (this.pointerHeld) {
      return ret;
    }
    final long clickTime = System.currentTimeMillis();
    final long diffTime = clickTime - this.lastClickTime;
    // A press within 250 ms of the last one counts as a double click. lastClickTime is updated
    // either way, so rapid taps keep chaining.
    this.doubleClick = diffTime < 250L;

    this.lastClickTime = clickTime;
    // The capture from the previous press never carries over.
    this.captureLayer = null;
    if (this.layers != null) {
      this.pressX = x;
      this.pressY = y;
      this.pressTime = System.currentTimeMillis();
      if (!this.doubleClick) {

        // The first layer from the top whose isInside is true takes the press; while animating the
        // animation gets it instead and nothing is captured.
        if (!this.animating) {
          for (int i = this.layers.size() - 1; i >= 0; i--) {
            final GameScreen layer = this.layers.elementAt(i);
            if (layer.isInside(x, y)) {
              ret = true;
              this.captureLayer = layer;
              break;
            }
          }
        }
        else {
          final AnimationTask anim = this.activeAnimation;
          if (anim != null) {
            anim.onScroll(x, y);
          }
        }
      }
      else {
        // A double click returns false with the press point recorded but no capture and no
        // command.
        return false;
      }
      final DisplayController2 display2 = DisplayController2.instance;
      if (display2 != null && display2.backLight.getLevel() != -1) {
        DisplayController2.instance.backLight.applyLevel(2);
      }
      // The press becomes a command by grid zone. A side column gives 2 on the left or 5 on the
      // right, in the middle row only. The middle column gives 1 at the top, 6 at the bottom and 8
      // in the centre. On 240×320, with edges at 80/160 and 106/212, (30,150) gives 2, (120,160)
      // gives 8 and (30,20) is a corner.
      int id = 0;
      if (x < this.leftEdge) {
        id = 2;
      }
      else if (x > this.rightEdge) {
        id = 5;
      }
      if (id == 0) {
        if (y < this.topEdge) {
          id = 1;
        }
        else if (y > this.bottomEdge) {
          id = 6;
        }

      }
      else if (y < this.topEdge || y > this.bottomEdge) {
        // In a corner no command is sent and false is returned, even though a layer may already
        // have been captured.
        return false;

      }
      if (id != 0) {
        this.dispatchCommand(id);
      }
      else {
        this.dispatchCommand(8);
      }
    }
    return ret;
  }

  public void removeLayer(final GameScreen l) {
    this.layers.removeElement(l);
    final Object layerState = l.getState();
    if (layerState != null) {
      this.isItemFocusable(layerState);
    }
  }

  public void showAnimationInternal(final AnimationTask anim,
      final boolean dismiss) {
    // A call for the animation already active is ignored, and so is a new non-null animation while
    // one is running; null always gets through and stops the current one.
    if (this.activeAnimation != anim && !(this.animating && anim != null)) {

      this.animating = false;
      this.activeAnimation = null;

      // The animation becomes the key and command target before it starts, and stopRendering is
      // cleared so it can draw.
      this.queuedAnimation = anim;
      this.animationDismissable = dismiss;
      if (anim != null) {
        anim.stopRendering = false;
        this.startAnimation(anim);
      }

    }
  }

  public boolean isPaused() {
    // Paused exactly while an animation is active, i.e. until onPaint drops it.
    return this.activeAnimation != null;
  }

  public int getScreenHeight() {
    return this.screenHeight;
  }

  public int getScreenWidth() {
    return this.screenWidth;
  }

  public final void repaint() {
    // Goes straight to the superclass, skipping onStart's handheld check, so it repaints even
    // mid-animation.
    super.onStart();
  }

  /**
   * Asks for a repaint as onStart does, so a running animation on a handheld is not disturbed.
   */
  public void hide() {
    this.requestRepaint();
  }

  /**
   * True from the press until the release of the pointer.
   */
  public boolean isTouching() {
    return this.pressX != -1;
  }

  /**
   * True once the pointer has moved or been held past the click limits, until the next press.
   */
  public boolean isScrolling() {
    return this.pointerMoved;
  }

  /**
   * The canvas can back the 3D view when the device offers OpenGL ES 2.0 or later.
   */
  public boolean supports3D() {
    final ActivityManager am = (ActivityManager) this.getContext().getSystemService(Context.ACTIVITY_SERVICE);
    // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is OpenGL ES 2.0.
    return am != null && am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    this.clearLayers();
  }

  public Object getCurrentAnimation() {
    return this.queuedAnimation;
  }

  public boolean isActive() {
    return false;
  }

  public GameScreen getTopLayer() {
    // The top layer is the highest z, the one that gets events first.
    return this.layers != null && !this.layers.isEmpty() ? this.layers.lastElement() : null;
  }

  public boolean isVisible() {
    return false;
  }

  public void showDialog(final Object animation, final GameScreen modalLayer) {
    // The layer recorded here bounds paintLayersBelow. The animation must be an AnimationTask or
    // the cast throws, and it is never dismissable.
    this.modalLayer = modalLayer;
    showAnimationInternal((AnimationTask) animation, false);

  }

  public void run() {
    // Posting this screen as a Runnable requests a repaint through onStart.
    onStart();
  }

  public void setAnimation(final Object animation) {
    showAnimationInternal((AnimationTask) animation, false);

  }

  public int getLayerZPosition() {
    return 2;
  }

}
