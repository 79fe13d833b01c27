/*
 * Tracks one view's global visible rectangle across refresh calls and returns whether the view is
 * visible. If a full-height result at zero offset moves its top by more than half the view height
 * from the last result, the last rectangle is reused instead.
 */
package com.kwad.sdk.util;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public class ViewVisibilityTracker {

  private View targetView;
  public Rect lastVisibleRect;
  public Rect visibleRect;
  public Point offset;

  public ViewVisibilityTracker(View targetView) {
    this.targetView = targetView;
    lastVisibleRect = new Rect();
    visibleRect = new Rect();
    offset = new Point();
  }

  public boolean refresh() {
    boolean visible = targetView.getGlobalVisibleRect(visibleRect, offset);
    if (offset.x == 0 && offset.y == 0 && visibleRect.height() == targetView.getHeight()
        && lastVisibleRect.height() != 0) {
      // Example: height 200 with the top moving from 0 to 150 keeps the old rectangle; this never
      // happens on the first call, because the last height is still 0.
      if (Math.abs(visibleRect.top - lastVisibleRect.top) > targetView.getHeight() / 2) {
        visibleRect.set(lastVisibleRect);
      }
    }
    lastVisibleRect.set(visibleRect);
    return visible;
  }


}
