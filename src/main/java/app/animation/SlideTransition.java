/*
 * Slides a drawable's left and right edges between two views along different sine curves. The edge
 * in front leads and the edge behind lags, so the drawable stretches in the middle of the move and
 * ends at exactly the target's width.
 */
package app.animation;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.tabs.TabLayout;

public class SlideTransition extends BaseTransition {
  @Override
  public void applyTransition(TabLayout cacheStore, View fromView, View toView, float fraction, Drawable keyboardBackground) {
    RectF fromRect = getViewRect(cacheStore, fromView);
    RectF toRect = getViewRect(cacheStore, toView);

    // This is true when the target lies to the right. Then the left edge eases in (0.293 at
    // fraction 0.5) and the right edge eases out (0.707), so the right edge leads.
    boolean rtl = fromRect.left < toRect.left;

    float leftFraction = rtl ? easeInSine(fraction) : easeOutSine(fraction);
    float rightFraction = rtl ? easeOutSine(fraction) : easeInSine(fraction);

    keyboardBackground.setBounds(
      AnimationUtils.lerp((int) fromRect.left, (int) toRect.left, leftFraction),
      keyboardBackground.getBounds().top,
      AnimationUtils.lerp((int) fromRect.right, (int) toRect.right, rightFraction),
      keyboardBackground.getBounds().bottom
    );
  }

  /**
   * Maps 0 to 0 and 1 to 1, rising fast at first.
   */
  public static float easeOutSine(float input) {
    return (float) Math.sin(input * Math.PI / 2);
  }

  /**
   * Maps 0 to 0 and 1 to 1, rising slowly at first.
   */
  public static float easeInSine(float input) {
    return (float) (1 - Math.cos(input * Math.PI / 2));
  }
}
