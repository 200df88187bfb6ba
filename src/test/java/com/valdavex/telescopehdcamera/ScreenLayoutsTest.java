package com.valdavex.telescopehdcamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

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

/** On a phone's screen (320x470 dp), a finger can reach every control a camera screen listens to. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenLayoutsTest {

    private final List<String> unreachable = new ArrayList<>();

    @Before
    public void setUp() {
        CameraScreens.prepare();
        Sensors.install();
    }

    @Test
    public void aTouchAtTheCentreOfEachListenedControlReachesIt() {
        Camera camera = Camera.open(0);
        CameraScreens.phoneFeatures(camera);
        camera.release();
        checkEveryControl(MainActivity.class);
        checkEveryControl(com.valdavex.telescopehdcamera.telescope.MainActivity.class);
        checkEveryControl(com.valdavex.telescopehdcamera.nightnew.MainActivity.class);
        checkEveryControl(com.valdavex.telescopehdcamera.bigtelescope.M_Ac.class);
        checkEveryControl(com.valdavex.telescopehdcamera.thermalold.MainActivityOldWala.class);
        RuntimeEnvironment.setQualifiers("+land");
        checkEveryControl(com.valdavex.telescopehdcamera.safwdtelescope.MainActivity.class);
        assertEquals(new ArrayList<String>(), unreachable);
    }

    /** Opens the screen, opens its white-balance menu where it has one, and touches each control; then leaves. */
    private void checkEveryControl(Class<? extends Activity> screen) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        View whiteBalanceMenuButton = controller.get().findViewById(IdRes.ivWhiteBalance);
        if (whiteBalanceMenuButton != null) {
            whiteBalanceMenuButton.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        View root = controller.get().getWindow().getDecorView();
        List<View> controls = new ArrayList<>();
        collectListened(root, controls);
        for (View control : controls) {
            float[] centre = Touches.centreInWindow(control);
            String name = control + " at " + centre[0] + "," + centre[1];
            if (centre[0] < 0 || centre[1] < 0 || centre[0] >= root.getWidth() || centre[1] >= root.getHeight()) {
                unreachable.add(name + ": outside the screen");
            } else if (!reaches(root, control, centre)) {
                unreachable.add(name + ": covered");
            }
        }
        controller.pause().stop().destroy();
    }

    private static void collectListened(View view, List<View> controls) {
        if (!view.isShown()) {
            return;
        }
        Object listeners = Fields.read(view, "mListenerInfo");
        if (listeners != null && (Fields.read(listeners, "mOnClickListener") != null
                || Fields.read(listeners, "mOnTouchListener") != null)) {
            controls.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectListened(((ViewGroup) view).getChildAt(i), controls);
            }
        }
    }

    /**
     * Sends a touch down through the window, with the control's touch listener swapped for one that takes it, and
     * follows the views that took it down from the window: the touch reached the control if the control is among them.
     */
    private static boolean reaches(View root, View control, float[] at) {
        Object listener = Fields.read(Fields.read(control, "mListenerInfo"), "mOnTouchListener");
        control.setOnTouchListener((v, event) -> true);
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        boolean reached = false;
        for (Object target = Fields.read(root, "mFirstTouchTarget"); target != null && !reached; ) {
            View child = (View) Fields.read(target, "child");
            reached = child == control;
            target = child instanceof ViewGroup ? Fields.read(child, "mFirstTouchTarget") : null;
        }
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, at[0], at[1], 0));
        control.setOnTouchListener((View.OnTouchListener) listener);
        return reached;
    }
}
