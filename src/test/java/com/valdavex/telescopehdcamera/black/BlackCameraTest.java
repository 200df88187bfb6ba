/*
 * Robolectric tests for one camera screen's MainActivity. They drive it through clicks, roller
 * drags, touches and lifecycle calls, then check its views, the GPUImage filter chain read from
 * the previewView field, the camera in cameraHolder and the saved preferences. Every test starts
 * from CameraScreens.prepare(), and most open the screen through CameraScreens.open. The two tests
 * that check pausing build their own ActivityController so they can call pause(). Private state is
 * read by field name through Fields.read, so renaming those activity or filter fields breaks these
 * tests.
 */
package com.valdavex.telescopehdcamera.black;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.CameraScreens.text;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import java.io.File;
import java.time.Duration;
import java.util.List;

import app.camera.PhotoGallery;
import app.camera.PrefsUtils;
import app.camera.TintFilter;
import app.res.DrawableIds;
import app.res.IdRes;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import testsupport.CameraScreens;
import testsupport.Fields;
import testsupport.Photos;
import testsupport.ShadowGPUImageView;

/**
 * Runs under Robolectric with ShadowGPUImageView standing in for the GPU preview view, and
 * instruments the GPUImage package so its classes can be shadowed and their private fields read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGPUImageView.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class BlackCameraTest {

    /**
     * Application context used to seed the preferences the activity restores when it is created
     * and to read back what it writes on pause.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Shared setup that runs before every test in this class.
        CameraScreens.prepare();
    }

    private static MainActivity open() {
        return CameraScreens.open(MainActivity.class);
    }

    /**
     * Filters of the preview's chain, found through the activity field named previewView. The
     * tests rely on index 1 holding the exposure and index 2 the tint once an effect is active.
     */
    private static List<GPUImageFilter> chain(MainActivity activity) {
        return CameraScreens.chain(activity, "previewView");
    }

    /**
     * Resource id the indicator's drawable was created from, so selected and unselected icons can
     * be compared by id.
     */
    private static int icon(MainActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void openingRestoresTheSettingsAndPausingSavesThem() {
        // Every setting is seeded before the activity is built, because setup() creates the
        // activity and it reads them then: zoom 2.5, auto focus off, compass off, effect 2 and
        // exposure 1.5.
        PrefsUtils.putFloat(app, "currentZoom", 2.5f);
        PrefsUtils.putBoolean(app, "autoFocusEnabled", false);
        PrefsUtils.putBoolean(app, "compassEnabled", false);
        PrefsUtils.putInt(app, "currentEffect", 2);
        PrefsUtils.putFloat(app, "currentExp", 1.5f);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // With an effect stored the chain has four filters, one more than the three seen with no
        // effect. The tint at index 2 carries green, 101/255, 1, 0, 1, for effect 2.
        assertEquals(4, chain(activity).size());
        assertArrayEquals(new float[] {101f / 255, 1f, 0f, 1f}, (float[]) Fields.read(chain(activity).get(2), "color"), 0);
        assertEquals(DrawableIds.effect_green_selected, icon(activity, IdRes.effect_green));
        assertEquals("2.500", text(activity, IdRes.txt_zoom_value));
        assertFalse(((ToggleButton) activity.findViewById(IdRes.toggle_auto_focus)).isChecked());
        assertEquals(View.GONE, activity.findViewById(IdRes.compass_view).getVisibility());
        assertEquals(1.5f, (Float) Fields.read(chain(activity).get(1), "exposure"), 1e-6);
        // Exposure 1.5 shows as progress 50. This fits the slider ends checked later, progress 0
        // giving -2 and progress 100 giving 5, that is 0.07 per step: (1.5 + 2) / 0.07 = 50.
        assertEquals(50, ((SeekBar) activity.findViewById(IdRes.seek_exposure)).getProgress());

        // The compass is turned back on and the effect advanced from 2 to 3 before pausing, so the
        // saved values differ from the seeded ones and show that pause wrote them.
        activity.findViewById(IdRes.toggle_compass).performClick();
        activity.findViewById(IdRes.btn_effect).performClick();
        controller.pause();
        assertTrue(PrefsUtils.getBoolean(app, "compassEnabled", false));
        assertEquals(3, PrefsUtils.getInt(app, "currentEffect", 0));
        // Zoom was not touched, so pause writes back the restored 2.5.
        assertEquals(2.5f, PrefsUtils.getFloat(app, "currentZoom", 0), 0);
    }

    @Test
    public void theEffectButtonCyclesTheTintsAndIsIgnoredWhileRecording() {
        MainActivity activity = open();
        // With no effect the chain has three filters and the none indicator shows its selected
        // icon.
        assertEquals(3, chain(activity).size());
        assertEquals(DrawableIds.effect_none_selected, icon(activity, IdRes.effect_none));
        // Expected tint colours in click order (red, green, orange) as RGBA floats, paired by
        // index with the indicator each click should light.
        float[][] colors = {{1f, 0f, 0f, 1f}, {101f / 255, 1f, 0f, 1f}, {1f, 210f / 255, 0f, 1f}};
        int[] indicators = {IdRes.effect_red, IdRes.effect_green, IdRes.effect_orange};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(IdRes.btn_effect).performClick();
            assertTrue(chain(activity).get(2) instanceof TintFilter);
            assertArrayEquals(colors[i], (float[]) Fields.read(chain(activity).get(2), "color"), 1e-6f);
            assertEquals(DrawableIds.effect_none, icon(activity, IdRes.effect_none));
            assertTrue(icon(activity, indicators[i]) != 0);
        }
        // A fourth click wraps back to no effect, which removes the tint and returns the chain to
        // three filters.
        activity.findViewById(IdRes.btn_effect).performClick();
        assertEquals(3, chain(activity).size());

        // Once recording has started, the effect button changes nothing: the chain stays at three
        // filters and none stays selected.
        activity.findViewById(IdRes.btn_record).performClick();
        activity.findViewById(IdRes.btn_effect).performClick();
        assertEquals(3, chain(activity).size());
        assertEquals(DrawableIds.effect_none_selected, icon(activity, IdRes.effect_none));
    }

    @Test
    public void rollerZoomsAndTheSliderDrivesTheExposure() {
        MainActivity activity = open();
        // The camera is given the parameters phoneFeatures sets up before the roller is dragged.
        CameraScreens.phoneFeatures(CameraScreens.camera(activity, "cameraHolder"));
        // A drag of 150 shows zoom 2.500. A far larger reverse drag stops at 1.000 instead of
        // going lower.
        CameraScreens.drag(activity.findViewById(IdRes.roller_zoom), 0, 150);
        assertEquals("2.500", text(activity, IdRes.txt_zoom_value));
        CameraScreens.drag(activity.findViewById(IdRes.roller_zoom), 0, -2000);
        assertEquals("1.000", text(activity, IdRes.txt_zoom_value));
        SeekBar exposure = activity.findViewById(IdRes.seek_exposure);
        // The slider ends put exposure 5 at progress 100 and -2 at progress 0 on the filter at
        // index 1.
        exposure.setProgress(100);
        assertEquals(5f, (Float) Fields.read(chain(activity).get(1), "exposure"), 1e-6);
        exposure.setProgress(0);
        assertEquals(-2f, (Float) Fields.read(chain(activity).get(1), "exposure"), 1e-6);
    }

    @Test
    public void photoFocusesAndSavesIntoTheThermalFolderAndCallsTheAdHelper() {
        MainActivity activity = open();
        // The parameters object is kept so its focus mode can be read after the photo button has
        // acted on it.
        Camera.Parameters parameters = CameraScreens.phoneFeatures(CameraScreens.camera(activity, "cameraHolder"));
        activity.findViewById(IdRes.btn_photo).performClick();
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, parameters.getFocusMode());
        // The shadow records the arguments of each save on the preview; the first of the last save
        // must be the thermal folder.
        assertEquals(PhotoGallery.thermalFolder, ShadowGPUImageView.lastSavedBy(Fields.read(activity, "previewView"))[0]);
        // Advancing the main looper 600 ms lets the delayed work after a photo run, which writes
        // exactly one Pasa_N_Ac log line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, ShadowLog.getLogsForTag("Pasa_N_Ac").size());
    }

    @Test
    public void recordRunsTheWriterTimerAndDotAndStopAddsTheVideoAndHidesTheDot() throws Exception {
        MainActivity activity = open();
        activity.findViewById(IdRes.btn_record).performClick();
        // The writer comes from the frameRecorder field. Its outputPath must be VID_ followed by
        // eight digits, an underscore, six digits and .mp4, inside the thermal folder.
        GPUImageMovieWriter writer = (GPUImageMovieWriter) Fields.read(activity, "frameRecorder");
        String video = (String) Fields.read(writer, "outputPath");
        assertTrue(video, new File(video).getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
        assertTrue(video.contains("/" + PhotoGallery.thermalFolder + "/"));
        // The thumbnail and the camera switch stay disabled for as long as the recording runs.
        assertFalse(activity.findViewById(IdRes.img_thumbnail).isEnabled());
        assertFalse(activity.findViewById(IdRes.btn_switch_camera).isEnabled());
        // The test sleeps in real time rather than advancing the looper clock, then drains the
        // looper, so the timer label shows one whole elapsed second and the record dot is visible.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:00:01", text(activity, IdRes.txt_time));
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.img_record_dot).getVisibility());

        // A second record click must clear the writer's recording flag, make the new video the
        // item at getPath(0, 0), re-enable both buttons and hide the dot.
        activity.findViewById(IdRes.btn_record).performClick();
        assertFalse((Boolean) Fields.read(writer, "recording"));
        assertEquals(video, PhotoGallery.getInstance().getPath(0, 0));
        assertTrue(activity.findViewById(IdRes.img_thumbnail).isEnabled());
        assertTrue(activity.findViewById(IdRes.btn_switch_camera).isEnabled());
        assertEquals(View.GONE, activity.findViewById(IdRes.img_record_dot).getVisibility());
    }

    @Test
    public void pausingWhileRecordingStopsTheRecordingAndKeepsTheVideo() {
        // Shared pause check, given this screen's recorder field, its thumbnail view, the 0 it
        // also uses in getPath(0, 0) and the button id clicked to start recording.
        CameraScreens.assertPausingStopsTheRecording(MainActivity.class, "frameRecorder", IdRes.img_thumbnail, 0,
                IdRes.btn_record);
    }

    @Test
    public void switchFlashCompassAutoFocusAndTapFocus() {
        MainActivity activity = open();
        // Without the flash system feature, the flash button only shows the unsupported-flash
        // toast.
        activity.findViewById(IdRes.btn_flash).performClick();
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());

        // The looper is advanced a second before checking that camera id 1 was the last one
        // opened.
        activity.findViewById(IdRes.btn_switch_camera).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // The compass starts shown on a fresh screen, so one click hides it.
        activity.findViewById(IdRes.toggle_compass).performClick();
        assertEquals(View.GONE, activity.findViewById(IdRes.compass_view).getVisibility());

        // With auto focus toggled off, a touch down at 100,100 on the preview sets exactly one
        // focus area on the camera and shows the focus marker.
        activity.findViewById(IdRes.toggle_auto_focus).performClick();
        assertFalse(((ToggleButton) activity.findViewById(IdRes.toggle_auto_focus)).isChecked());
        View preview = (View) Fields.read(activity, "previewView");
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertEquals(1, CameraScreens.camera(activity, "cameraHolder").getParameters().getFocusAreas().size());
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.img_focus).getVisibility());

        // Flash support is declared and a fresh activity opened so it sees the feature. The flash
        // button then sets torch mode and marks itself selected.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        activity = open();
        activity.findViewById(IdRes.btn_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH,
                CameraScreens.camera(activity, "cameraHolder").getParameters().getFlashMode());
        assertTrue(activity.findViewById(IdRes.btn_flash).isSelected());
    }

    @Test
    public void switchIsHiddenWithOneCamera() {
        // With only camera 0 registered, the switch button is made INVISIBLE rather than GONE.
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        assertEquals(View.INVISIBLE, open().findViewById(IdRes.btn_switch_camera).getVisibility());
    }

    @Test
    public void thumbnailShowsTheNewestItemAndOpensTheViewerOnIt() throws Exception {
        // Two 8 by 8 images are written; the one written second must be the item the thumbnail
        // shows and opens.
        Photos.write(PhotoGallery.thermalFolder, "1.jpg", 8, 8);
        File newest = Photos.write(PhotoGallery.thermalFolder, "2.jpg", 8, 8);
        CameraScreens.assertThumbnailOpensTheNewest(open(), IdRes.img_thumbnail, newest, 0);
    }
}
