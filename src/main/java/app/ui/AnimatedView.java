/*
 * Wraps one content view in a LinearLayout and plays optional show and hide animations on that
 * content. The show animation starts each time the wrapper is attached to a window. dismiss
 * detaches the wrapper from its parent at once, or, on API level ICE_CREAM_SANDWICH and above with
 * a hide animation set, only after that animation ends. Animations are set beforehand, one at a
 * time or as a pair through setAnimations with a PageAnimations.
 */
package app.ui;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import javax.microedition.midlet.MIDlet;

public class AnimatedView extends LinearLayout {
  View contentView;
  private Animation showAnimation;
  private Animation hideAnimation;

  public AnimatedView(View contentView) {
    super(MIDlet.getContext());
    this.contentView = contentView;
    this.addView(contentView);
  }

  public void dismiss() {
    Animation currentAnimation = this.hideAnimation;
    View currentContent = this.contentView;
    final ViewGroup parentViewGroup = (ViewGroup)this.getParent();
    // A wrapper with no parent is not attached, so dismiss does nothing.
    if (parentViewGroup != null) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        parentViewGroup.removeView(this);
      } else if (parentViewGroup != null) {
        if (currentAnimation != null) {
          final AnimatedView self = this;
          // remove the view only after the hide animation has run
          currentAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
              parentViewGroup.removeView(self);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
          });
          // The animation runs on the content view, but the listener removes this wrapper, so the
          // whole wrapper leaves once the content has finished animating; setting the listener
          // replaces any listener set earlier on the same Animation object.
          currentContent.startAnimation(currentAnimation);
        } else {
          parentViewGroup.removeView(this);
        }
      }
    }
  }

  public View getContentView() {
    return this.contentView;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // This runs on every attach, so re-adding a dismissed wrapper plays the show animation again.
    if (this.showAnimation != null) {
      this.contentView.startAnimation(this.showAnimation);
    }
  }

  public void setAnimations(PageAnimations animations) {
    this.setShowAnimation(animations.showAnimation);
    this.setHideAnimation(animations.hideAnimation);
  }

  public void setHideAnimation(Animation animation) {
    this.hideAnimation = animation;
  }

  public void setShowAnimation(Animation animation) {
    this.showAnimation = animation;
  }
}
