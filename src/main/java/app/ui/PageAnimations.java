/*
 * Builds paired show and hide animations for AnimatedView.setAnimations. The private constructor
 * means instances come only from the three static factories, and each one fills both fields. Every
 * show animation brings content into place from zero size or an offset, and its hide animation
 * reverses that movement.
 */
package app.ui;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import javax.microedition.midlet.MIDlet;

public class PageAnimations {
  public Animation showAnimation;
  public Animation hideAnimation;

  private PageAnimations() {
  }

  public static PageAnimations scaleAnimations() {
    PageAnimations animations = new PageAnimations();
    // No pivot is given, so the content grows from and shrinks toward its top-left corner; showing
    // takes 300 ms and hiding 400 ms.
    animations.showAnimation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F);
    animations.showAnimation.setDuration(300L);
    animations.hideAnimation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F);
    animations.hideAnimation.setDuration(400L);
    return animations;
  }

  public static PageAnimations slideVertical(int offset) {
    PageAnimations animations = new PageAnimations();
    // A positive offset starts the content that many pixels below its place, and hiding moves it
    // back down by the same amount.
    animations.showAnimation = new TranslateAnimation(0.0F, 0.0F, (float)offset, 0.0F);
    animations.showAnimation.setDuration(300L);
    animations.hideAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, (float)offset);
    animations.hideAnimation.setDuration(300L);
    return animations;
  }

  public static PageAnimations slideHorizontal() {
    PageAnimations animations = new PageAnimations();
    // Enters from one full screen width to the left and leaves the same way.
    animations.showAnimation = new TranslateAnimation((float)(MIDlet.getHeight2() * -1), 0.0F, 0.0F, 0.0F);
    animations.showAnimation.setDuration(300L);
    // Leaves over 400 ms, slower than the 300 ms entry.
    animations.hideAnimation = new TranslateAnimation(0.0F, (float)(MIDlet.getHeight2() * -1), 0.0F, 0.0F);
    animations.hideAnimation.setDuration(400L);
    return animations;
  }
}
