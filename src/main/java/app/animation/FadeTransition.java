/*
 * Moves a drawable between two views by fading it, not by sliding it. In the first half it stays
 * on fromView and fades out. At the halfway point it jumps to toView and fades back in.
 */
package app.animation;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.tabs.TabLayout;

public class FadeTransition extends BaseTransition {

  @Override
  public void applyTransition(TabLayout cacheStore, View fromView, View toView, float fraction, Drawable keyboardBackground) {
    View selectedView = fraction < 0.5f
      ? fromView
      : toView;

    RectF viewRect = getViewRect(cacheStore, selectedView);

    // At 0.25 the alpha is 0.5, which sets 127. At 0.5 the alpha is 0, so the jump happens while
    // the drawable is invisible. At 0.75 the alpha is back to 0.5.
    float alpha = fraction < 0.5f
      ? AnimationUtils.lerp(1f, 0f, fraction / 0.5f)
      : AnimationUtils.lerp(0f, 1f, (fraction - 0.5f) / 0.5f);

    keyboardBackground.setBounds(
      (int) viewRect.left,
      keyboardBackground.getBounds().top,
      (int) viewRect.right,
      keyboardBackground.getBounds().bottom
    );

    keyboardBackground.setAlpha(
      (int) (255 * alpha)
    );
  }
}
