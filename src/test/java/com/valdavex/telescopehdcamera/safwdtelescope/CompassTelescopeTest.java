/*
 * Robolectric tests for the compass telescope MainActivity, whose GPUImage chain lives in the
 * cameraView field and whose camera is read from cameraHolder. They seed preferences and check
 * restore and save around pause, drag the zoom roller, move the two sliders, click the tint and
 * white-balance buttons and feed a compass reading. They also exercise capture, record, flash, tap
 * focus and camera switch. In this chain the tint is at index 1, saturation at 2 and exposure at
 * 3, and the tint buttons change the colour and intensity of a single filter rather than replacing
 * it.
 */
package com.valdavex.telescopehdcamera.safwdtelescope;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.CameraScreens.text;

import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import java.io.File;
import java.time.Duration;
import java.util.List;

import app.camera.PhotoGallery;
import app.camera.PrefsUtils;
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
import testsupport.Sensors;
import testsupport.ShadowGPUImageView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGPUImageView.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class CompassTelescopeTest {

    /**
     * Application context used to seed and read the preferences the activity restores on creation
     * and saves on pause.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        CameraScreens.prepare();
        Sensors.install();
    }

    private static MainActivity open() {
        return CameraScreens.open(MainActivity.class);
    }

    private static List<GPUImageFilter> chain(MainActivity activity) {
        return CameraScreens.chain(activity, "cameraView");
    }

    /**
     * Camera taken from the activity's cameraHolder field, so its parameters can be checked.
     */
    private static Camera camera(MainActivity activity) {
        return CameraScreens.camera(activity, "cameraHolder");
    }

    @Test
    public void openingRestoresZoomAutoFocusEffectAndWhiteBalanceAndPausingSavesThem() {
        // Zoom 2, auto focus off, effect 1 and white balance 4 are seeded before creation. Effect
        // 1 restores as red and white balance 4 as incandescent.
        PrefsUtils.putFloat(app, "currentZoom", 2f);
        PrefsUtils.putBoolean(app, "autoFocusEnabled", false);
        PrefsUtils.putInt(app, "currentEffect", 1);
        PrefsUtils.putInt(app, "currentWhiteBalance", 4);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Five filters, the red tint 1, 0, 0, 1 at index 1, and a zoom label with two decimals.
        assertEquals(5, chain(activity).size());
        assertEquals("2.00", text(activity, IdRes.zoomText));
        assertFalse(((ToggleButton) activity.findViewById(IdRes.autoFocusToggle)).isChecked());
        assertTrue(activity.findViewById(IdRes.effectRed).isSelected());
        assertArrayEquals(new float[] {1, 0, 0, 1}, (float[]) Fields.read(chain(activity).get(1), "color"), 0);
        assertEquals(Camera.Parameters.WHITE_BALANCE_INCANDESCENT, camera(activity).getParameters().getWhiteBalance());

        // Green and daylight are picked before pausing, so both saved values become 2.
        activity.findViewById(IdRes.effectGreen).performClick();
        activity.findViewById(IdRes.wbDaylight).performClick();
        controller.pause();
        assertEquals(2, PrefsUtils.getInt(app, "currentEffect", 0));
        assertEquals(2, PrefsUtils.getInt(app, "currentWhiteBalance", 0));
    }

    @Test
    public void rollerZoomsAndTheSlidersDriveExposureAndSaturation() {
        MainActivity activity = open();
        // A drag of 100 through the four-argument helper reaches 45.00, and a drag of -150 falls
        // to 43.50: 1.5 for 150 units, or 0.01 per unit. Spaces are stripped from the label before
        // comparing.
        CameraScreens.drag(activity.findViewById(IdRes.zoomRoller), 0, 100, 5000);
        assertEquals("45.00", text(activity, IdRes.zoomText).replace(" ", ""));
        CameraScreens.drag(activity.findViewById(IdRes.zoomRoller), 0, -150);
        assertEquals("43.50", text(activity, IdRes.zoomText).replace(" ", ""));
        // Defaults before the sliders move: exposure 0 at index 3 and saturation 1 at index 2.
        assertEquals(0f, (Float) Fields.read(chain(activity).get(3), "exposure"), 1e-6);
        assertEquals(1f, (Float) Fields.read(chain(activity).get(2), "saturation"), 1e-6);
        ((SeekBar) activity.findViewById(IdRes.contrastSeekBar)).setProgress(100);
        ((SeekBar) activity.findViewById(IdRes.brightnessSeekBar)).setProgress(100);
        // At progress 100 the contrast slider gives saturation 2 and the brightness slider gives
        // exposure 5.
        assertEquals(5f, (Float) Fields.read(chain(activity).get(3), "exposure"), 1e-6);
        assertEquals(2f, (Float) Fields.read(chain(activity).get(2), "saturation"), 1e-6);
    }

    @Test
    public void effectButtonsSetTheTintAndSelectThemselves() {
        MainActivity activity = open();
        // The same tint object is kept across clicks. Each effect button sets its intensity to 1
        // and selects only itself.
        GPUImageFilter tint = chain(activity).get(1);
        int[] buttons = {IdRes.effectRed, IdRes.effectGreen, IdRes.effectAmber};
        for (int button : buttons) {
            activity.findViewById(button).performClick();
            assertEquals(1f, (Float) Fields.read(tint, "intensity"), 0);
            assertTrue(activity.findViewById(button).isSelected());
            assertFalse(activity.findViewById(IdRes.effectNone).isSelected());
        }
        // The loop leaves amber, about 1, 210/255, 0, 1 within 0.02. effectNone sets intensity 0
        // instead of removing the filter, deselects amber and leaves white balance on auto.
        assertArrayEquals(new float[] {1, 0.8235294f, 0, 1}, (float[]) Fields.read(tint, "color"), 0.02f);
        activity.findViewById(IdRes.effectNone).performClick();
        assertEquals(0f, (Float) Fields.read(tint, "intensity"), 0);
        assertFalse(activity.findViewById(IdRes.effectAmber).isSelected());
        assertEquals(Camera.Parameters.WHITE_BALANCE_AUTO, camera(activity).getParameters().getWhiteBalance());
    }

    @Test
    public void whiteBalanceButtonsSetTheCamerasWhiteBalance() {
        MainActivity activity = open();
        // Buttons paired by index with the Camera.Parameters white balance string each must set;
        // auto comes last so the camera ends on the default.
        int[] buttons = {IdRes.wbDaylight, IdRes.wbFluorescent, IdRes.wbIncandescent, IdRes.wbCloudy, IdRes.wbAuto};
        String[] modes = {"daylight", "fluorescent", "incandescent", "cloudy-daylight", "auto"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(modes[i], camera(activity).getParameters().getWhiteBalance());
        }
    }

    @Test
    public void sensorChangesTurnTheCompassStripAndItsText() {
        MainActivity activity = open();
        Sensors.lieFlatFacingEast();
        // An east-facing flat reading gives the text 90°E and sets the compass view's degrees
        // field to about 90.
        assertEquals("90°E", text(activity, IdRes.compassText));
        assertEquals(90f, (Float) Fields.read(activity.findViewById(IdRes.compassView), "degrees"), 0.5f);
    }

    @Test
    public void captureRecordFlashFocusAndSwitch() {
        MainActivity activity = open();
        // Phone features are set before capture so the focus mode can be read afterwards.
        Camera.Parameters parameters = CameraScreens.phoneFeatures(camera(activity));
        activity.findViewById(IdRes.captureButton).performClick();
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, parameters.getFocusMode());
        assertEquals(PhotoGallery.thermalFolder, ShadowGPUImageView.lastSavedBy(Fields.read(activity, "cameraView"))[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, ShadowLog.getLogsForTag("Pasa_N_Ac").size());

        // Record starts the writer in videoRecorder; stopping it makes its output the item at
        // getPath(0, 0).
        activity.findViewById(IdRes.recordButton).performClick();
        GPUImageMovieWriter writer = (GPUImageMovieWriter) Fields.read(activity, "videoRecorder");
        String video = (String) Fields.read(writer, "outputPath");
        assertTrue((Boolean) Fields.read(writer, "recording"));
        activity.findViewById(IdRes.recordButton).performClick();
        assertEquals(video, PhotoGallery.getInstance().getPath(0, 0));

        activity.findViewById(IdRes.flashButton).performClick();
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());

        // After auto focus is toggled, a touch down at 100,100 sets one focus area and shows the
        // focus indicator.
        activity.findViewById(IdRes.autoFocusToggle).performClick();
        View preview = (View) Fields.read(activity, "cameraView");
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertEquals(1, camera(activity).getParameters().getFocusAreas().size());
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.focusIndicator).getVisibility());

        // Here camera id 1 is checked right after the click, without advancing the looper.
        activity.findViewById(IdRes.switchCamera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void thumbnailShowsTheNewestItemAndOpensTheViewerOnIt() throws Exception {
        // Two 8 by 8 images are written to the thermal folder; the second written must be the item
        // the thumbnail shows and opens.
        Photos.write(PhotoGallery.thermalFolder, "1.jpg", 8, 8);
        File newest = Photos.write(PhotoGallery.thermalFolder, "2.jpg", 8, 8);
        CameraScreens.assertThumbnailOpensTheNewest(open(), IdRes.thumbnail, newest, 0);
    }
}
