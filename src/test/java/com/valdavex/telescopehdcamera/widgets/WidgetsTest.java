/*
 * Robolectric tests of four custom widgets. Each widget is built straight on a bare activity and
 * driven by a touch, a scroll step or the progress bar's own timer. The drawing tests hand the
 * widget a Canvas subclass that only records the arguments of one draw call, so they check
 * positions and sizes rather than pixels.
 */
package com.valdavex.telescopehdcamera.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.valdavex.telescopehdcamera.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * JUnit makes a new test instance for each test method, so every test gets its own activity;
     * most widgets use it only as a Context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void textViewWithFontReadsItsFontAttribute() {
        // The attribute value is kept as given, and for this file name the view is expected to end
        // up with no typeface.
        TextViewWithFont view = new TextViewWithFont(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.fontFile, "missing.ttf").build());
        assertEquals("missing.ttf", view.fontName);
        assertNull(view.getTypeface());
    }

    @Test
    public void verticalSeekBarTurnsATouchIntoProgressFromTheBottom() {
        VerticalSeekBar bar = new VerticalSeekBar(activity, null);
        bar.setMax(100);
        // A 200-pixel-tall bar: a touch at y=50 is 150 pixels above the bottom edge, and 150 / 200
        // of max 100 gives the expected 75.
        bar.layout(0, 0, 40, 200);
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 50, 0));
        assertEquals(75, bar.getProgress());
        // Once disabled, a move to y=150, which would give 25, must be refused: onTouchEvent
        // returns false and the progress stays at 75.
        bar.setEnabled(false);
        assertFalse(bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 20, 150, 0)));
        assertEquals(75, bar.getProgress());
    }

    @Test
    public void rollerStepMovesTheDrawnStrip() {
        RollerView roller = new RollerView(activity, null);
        List<Float> lefts = new ArrayList<>();
        // Only the left edge of each drawBitmap call is recorded; nothing is painted.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                lefts.add(left);
            }
        };
        roller.setStep(30f);
        roller.drawScroll(canvas);
        roller.drawScroll(canvas);
        // Each drawScroll draws the strip twice, 200 apart. The steps add up: 30, then 60. While
        // the offset is positive, the second copy sits one width to the left (30 - 200 = -170).
        assertEquals(List.of(30f, -170f, 60f, -140f), lefts);
        lefts.clear();
        roller.setStep(-100f);
        roller.drawScroll(canvas);
        // A step of -100 takes the offset from 60 to -40; once it is negative, the second copy
        // moves to the right, at -40 + 200 = 160.
        assertEquals(List.of(-40f, 160f), lefts);
    }

    @Test
    public void progressBarRunsAndStops() throws InterruptedException {
        Mobiapps_My_ProgressBar bar = new Mobiapps_My_ProgressBar(activity, null);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(bar);
        ShadowLooper.idleMainLooper();
        bar.layout(0, 0, 101, 11);
        List<Float> widths = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(101, 11, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                widths.add(rect.width());
            }
        };
        bar.start();
        // The real sleep and the 20 ms of looper time let the bar's scheduled updates run before
        // it is drawn.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        bar.draw(canvas);
        // Each draw records two round rects; the second of each pair (index 1 now, index 3 after
        // stop) is the part that grows.
        assertTrue(widths.get(1) > 0);
        bar.stop();
        // After stop, nothing is left scheduled on the main looper.
        assertEquals(Duration.ZERO, ShadowLooper.shadowMainLooper().getNextScheduledTaskTime());
        bar.draw(canvas);
        assertEquals(0f, widths.get(3), 0f);
    }
}
