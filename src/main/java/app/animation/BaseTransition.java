package app.animation;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import animation.Interpolation;
import display.DisplayUtil;

public class BaseTransition {

  /**
   * A null view gives an empty rect at the origin. Compact mode or a plain View uses the full view
   * bounds; otherwise the content rect is used, at least 24 dp wide.
   */
  public static RectF getViewRect(CacheStore cacheStore, View view) {
    return view == null
      ? new RectF()
      : cacheStore.isCompact() || !(view instanceof CacheStore.ContentView)
      ? new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom())
      : getContentRect((CacheStore.ContentView) view, 24);
  }

  public static RectF getContentRect(CacheStore.ContentView view, int heightOffsetDp) {
    int contentWidth = view.getContentWidth();
    int contentHeight = view.getContentHeight();
    int heightOffset = (int) DisplayUtil.toPixels(
      view.getContext(),
      heightOffsetDp
    );

    // heightOffsetDp only sets a minimum width in pixels; the content height is used as reported.
    contentWidth = contentWidth < heightOffset
      ? heightOffset
      : contentWidth;

    // Centered X
    int centeredX = (view.getLeft() + view.getRight()) / 2;
    int centeredY = (view.getTop() + view.getBottom()) / 2;

    // Integer halves: center 101 and width 51 give left 76 and right 126, so an odd width loses
    // one pixel.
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

  public void setBoundsToView(CacheStore cacheStore, View view, Drawable target) {
    RectF viewRect = getViewRect(cacheStore, view);

    // Only left and right follow the view; top and bottom keep the drawable's current values.
    target.setBounds(
      (int) viewRect.left,
      target.getBounds().top,
      (int) viewRect.right,
      target.getBounds().bottom
    );
  }

  public void applyTransition(CacheStore cacheStore, View fromView, View toView, float fraction, Drawable keyboardBackground) {
    RectF fromRect = getViewRect(cacheStore, fromView);
    RectF toRect = getViewRect(cacheStore, toView);

    // The horizontal edges move from the old view's rect to the new one's by fraction, and the
    // vertical bounds stay as they are.
    keyboardBackground.setBounds(
      Interpolation.lerpInt((int) fromRect.left, (int) toRect.left, fraction),
      keyboardBackground.getBounds().top,
      Interpolation.lerpInt((int) fromRect.right, (int) toRect.right, fraction),
      keyboardBackground.getBounds().bottom
    );
  }
}
