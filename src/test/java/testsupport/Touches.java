package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/** A finger on the screen: touches go through the view's window, where another view may lie on top. */
public final class Touches {
    private Touches() {
    }

    /** The view's centre in its window, through each parent's position, scroll and transform. */
    public static float[] centreInWindow(View view) {
        float[] point = {view.getWidth() / 2f, view.getHeight() / 2f};
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            v.getMatrix().mapPoints(point);
            point[0] += v.getLeft() - ((View) v.getParent()).getScrollX();
            point[1] += v.getTop() - ((View) v.getParent()).getScrollY();
        }
        return point;
    }

    /** Taps the view's centre through its window and lets the click run. */
    public static void tap(View view) {
        float[] at = centreInWindow(view);
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
