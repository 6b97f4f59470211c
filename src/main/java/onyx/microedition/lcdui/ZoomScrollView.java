package onyx.microedition.lcdui;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.HorizontalScrollView;

import javax.microedition.midlet.MIDlet;

/**
 * Horizontal scroll view whose content is widened by pinching or setScale, from scale 1 (content
 * as wide as the view) up to the maximum scale.
 */
public class ZoomScrollView extends HorizontalScrollView {
	/**
	 * Stays within 1..maxScale; setScale clamps every change to that range.
	 */
	private float scale = 1f;
	/**
	 * With the default of 1 every scale clamps to 1, so pinching has no effect until setMaxScale
	 * raises it.
	 */
	private float maxScale = 1f;
	private final ScaleGestureDetector detector;

	public ZoomScrollView() {
		super(MIDlet.getContext());
		detector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// Each gesture step multiplies the last clamped scale, so the factors of one pinch
				// add up.
				setScale(scale * d.getScaleFactor());
				return true;
			}
		});
	}

	public void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
	}

	public void setView(View view) {
		removeAllViews();
		addView(view);
	}

	/**
	 * Clamps to 1..maxScale and reports the content width for that scale.
	 */
	public void setScale(float scale) {
		// The lower bound is applied last, so a maxScale below 1 still yields 1.
		this.scale = Math.max(1f, Math.min(scale, maxScale));
		// Content width is the view width times the scale, e.g. 400 px at 2.5 gives 1000. Before
		// the first layout getWidth() is 0, so 0 is reported.
		onScaleChanged(this.scale, (int) (getWidth() * this.scale));
	}

	/**
	 * Subclasses widen the content first, then call this to lay it out again.
	 */
	public void onScaleChanged(double scale, int maxPageSize) {
		requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		// A running pinch consumes the event so the view does not scroll at the same time.
		return detector.isInProgress() || super.onTouchEvent(event);
	}
}
