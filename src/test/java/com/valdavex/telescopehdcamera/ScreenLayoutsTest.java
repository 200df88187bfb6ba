/*
 * Opens each camera screen under Robolectric with native graphics and real layout on phone-sized
 * qualifiers. It walks the view tree for shown controls that have a click or touch listener and
 * sends a touch down at each control's centre to see whether the control receives it. setUp
 * prepares the camera screens, installs sensors and gives camera 0 phone features before any
 * screen opens it. Failures go into a list that is compared with an empty one at the end, so a
 * single run reports every unreachable control. Two further tests check the old thermal zoom bar,
 * the eclipse label's overlap with other texts and the line count of the telescope's Reset text.
 */
package com.valdavex.telescopehdcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdavex.telescopehdcamera.bigtelescope.M_Ac;
import com.valdavex.telescopehdcamera.thermalold.MainActivityOldWala;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import app.res.IdRes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import testsupport.CameraScreens;
import testsupport.Fields;
import testsupport.Sensors;
import testsupport.Touches;

/**
 * On a phone's screen (320x470 dp), a finger can reach every control a camera screen listens to, and the screens' texts
 * can be read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenLayoutsTest {

    /**
     * Holds one entry for each failing control, giving the control, its centre and the reason. It
     * is filled across all screens in one test.
     */
    private final List<String> unreachable = new ArrayList<>();

    @Before
    public void setUp() {
        CameraScreens.prepare();
        Sensors.install();
        // Camera 0 is opened only to have CameraScreens.phoneFeatures applied to it. It is
        // released right away so the screens can open it themselves.
        Camera camera = Camera.open(0);
        CameraScreens.phoneFeatures(camera);
        camera.release();
    }

    @Test
    public void aTouchAtTheCentreOfEachListenedControlReachesIt() {
        checkEveryControl(MainActivity.class);
        checkEveryControl(com.valdavex.telescopehdcamera.telescope.MainActivity.class);
        checkEveryControl(com.valdavex.telescopehdcamera.nightnew.MainActivity.class);
        checkEveryControl(M_Ac.class);
        checkEveryControl(MainActivityOldWala.class);
        // Adds the landscape qualifier, which affects only the screen built after this line, the
        // safwdtelescope activity.
        RuntimeEnvironment.setQualifiers("+land");
        checkEveryControl(com.valdavex.telescopehdcamera.safwdtelescope.MainActivity.class);
        assertEquals(new ArrayList<String>(), unreachable);
    }

    @Test
    public void theOldThermalZoomBarStandsOnScreenAndATouchNearEachEndGivesThatEndsZoom() {
        MainActivityOldWala activity = CameraScreens.open(MainActivityOldWala.class);
        View window = activity.getWindow().getDecorView();
        RectF screen = new RectF(0, 0, window.getWidth(), window.getHeight());
        SeekBar bar = activity.findViewById(IdRes.zoomSeekBar);
        assertTrue(screen.contains(Touches.boundsInWindow(activity.findViewById(IdRes.zoomText))));
        assertTrue(screen.contains(Touches.boundsInWindow(bar)));
        // Four dp in pixels. At a density of 2, for example, the taps land 8 px inside each end of
        // the bar.
        float nearEnd = 4 * window.getResources().getDisplayMetrics().density;
        // Reads the Camera the screen's own controller opened, so the zoom asserted is the one the
        // screen set on it.
        Camera opened = (Camera) Fields.read(Fields.read(activity, "cameraController"), "camera");
        Touches.tapAt(window, Touches.inWindow(bar, bar.getWidth() - nearEnd, bar.getHeight() / 2f));
        // A tap near the right end gives zoom 4 and the text "x 4.0". A tap near the left end
        // gives 0 and "x 1.0".
        assertEquals(4, opened.getParameters().getZoom());
        assertEquals("x 4.0", CameraScreens.text(activity, IdRes.zoomText));
        Touches.tapAt(window, Touches.inWindow(bar, nearEnd, bar.getHeight() / 2f));
        assertEquals(0, opened.getParameters().getZoom());
        assertEquals("x 1.0", CameraScreens.text(activity, IdRes.zoomText));
    }

    @Test
    public void theEclipseLabelMeetsNoOtherTextAndTheTelescopesResetReadsOnOneLine() {
        Activity bigTelescope = CameraScreens.open(M_Ac.class);
        bigTelescope.findViewById(IdRes.btn_eclipse).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View label = bigTelescope.findViewById(IdRes.eclipse_label);
        assertTrue(label.isShown());
        RectF place = Touches.boundsInWindow(label);
        // Compares every shown TextView except the label itself with the label's rectangle in the
        // window, and fails on the first one that intersects it.
        for (View text : shown(bigTelescope.getWindow().getDecorView(), v -> v instanceof TextView, new ArrayList<>())) {
            assertTrue(text + " meets the label", text == label || !RectF.intersects(place, Touches.boundsInWindow(text)));
        }
        Activity telescope = CameraScreens.open(com.valdavex.telescopehdcamera.telescope.MainActivity.class);
        // Takes the first shown TextView, in tree order, whose text is "Reset". get(0) throws if
        // none is shown.
        List<View> reset = shown(telescope.getWindow().getDecorView(),
                v -> v instanceof TextView && "Reset".contentEquals(((TextView) v).getText()), new ArrayList<>());
        assertEquals(1, ((TextView) reset.get(0)).getLineCount());
    }

    /** Opens the screen, opens its white-balance menu where it has one, and touches each control; then leaves. */
    private void checkEveryControl(Class<? extends Activity> screen) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        View whiteBalanceMenuButton = controller.get().findViewById(IdRes.ivWhiteBalance);
        // Screens without a white-balance menu button return null here and are checked as they
        // are.
        if (whiteBalanceMenuButton != null) {
            whiteBalanceMenuButton.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        View root = controller.get().getWindow().getDecorView();
        for (View control : shown(root, ScreenLayoutsTest::listened, new ArrayList<>())) {
            float[] centre = Touches.centreInWindow(control);
            String name = control + " at " + centre[0] + "," + centre[1];
            // A centre counts as outside when either coordinate is negative or reaches the
            // window's width or height. For example, x equal to root.getWidth() is already off
            // screen.
            if (centre[0] < 0 || centre[1] < 0 || centre[0] >= root.getWidth() || centre[1] >= root.getHeight()) {
                unreachable.add(name + ": outside the screen");
            } else if (!reaches(root, control, centre)) {
                unreachable.add(name + ": covered");
            }
        }
        // Takes the activity through pause, stop and destroy before the next screen is built.
        controller.pause().stop().destroy();
    }

    private static boolean listened(View view) {
        // Reads View's private listener holder, which stays null until a listener is set. Only
        // click and touch listeners make a view count, so a view with only a long-click listener
        // is not checked.
        Object listeners = Fields.read(view, "mListenerInfo");
        return listeners != null && (Fields.read(listeners, "mOnClickListener") != null
                || Fields.read(listeners, "mOnTouchListener") != null);
    }

    /**
     * Walks the tree depth-first and appends matches to into in tree order. A view that is not
     * shown is skipped together with its whole subtree, so hidden panels contribute nothing.
     */
    private static List<View> shown(View view, Predicate<View> which, List<View> into) {
        if (view.isShown()) {
            if (which.test(view)) {
                into.add(view);
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), which, into);
            }
        }
        return into;
    }

    /**
     * Sends a touch down through the window, with the control's touch listener swapped for one that takes it, and
     * follows the views that took it down from the window: the touch reached the control if the control is among them.
     */
    private static boolean reaches(View root, View control, float[] at) {
        // The original touch listener, which may be null, is read before the swap so that it can
        // be put back afterwards.
        Object listener = Fields.read(Fields.read(control, "mListenerInfo"), "mOnTouchListener");
        // A listener that returns true makes the control consume the down event, so the control
        // becomes a touch target whenever the event is routed to it, even when its own listener
        // would decline.
        control.setOnTouchListener((v, event) -> true);
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        boolean reached = false;
        // Follows the head of each ViewGroup's private touch-target list down from the window, one
        // level at a time. The walk stops once the control is found or the current child is not a
        // ViewGroup.
        for (Object target = Fields.read(root, "mFirstTouchTarget"); target != null && !reached; ) {
            View child = (View) Fields.read(target, "child");
            reached = child == control;
            target = child instanceof ViewGroup ? Fields.read(child, "mFirstTouchTarget") : null;
        }
        // A cancel at the same point clears the touch targets this down event left behind, so the
        // next control is tested from a clean window.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, at[0], at[1], 0));
        control.setOnTouchListener((View.OnTouchListener) listener);
        return reached;
    }
}
