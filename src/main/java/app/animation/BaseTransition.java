/*
 * Sets the left and right edges of a drawable from tab views, keeping its top and bottom as they
 * are. getViewRect chooses between a view's full layout bounds and a centred content rect built
 * from its visible children. setBoundsToView snaps the drawable to one view, and applyTransition
 * moves it between two views in a straight line.
 */
package app.animation;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.internal.ViewUtils;

public class BaseTransition {

  /**
   * A null view gives an empty rect. When the layout uses a full-width indicator, or the view is
   * not a TabView, the view's own bounds are used. Otherwise the content rect is used, with 24dp
   * as the minimum width.
   */
  public static RectF getViewRect(TabLayout cacheStore, View view) {
    return view == null
      ? new RectF()
      : cacheStore.isTabIndicatorFullWidth() || !(view instanceof TabLayout.TabView)
      ? new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom())
      : getContentRect((TabLayout.TabView) view, 24);
  }

  /**
   * Despite its name, heightOffsetDp sets the minimum width. Example: content 30px wide, 24dp at
   * density 2 gives 48px, so the width becomes 48; a centre x of 100 then gives left 76 and right
   * 124.
   */
  public static RectF getContentRect(TabLayout.TabView view, int heightOffsetDp) {
    int contentWidth = contentSpan(view, true);
    int contentHeight = contentSpan(view, false);
    int heightOffset = (int) ViewUtils.dpToPx(
      view.getContext(),
      heightOffsetDp
    );

    contentWidth = contentWidth < heightOffset
      ? heightOffset
      : contentWidth;

    // Centered X
    int centeredX = (view.getLeft() + view.getRight()) / 2;
    int centeredY = (view.getTop() + view.getBottom()) / 2;

    // Halving uses integer division, so an odd width loses one pixel.
    int left = centeredX - contentWidth / 2;
    int top = centeredY - contentHeight / 2;
    int right = centeredX + contentWidth / 2;
    int bottom = centeredY + contentHeight / 2;

    return new RectF(
      left,
      top,
      right,
      bottom
    );
  }

  // TabView keeps its content size private in material 1.1.0: span of its visible children.
  static int contentSpan(TabLayout.TabView view, boolean width) {
    // If no child is visible, min stays at MAX_VALUE and is greater than max, so the span is 0.
    int min = Integer.MAX_VALUE, max = 0;
    for (int i = 0; i < view.getChildCount(); i++) {
      View child = view.getChildAt(i);
      if (child.getVisibility() == View.VISIBLE) {
        min = Math.min(min, width ? child.getLeft() : child.getTop());
        max = Math.max(max, width ? child.getRight() : child.getBottom());
      }
    }
    return min > max ? 0 : max - min;
  }

  public void setBoundsToView(TabLayout cacheStore, View view, Drawable target) {
    RectF viewRect = getViewRect(cacheStore, view);

    target.setBounds(
      (int) viewRect.left,
      target.getBounds().top,
      (int) viewRect.right,
      target.getBounds().bottom
    );
  }

  public void applyTransition(TabLayout cacheStore, View fromView, View toView, float fraction, Drawable keyboardBackground) {
    RectF fromRect = getViewRect(cacheStore, fromView);
    RectF toRect = getViewRect(cacheStore, toView);

    // A fraction of 0 gives the from edges and a fraction of 1 gives the to edges.
    keyboardBackground.setBounds(
      AnimationUtils.lerp((int) fromRect.left, (int) toRect.left, fraction),
      keyboardBackground.getBounds().top,
      AnimationUtils.lerp((int) fromRect.right, (int) toRect.right, fraction),
      keyboardBackground.getBounds().bottom
    );
  }
}
