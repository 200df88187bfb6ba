/*
 * Checks the app's entry path under Robolectric. The launch intent must resolve to StartActivity,
 * each start button must open its screen, and Main must list three camera modes, open each one and
 * register one local broadcast receiver that it removes on destroy. PermissionsActivity is covered
 * for both a camera permission that is already granted and one that is denied first, then granted
 * later. Started intents are taken one at a time from the activity's shadow, and each call
 * consumes the intent it returns.
 */
package com.valdavex.telescopehdcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testsupport.Fields;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    /**
     * Takes the next started intent off the shadow's queue. When nothing was started, the intent
     * is null and this throws a NullPointerException, not an assertion failure.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theLauncherOpensStartActivityWhoseButtonsOpenTheirScreens() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(StartActivity.class.getName(), launcher.getComponent().getClassName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        start.findViewById(R.id.startCameraButton).performClick();
        assertEquals(PermissionsActivity.class.getName(), started(start));
        start.findViewById(R.id.startModesButton).performClick();
        assertEquals(Main.class.getName(), started(start));
        start.findViewById(R.id.startCreationsButton).performClick();
        assertEquals(MyCreation.class.getName(), started(start));
    }

    @Test
    public void mainListsTheThreeModesByNameInTwoColumnsOpensEachCameraAndLetsGoOfItsReceiver() {
        // The live private receiver map of the application's LocalBroadcastManager. Its size is
        // counted before Main is built and again after Main is destroyed, to show that Main
        // registers one receiver and removes it again.
        Map<?, ?> receivers = (Map<?, ?>) Fields.read(
                LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()), "mReceivers");
        int before = receivers.size();
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        assertEquals(before + 1, receivers.size());
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Idles before view holders are looked up, so that pending layout has run and positions 0
        // to 2 have bound holders.
        shadowOf(Looper.getMainLooper()).idle();
        String[] cameras = {MainActivity.class.getName(), com.valdavex.telescopehdcamera.black.MainActivity.class.getName(),
                com.valdavex.telescopehdcamera.thermal.MainActivity.class.getName()};
        String[] names = {"Binoculars", "Telescope", "Thermal"};
        for (int i = 0; i < 3; i++) {
            // Each item view is itself the TextView that shows the mode's name, and clicking it
            // starts that mode's camera.
            View mode = grid.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(names[i], ((TextView) mode).getText().toString());
            mode.performClick();
            assertEquals(cameras[i], started(main));
        }
        // Takes the toolbar's first child as the navigation button; clicking it finishes Main.
        View navigation = main.toolbar.getChildAt(0);
        navigation.performClick();
        assertTrue(main.isFinishing());
        controller.destroy();
        assertEquals(before, receivers.size());
    }

    @Test
    public void permissionsActivityWithTheCameraAllowedOpensTheCamera() {
        // The grant is made before the activity is built, so the activity finds the permission
        // already held when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionsActivityAsksOnceADeniedAnswerShowsWhyAndAGrantedOneOpensTheCamera() {
        ActivityController<PermissionsActivity> controller = Robolectric.buildActivity(PermissionsActivity.class).setup();
        PermissionsActivity activity = controller.get();
        // The request is kept so that, after pause and resume, an identity check can show that no
        // second request was made.
        Object request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The shadow also records the permission request as a started activity with this action.
        // Taking it off the queue here is what lets the later null check show that resuming
        // started nothing.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        controller.pause().resume();
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A denied answer starts nothing and shows main_layout.
        activity.onRequestPermissionsResult(100, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_layout).getVisibility());

        // Called with a null view. It opens this package's app-details settings page.
        activity.btnTurnOn_Click(null);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.valdavex.telescopehdcamera", settings.getData().toString());

        // A granted answer with the same request code 100 opens the camera screen.
        activity.onRequestPermissionsResult(100, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(), started(activity));
    }
}
