/*
 * Drives the telescope camera screen under Robolectric by clicking its real views, then reading
 * back preferences, the camera's parameters, on-screen text and private fields to check each
 * feature end to end. Each test opens a new activity through the shared CameraScreens helpers. The
 * same helpers supply the camera parameters to compare against, the recording and thumbnail checks
 * shared with the other screens, and the text lookups. GPUImageView is shadowed so that captures
 * can be read back from ShadowGPUImageView. The slide and linesDrawn helpers turn a gesture or a
 * draw pass into something the tests can measure.
 */
package com.valdavex.telescopehdcamera.telescope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.CameraScreens.text;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.camera.PhotoGallery;
import app.camera.PrefsUtils;
import app.res.IdRes;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import testsupport.CameraScreens;
import testsupport.Fields;
import testsupport.Photos;
import testsupport.ShadowGPUImageView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGPUImageView.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class TelescopeCameraTest {

    /**
     * Preferences written through this context before an activity is built are the values that
     * activity is expected to restore.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        CameraScreens.prepare();
    }

    private static MainActivity open() {
        return CameraScreens.open(MainActivity.class);
    }

    private static Camera camera(MainActivity activity) {
        // The camera is looked up by the field name cameraController, so assertions see the object
        // the screen configures and later releases.
        return CameraScreens.camera(activity, "cameraController");
    }

    /** Drags a centre-zero slider from its middle to its right (1) or left (-1) end. */
    private static void slide(View bar, int direction) {
        // The bar needs a layout because an unlaid-out view has zero width; 200 pixels wide puts
        // its centre at x 100 and its ends at 0 and 200.
        bar.layout(0, 0, 200, 32);
        // Direction 1 drags from 100 to 200 and -1 from 100 to 0, a full half-range per call.
        CameraScreens.drag(bar, 100, 100 + direction * 100);
        // The separate ACTION_UP ends the gesture, so the next call starts a fresh drag.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 100, 10, 0));
    }

    @Test
    public void openingRestoresZoomAutoFocusAndGridAndPausingSavesThem() {
        // These are written before the activity is built, so it should open at 4x with autofocus
        // and the grid both off.
        PrefsUtils.putFloat(app, "currentZoom", 4f);
        PrefsUtils.putBoolean(app, "autoFocusEnabled", false);
        PrefsUtils.putBoolean(app, "show_grid", false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        GPUImageView preview = (GPUImageView) Fields.read(activity, "previewView");
        List<?> chain = ((GPUImageFilterGroup) preview.getFilter()).getFilters();
        // The preview's group runs a transform filter first and a movie writer second, so zoom and
        // recording share one chain.
        assertTrue(chain.get(0) instanceof GPUImageTransformFilter && chain.get(1) instanceof GPUImageMovieWriter);
        assertEquals("4.0x", text(activity, IdRes.end_point_text_view));
        assertEquals("OFF", text(activity, IdRes.btAutoFocus));
        assertEquals(false, activity.findViewById(IdRes.gridswich).isSelected());

        // The camera is fetched before pausing because pause releases it, and isReleased is
        // checked on that same object.
        Camera camera = camera(activity);
        // Each click turns a restored false into true, so the checks after pause show that the new
        // states were saved.
        activity.findViewById(IdRes.gridswich).performClick();
        activity.findViewById(IdRes.btAutoFocus).performClick();
        controller.pause();
        assertTrue(PrefsUtils.getBoolean(app, "show_grid", false));
        assertTrue(PrefsUtils.getBoolean(app, "autoFocusEnabled", false));
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void slidersStepTheZoomAndTheExposureAndResetRestores() {
        MainActivity activity = open();
        // The returned Parameters are the ones the screen updates, so zoom and exposure are read
        // from them after each slide.
        Camera.Parameters parameters = CameraScreens.phoneFeatures(camera(activity));
        View zoom = activity.findViewById(IdRes.start_point_seek_bar);
        // One right slide moves the label from 1.0x to 11.0x and the camera zoom index to 4.
        slide(zoom, 1);
        assertEquals("11.0x", text(activity, IdRes.end_point_text_view));
        assertEquals(4, parameters.getZoom());
        // Three more right slides reach 35.0x, so each slide adds to the zoom rather than setting
        // a fixed end value.
        for (int i = 0; i < 3; i++) {
            slide(zoom, 1);
        }
        assertEquals("35.0x", text(activity, IdRes.end_point_text_view));
        GPUImageTransformFilter transform = (GPUImageTransformFilter) Fields.read(activity, "transformFilter");
        // Entry 0 of the transform matrix, its x scale, is the shown zoom divided by 4: 35 / 4 =
        // 8.75.
        assertEquals(35f / 4f, transform.getTransform3D()[0], 1e-4);

        View exposure = activity.findViewById(IdRes.start_point_seek_bar_exposure);
        // The left end maps to 0% and compensation -12, and the right end to 100% and +12.
        slide(exposure, -1);
        assertEquals("0%", text(activity, IdRes.end_point_text_view_exposure));
        assertEquals(-12, parameters.getExposureCompensation());
        slide(exposure, 1);
        assertEquals("100%", text(activity, IdRes.end_point_text_view_exposure));
        assertEquals(12, parameters.getExposureCompensation());

        // Reset is called directly with a null view, so it must tolerate that; it returns exposure
        // to 50%, the label to 1.0x and the zoom index to 0.
        activity.onResetClicked(null);
        assertEquals("50%", text(activity, IdRes.end_point_text_view_exposure));
        assertEquals("1.0x", text(activity, IdRes.end_point_text_view));
        assertEquals(0, parameters.getZoom());
    }

    @Test
    public void theWhiteBalanceMenuListsTheCamerasModesAndSetsTheChosenOne() {
        MainActivity activity = open();
        // The menu lists the modes supplied here: five rows, with Auto first and selected and
        // Cloudy fifth.
        CameraScreens.phoneFeatures(camera(activity));
        activity.findViewById(IdRes.ivWhiteBalance).performClick();
        // The rows sit inside the container's first child, not in the container itself.
        ViewGroup rows = (ViewGroup) ((ViewGroup) activity.findViewById(IdRes.whiteBalanceContainer)).getChildAt(0);
        assertEquals(5, rows.getChildCount());
        assertEquals("Auto", ((TextView) rows.getChildAt(0)).getText().toString());
        assertTrue(rows.getChildAt(0).isSelected());
        assertEquals("Cloudy", ((TextView) rows.getChildAt(4)).getText().toString());
        // Picking the second row sets daylight on the camera and empties the container, which
        // closes the menu.
        rows.getChildAt(1).performClick();
        assertEquals(Camera.Parameters.WHITE_BALANCE_DAYLIGHT, camera(activity).getParameters().getWhiteBalance());
        assertEquals(0, ((ViewGroup) activity.findViewById(IdRes.whiteBalanceContainer)).getChildCount());
    }

    @Test
    public void photoAndVideoModesSwapTheButtonsAndFocusAndEachCaptures() throws Exception {
        MainActivity activity = open();
        Camera.Parameters parameters = CameraScreens.phoneFeatures(camera(activity));
        // bt6 enters video mode: the photo shutter bt4 hides, the record button bt2 shows, and
        // focus becomes continuous video.
        activity.findViewById(IdRes.bt6).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(IdRes.bt4).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.bt2).getVisibility());
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, parameters.getFocusMode());

        activity.findViewById(IdRes.bt2).performClick();
        GPUImageMovieWriter writer = (GPUImageMovieWriter) Fields.read(activity, "videoRecorder");
        String video = (String) Fields.read(writer, "outputPath");
        // The name must be VID_, then 8 digits, an underscore, 6 digits and .mp4.
        assertTrue(new File(video).getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.recordingIndicator).getVisibility());
        // The real sleep lets more than a second of wall-clock time pass, and idling the main
        // looper then runs the queued timer update that shows 00:00:01.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:00:01", text(activity, IdRes.timerTextView));
        activity.findViewById(IdRes.bt2).performClick();
        // Stopping adds the writer's file at position 0 of gallery list 0.
        assertEquals(video, PhotoGallery.getInstance().getPath(0, 0));
        assertEquals(View.INVISIBLE, activity.findViewById(IdRes.recordingIndicator).getVisibility());

        // bt5 returns to photo mode with continuous-picture focus; bt4 then saves into the thermal
        // folder, which is the first argument of the last recorded save.
        activity.findViewById(IdRes.bt5).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.bt4).getVisibility());
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, parameters.getFocusMode());
        activity.findViewById(IdRes.bt4).performClick();
        assertEquals(PhotoGallery.thermalFolder, ShadowGPUImageView.lastSavedBy(Fields.read(activity, "previewView"))[0]);
    }

    @Test
    public void pausingWhileRecordingStopsTheRecordingAndKeepsTheVideo() {
        // Here bt6 enters video mode and bt2 records; the kept video is expected in gallery list
        // 0.
        CameraScreens.assertPausingStopsTheRecording(MainActivity.class, "videoRecorder", IdRes.thumbnailView, 0,
                IdRes.bt6, IdRes.bt2);
    }

    @Test
    public void flashAutoFocusGridAndCameraSwitch() {
        MainActivity activity = open();
        // No flash feature is declared yet, so the flash button only shows the unsupported toast.
        activity.findViewById(IdRes.bt1).performClick();
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());
        // Autofocus opens on here, so one click shows OFF.
        activity.findViewById(IdRes.btAutoFocus).performClick();
        assertEquals("OFF", text(activity, IdRes.btAutoFocus));

        View grid = activity.findViewById(IdRes.grid_view);
        // The grid draws 2 lines before the switch is clicked and 6 after.
        assertEquals(2, linesDrawn(grid));
        activity.findViewById(IdRes.gridswich).performClick();
        assertEquals(6, linesDrawn(grid));

        // bt3 switches to the camera with id 1.
        activity.findViewById(IdRes.bt3).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // The flash feature applies to a newly opened activity, so a second one is opened, and its
        // flash puts the camera in torch mode.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        activity = open();
        activity.findViewById(IdRes.bt1).performClick();
        assertEquals("ON", text(activity, IdRes.bt1));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(activity).getParameters().getFlashMode());
    }

    private static int linesDrawn(View view) {
        // Only startX is stored, and only the list's size is used; calls to drawLines are not
        // counted.
        List<Float> lines = new ArrayList<>();
        // A 300 by 300 layout gives the grid a size to divide before it draws.
        view.layout(0, 0, 300, 300);
        // The anonymous Canvas intercepts drawLine instead of drawing; it is backed by a bitmap of
        // the same size.
        view.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lines.add(startX);
            }
        });
        return lines.size();
    }

    @Test
    public void thumbnailShowsTheNewestItemAndOpensTheViewerOnIt() throws Exception {
        Photos.write(PhotoGallery.thermalFolder, "1.jpg", 8, 8);
        // 2.jpg is written second, so it is the newest item the thumbnail must show and open from
        // gallery list 0.
        File newest = Photos.write(PhotoGallery.thermalFolder, "2.jpg", 8, 8);
        CameraScreens.assertThumbnailOpensTheNewest(open(), IdRes.thumbnailView, newest, 0);
    }
}
