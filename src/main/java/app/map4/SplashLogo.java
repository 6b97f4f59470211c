/*
 * Paints a splash screen with logo, caption and version text on a solid background and, on devices
 * with flag 128, hosts a zoom animation driven by gestures given as two points. The constructor
 * records the size and creates the animation through pointerPressed, which here only stores width
 * and height. While visible, unpaused and animated, handleKey hands painting to ZoomAnimation;
 * otherwise it draws the static logo. Gestures flow from onPointerPressed, trackPointer and
 * onPointerReleased into onChange, onPointerMoved and onLayout, which share progress, the target
 * scale and frameIndex; on completion the animation's reset returns the callback stored by
 * whenDone.
 */
package app.map4;

import app.core.IconLoader;
import app.ui.BitmapImage;
import app.ui.CanvasGraphics;
import app.ui.TextPaint;
import app.ui2.AnimationTask;
import app.ui2.DisplayController2;
import app.ui2.InputTarget;
import app.util.BufferedCanvas;
import app.util.ElementId;
import app.util.MathUtil;
import app.util.TaskExecutor;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.GraphicsSurface;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.DeviceInfo;

public class SplashLogo implements InputTarget {
	
	public SplashLogo( String logofile, String text, int w, int h) {
		// Falls back to map.svg when no logo file is given; backgroundColor still holds its
		// initial 0xFFFFFF when passed to updateLogo.
		defaultImagePath = logofile!=null ? logofile : "map.svg";
		updateLogo(null, text, backgroundColor);
		pointerPressed(w, h);
	}
	
	@Override
	public void pointerPressed(int w, int h) {
		height = h;
		width = w;
		// The animation is built only after width and height are set, because ZoomAnimation reads
		// them in its constructor.
		if( DeviceInfo.getInstance().hasFlag(128))
			animation = new ZoomAnimation(this, null);
	}
	
	
	@Override
	public synchronized boolean handleKey(CanvasGraphics g) {
		// Returns false while the animation paints and true after a static frame.
		if (visible && !paused && animation != null) {
			animation.paintFrame(g);
			return false;
		}

		int x = width / 2;
		int y = height / 2;
		int y2 = y + 16;
		TextPaint oldf = g.getFont();
		g.setColor(backgroundColor);
		g.fillRect(0, 0, width, height);
		if (logoImage != null) {
			g.drawImageAligned(logoImage, x, y, 3);
			// The caption goes 16 below the logo's lower edge: height 320 and a 100-high logo put
			// it at 160 + 50 + 16 = 226, or at 176 with no logo.
			y2 = y + logoImage.getHeight() / 2 + 16;
		}
		if (logoText != null) {
			if (useLargeFont)
				g.setFont(DisplayController2.plainFontC);
			else
				g.setFont(DisplayController2.plainFontA);
			g.setColor(0x0064CA);
			g.drawTextAligned(logoText, x, y2, 17);
		}
		
		// The version line is drawn only on a nonzero background, one bold line height plus 4
		// below the caption: with a line height of 20 that is 226 + 24 = 250.
		if (backgroundColor != 0) {
			int yv;
			if (useLargeFont) {
				g.setFont(DisplayController2.boldFontC);
				yv = DisplayController2.boldFontC.getLineHeight();
			} else {
				g.setFont(DisplayController2.boldFontA);
				yv = DisplayController2.boldFontA.getLineHeight();
			}
			yv += 4;
			y2 += yv;
			if (AppContext.gpsAvailable) {
				g.drawTextAligned(StringTable.fullVersion, x, y2, 17);
			} else {
				g.drawTextAligned(StringTable.standardVersion, x, y2, 17);
			}
		}
		g.setFont(oldf);
		return true;
	}

	public boolean isMovedBeyondThreshold(int x, int y, int x2, int y2) {
		// Compares squared distances with the last forwarded one: 400 then 520 differs by 120 and
		// passes, 400 then 480 does not.
		int sqdiff = (MathUtil.squaredDistance(x, y, x2, y2) - lastDistance);
		if (sqdiff > 100 || sqdiff < -100)
			return true;
		return false;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}
	
	public boolean hasAnimation() {
		return animation != null;
	}

	public void prepareAnimationImage() {
		if( animation != null && animation.image == null) {
			animation.image = BufferedCanvas.createImage(width, height, false);
		}
		
	}
	
	public final void trackPointer(int x, int y, int last_x, int last_y) {
		if (animation != null && isMovedBeyondThreshold(x, y, last_x, last_y)) {
			animation.onPointerMoved(x, y, last_x, last_y);
			// lastDistance changes only on moves that passed the threshold, so small drifts add up
			// until they cross it.
			lastDistance = MathUtil.squaredDistance(x, y, last_x, last_y);
		}
	}

	public final void onPointerPressed(int x, int y, int last_x, int last_y) {

		if (animation != null) {
			animation.onChange(x, y, last_x, last_y);
		}
	}

	public final void onPointerReleased(int x, int y, int last_x, int last_y) {
		if (animation != null) {
			animation.onLayout(x, y, last_x, last_y);
		}
	}

	public synchronized void startTransition(BitmapImage animationscreen, float mindis, float maxdis) {
		if (animation != null) {
			
			visible = true;
			paused = false;
				animation.startZoom(animationscreen, mindis, maxdis);
				startAnimation(animation);
		}

	}

	public synchronized void startSteps(BitmapImage animationscreen, float[] f) {
		if (animation != null) {

			visible = true;
			paused = false;
			animation.startSnapSteps(animationscreen, f);
			startAnimation(animation);
		}
	}

	public void whenDone(Runnable midlet) {
		// While visible the callback waits for the animation's reset to hand it back; otherwise it
		// is scheduled on the default thread with a delay of 700.
		if (visible) {
			onComplete = midlet;
		} else {
			TaskExecutor.executeAfter(midlet, ElementId.DEFAULT_THREAD, 700);
		}
	}

	@Override
	public synchronized void setEnabled(boolean _enabled) {
		this.enabled = _enabled;
		// Without 3D, enabling loads the chosen or default logo and disabling drops it; with 3D an
		// existing image is kept and one is loaded only when missing.
		if (!DisplayController2.use3D) {
			if (enabled) {
				if (logoPath == null) {
					this.logoImage = IconLoader.getIconOptional(
							defaultImagePath, false);
				} else {
					this.logoImage = IconLoader.getIconOptional(logoPath,
							false);
				}
			} else {
				this.logoImage = null;
			}
		} else if (DisplayController2.use3D && logoImage == null) {
			if (logoPath == null) {
				this.logoImage = IconLoader.getIconOptional(defaultImagePath,
						true);
			} else {
				this.logoImage = IconLoader.getIconOptional(logoPath, true);
			}
		}
	}

	public void setVisible(boolean visible) {
		if (animation != null)
			animation.attach(null);
		this.visible = visible;
		setEnabled(visible);

	}

	public void setLogo(String path, String text) {
		updateLogo(path, text, 0xFFFFFF);

	}

	public synchronized void updateLogo(String logofile, String text, int color) {
		// A null or different file clears the cached image, so setEnabled loads it again.
		if (logofile == null || !logofile.equals(logoPath)) {
			logoImage = null;
		}
		
		// the default image is only loaded while no logo file and no text is set
		if (logoImage == null && logofile == null && logoText == null) {
			// logoText here is still the previous text, since the new one is stored only below.
			this.logoImage = IconLoader.getIconOptional(defaultImagePath, true);
		}
		this.backgroundColor = color;
		this.logoPath = logofile;
		this.logoText = text;
		if (logoText != null) {
			// The large font is chosen when the text is narrower than the screen width counted as
			// at least 200: a 180-wide screen and 150-wide text give the large font; with null
			// text the flag keeps its last value.
			int w = MapComponent.screenWidth > 200 ? MapComponent.screenWidth
					: 200;

			if (w > DisplayController2.plainFontC.stringWidth(logoText)) {
				useLargeFont = true;
			} else {
				useLargeFont = false;
			}
		}
	}

	public void setPaused(boolean paused2) {
		paused = paused2;

	}
	
	
	public void setAlpha(int i) {
		alpha = i;
	}

	@Override
	public boolean pointerReleased(int x, int y) {
		return false;
	}

	@Override
	public boolean isHit(int x, int y) {
		return false;
	}
	
	public void startAnimation(AnimationTask task){
		throw null;
	}
	/**
	 * Blocks only the animated path in handleKey; the static logo is still drawn while paused.
	 */
	private boolean paused;

	/**
	 * Index into the step list from startSnapSteps, or -2 or -4 when the gesture settled nearest
	 * twice or four times the first step.
	 */
	public int frameIndex;

	public ZoomAnimation animation;

	private String logoPath;
	private boolean enabled;
	private String logoText;
	private boolean useLargeFont = true;
	public boolean visible;
	private String defaultImagePath;
	/**
	 * Base zoom: starting progress for snap steps and gestures, and the factor applied to gesture
	 * progress.
	 */
	public float scale = 1;
	private int lastDistance;
    private int backgroundColor = 0xFFFFFF;
    private int height;
	private int width;
	private Runnable onComplete;
	private BitmapImage logoImage;
	private int alpha = 1;

	public static class ZoomAnimation extends AnimationTask {

		private boolean zoomingin;
		private boolean touched;
		/**
		 * progress is the zoom factor being painted; stepsize is one fifth of the zoom distance
		 * set in startZoom.
		 */
		private float stepsize, progress;
		public BitmapImage image;
		/**
		 * Zoom target, except between onChange and onPointerMoved, where it holds the squared
		 * distance at the gesture's start.
		 */
		private float t_scaleo;
		private int counter;
		private float[] steps;
		private BitmapImage initialImage;
		private SplashLogo owner;

		public ZoomAnimation(SplashLogo owner, BitmapImage first) {
			super( 0, 0, owner.width, owner.height, 70, 5, 1, true);
			this.continuous = false;
			this.initialImage = first;
			this.owner = owner;
			this.alive = true;
		}
		
		@Override
		public  CanvasGraphics getCurrentClip() {
			return null;
		}
		
		@Override
		public CanvasGraphics getClipFor(int x, int y) {
			return null;
		}
		
		@Override
		public final void onLayout(int x, int y, int lastX, int lastY) {
			// Acts only on a release that follows onChange, with a view attached and a valid
			// frameIndex; touched is cleared in every case.
			if (view != null && touched) {
				float[] stepList = steps;
				if (stepList != null) {
					int index = owner.frameIndex;
					if (index < stepList.length && index >= 0) {
						float newProgress = progress * stepList[index];
						// Both searches start from a difference of 1000, so when every step is at
						// least that far off, index 0 wins.
						float diff = 1000;
						int nearest = 0;
						float currentDiff = 1000;
						// step nearest to the current zoom
						for (int i = 0; i < steps.length; i++) {
							float abs = Math.abs(steps[i] - progress);
							if (abs < currentDiff) {
								nearest = i;
								currentDiff = abs;
							}
						}
						// With steps {1, 2, 4} and progress 1.7, index 1 is nearest at 0.3 away
						// and 2 becomes the target.
						t_scaleo = steps[nearest];
						// The last step is taken only when within 1.0 of the zoom; otherwise the
						// one before it, if there is one.
						if (nearest == steps.length - 1 && currentDiff > 1.0F && nearest > 0) {
							nearest--;
							t_scaleo = steps[nearest];
						}
						// At the first step, twice and four times that step are also tried as
						// targets.
						if (nearest == 0) {
							float abs = Math.abs(steps[0] * 2.0F - progress);
							if (abs < currentDiff) {
								t_scaleo = steps[0] * 2.0F;
								currentDiff = abs;
							}
							if (Math.abs(steps[0] * 4.0F - progress) < currentDiff) {
								t_scaleo = steps[0] * 4.0F;
							}
						}
						// step nearest to the zoom reached by the gesture
						for (int i = 0; i < steps.length; i++) {
							float abs = Math.abs(steps[i] - newProgress);
							if (abs < diff) {
								nearest = i;
								diff = abs;
							}
						}
						// Same rules for the gesture's zoom, except that the doubled and
						// quadrupled first step are stored as -2 and -4 in frameIndex.
						if (nearest == steps.length - 1 && diff > 1.0F) {
							nearest--;
						}
						if (nearest == 0) {
							float abs = Math.abs(steps[0] * 2.0F - newProgress);
							if (abs < diff) {
								nearest = -2;
								diff = abs;
							}
							if (Math.abs(steps[0] * 4.0F - newProgress) < diff) {
								nearest = -4;
							}
						}
						owner.frameIndex = nearest;
						// Animates from the present zoom to the chosen target, keeping the current
						// image.
						startZoom(null, progress, t_scaleo);
						view.setAnimation(this);
						run();
					}
				}
			}
			touched = false;
		}
		
		@Override
		public Runnable reset() {
			// Runs on completion: clears the frame state, disables the owner and returns the
			// whenDone callback, which may be null.
			frameCounter = 0;
			reachedEnd = false;
			owner.enabled = false;
			return owner.onComplete;
		}
		
		
		public void drawScaled( CanvasGraphics g, BitmapImage bitmap, int x, int y, int w, int h, int alpha) {
			if(g instanceof GraphicsSurface){
				if( alpha  > 1) {
					g.setOpacity(alpha);
				}
				g.drawItem(bitmap, x, y, w, h, false);
			}
		}

		public void startZoom(BitmapImage image, float start, float end) {
			start(5, 1);
			if(image != null)
				this.image = image;
			this.progress = start;
			this.t_scaleo = end;
			this.zoomingin = end > start;
			// start 1 and end 2 give 0.2, which paintFrame adds in its first five frames to reach
			// 2.
			this.stepsize = zoomingin ? (end - start) / 5.0F : (start - end)	/ 5.0F;
			counter = 0;

		}

		public void startSnapSteps(BitmapImage image, float[] f1) {
			// Snap mode starts with progress and target at owner.scale; the step list is read
			// later by onLayout.
			start(10000, 3);
			this.image = image;
			counter = 0;
			this.t_scaleo = this.progress = owner.scale;
			this.steps = f1;
		}

		public final void onPointerMoved(int x, int y, int lastx, int lasty) {
			int dx = x - lastx;
			int dy = y - lasty;
			// Ratio of the current squared distance to the one stored by onChange, damped toward 1
			// and scaled: 20000 over 10000 gives 2, then 1.7, times scale.
			progress = (dx * dx + dy * dy) / t_scaleo;
			progress = progress * 0.7f + 0.3f; 
			progress *= owner.scale;
			run();

		}

		
		@Override
		public void paintFrame(CanvasGraphics g) {
			BitmapImage img = initialImage;
			if ( img == null) {
				g.setColor(0xFFDDDDDD);
				g.fillRect(0, 0, owner.width, owner.height);
				g.setColor(0xFFB0B0B0);
				// Grid spacing is a 25th of the longer side: 480 by 320 gives 19, and lines stop
				// half a step before the far edge.
				int step = (owner.height > owner.width ? owner.height : owner.width) / 25;
				for (int y2 = 0; y2 < owner.height - step / 2; y2 += step) {
					g.drawLine(0, y2, owner.width, y2);
				}
				for (int x2 = 0; x2 < owner.width - step / 2; x2 += step) {
					g.drawLine(x2, 0, x2, owner.height);
				}
			} else {
				g.drawImageAligned(img, 0,0, 20);
			}
			// progress steps only while aniMode is not 3, and for five frames after counter was
			// reset.
			if (3 != aniMode && counter++ < 5) {
				progress = zoomingin ? progress + stepsize : progress - stepsize;
			}
			// The image is centred at progress times the full size: width 320 at 0.5 gives 160,
			// starting at 80.
			if (image != null && progress != 0) {
				int w = (int) (owner.width * progress);
				int h = (int) (owner.height * progress);
				int x = (owner.width - w) / 2;
				int y = (owner.height - h) / 2;
				drawScaled(g, image, x , y , x +w, y + h, owner.alpha);
			}
			
		}

		@Override
		public final void onChange(final int x, final int y, int lastX, int lastY) {
			touched = true;
			int dx = x - lastX;
			int dy = y - lastY;
			// Stores the squared distance between the two points as the reference onPointerMoved
			// divides by.
			t_scaleo = dx * dx + dy * dy;
			progress = owner.scale;
			zoomingin = false;
		}
	
	}



	@Override
	public String toString() {
		return "Logo";
	}

	

}
