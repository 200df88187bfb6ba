/*
 * Static pass-through to Canvas.saveLayerAlpha that returns the save count, which can later be
 * passed to restoreToCount.
 */
package graphics.compat;

import android.graphics.Canvas;

public abstract class CanvasCompat {
  public static int saveLayerAlpha(Canvas canvas, float l, float t, float r, float b, int alpha) {
    return canvas.saveLayerAlpha(l, t, r, b, alpha);
  }
}
