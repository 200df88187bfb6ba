package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/** A finger on the screen: touches go through the view's window, where another view may lie on top. */
public final class Touches {
    private Touches() {
    }

    /** The view's centre in its window, through each parent's position, scroll and transform. */
    public static float[] centreInWindow(View view) {
        return inWindow(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** The view's points (x, y pairs in its own coordinates) in its window. */
    public static float[] inWindow(View view, float... point) {
        // Stops at the root, whose parent is not a View.
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            // The view's own transform applies in its own coordinates, so it must come before the
            // shift into the parent.
            v.getMatrix().mapPoints(point);
            // Points are changed in place, and an odd count throws at i + 1.
            for (int i = 0; i < point.length; i += 2) {
                point[i] += v.getLeft() - ((View) v.getParent()).getScrollX();
                point[i + 1] += v.getTop() - ((View) v.getParent()).getScrollY();
            }
        }
        return point;
    }

    /** The rectangle the view covers in its window, turned and scaled as it is drawn. */
    public static RectF boundsInWindow(View view) {
        // All four corners are taken, since under rotation any of them can be the outermost.
        float[] corners = inWindow(view, 0, 0, view.getWidth(), 0, 0, view.getHeight(), view.getWidth(), view.getHeight());
        RectF bounds = new RectF(corners[0], corners[1], corners[0], corners[1]);
        for (int i = 2; i < corners.length; i += 2) {
            bounds.union(corners[i], corners[i + 1]);
        }
        return bounds;
    }

    /** Taps the view's centre through its window and lets the click run. */
    public static void tap(View view) {
        // Sent to the root, so a view lying on top gets the touch first.
        tapAt(view.getRootView(), centreInWindow(view));
    }

    /** Taps the window at a point of it and lets the click run. */
    public static void tapAt(View window, float[] at) {
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        // UP comes 50 ms after DOWN, well short of a long press.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        // The click is posted on release and runs only when the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
