/*
 * Tests the big-telescope camera screen M_Ac under Robolectric with the GPU image view shadowed.
 * The filter chain is read from the screen's "cameraPreview" field. As the tests use it, index 1
 * holds exposure, index 2 saturation and index 3 the tint, and the chain has 4 filters without a
 * tint and 5 with one. Settings are written to PrefsUtils before the screen is built and read back
 * after pausing. Controls are pressed either by click or by CameraScreens.hold, and the results
 * are checked on filters, texts, icons, the camera's parameters, the gallery and the log.
 */
package com.valdavex.telescopehdcamera.bigtelescope;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.CameraScreens.text;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;
import java.time.Duration;
import java.util.List;

import app.camera.PhotoGallery;
import app.camera.PrefsUtils;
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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGPUImageView.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class BigTelescopeTest {

    /**
     * The application context that PrefsUtils reads and writes in these tests.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        CameraScreens.prepare();
    }

    private static M_Ac open() {
        return CameraScreens.open(M_Ac.class);
    }

    private static List<GPUImageFilter> chain(M_Ac activity) {
        return CameraScreens.chain(activity, "cameraPreview");
    }

    /**
     * Returns the resource id the ImageView's current drawable was created from, as the
     * Robolectric shadow records it. This lets the test tell selected icons from normal ones.
     */
    private static int icon(M_Ac activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void openingAppliesTheSavedEffectZoomExposureAndSaturationAndPausingSavesThem() {
        // The values are stored before the activity is built, so the screen finds them when it
        // starts.
        PrefsUtils.putInt(app, "currentEffect", 3);
        PrefsUtils.putFloat(app, "currentZoom", 5f);
        PrefsUtils.putFloat(app, "currentExp", 2f);
        PrefsUtils.putFloat(app, "currentSat", 0.5f);
        ActivityController<M_Ac> controller = Robolectric.buildActivity(M_Ac.class).setup();
        M_Ac activity = controller.get();
        List<GPUImageFilter> filters = chain(activity);
        assertEquals(5, filters.size());
        // Effect 3 puts the same tint into the chain that the third press of the effect button
        // gives in the next test, and the yellow icon is shown as selected.
        assertArrayEquals(new float[] {1f, 210 / 255f, 0f, 1f}, (float[]) Fields.read(filters.get(3), "color"), 1e-6f);
        assertEquals(DrawableIds.ic_effect_yellow_selected, icon(activity, IdRes.img_effect_yellow));
        // One-digit zooms carry a leading space, while 45.0 has none, so the number is padded to
        // four characters before " X ZOOM".
        assertEquals(" 5.0 X ZOOM", text(activity, IdRes.txt_zoom));
        // the sliders take the values back at their whole-percent steps
        assertEquals(2f, (Float) Fields.read(filters.get(1), "exposure"), 0.02);
        assertEquals(0.5f, (Float) Fields.read(filters.get(2), "saturation"), 0.02);

        activity.findViewById(IdRes.btn_eclipse).performClick();
        controller.pause();
        // Pausing saves the eclipse state switched on just before, as well as the restored effect
        // and zoom.
        assertTrue(PrefsUtils.getBoolean(app, "eclipseEnabled", false));
        assertEquals(3, PrefsUtils.getInt(app, "currentEffect", 0));
        assertEquals(5f, PrefsUtils.getFloat(app, "currentZoom", 0), 0);
    }

    @Test
    public void theEffectButtonCyclesTheTintsAndIsIgnoredWhileRecording() {
        M_Ac activity = open();
        assertEquals(4, chain(activity).size());
        int[] icons = {IdRes.img_effect_red, IdRes.img_effect_green, IdRes.img_effect_yellow};
        int[] selected = {DrawableIds.ic_effect_red_selected, DrawableIds.ic_effect_green_selected, DrawableIds.ic_effect_yellow_selected};
        float[][] colors = {{1, 0, 0, 1}, {101 / 255f, 1, 0, 1}, {1f, 210 / 255f, 0f, 1}};
        // Presses one to three select the red, green and yellow tints in turn and mark the
        // matching icon as selected. The normal icon stays unselected throughout.
        for (int i = 0; i < 3; i++) {
            activity.findViewById(IdRes.btn_effect).performClick();
            assertArrayEquals(colors[i], (float[]) Fields.read(chain(activity).get(3), "color"), 1e-6f);
            assertEquals(selected[i], icon(activity, icons[i]));
            assertEquals(DrawableIds.ic_effect_normal, icon(activity, IdRes.img_effect_normal));
        }
        // A fourth press removes the tint, and the chain returns to 4 filters.
        activity.findViewById(IdRes.btn_effect).performClick();
        assertEquals(4, chain(activity).size());

        activity.findViewById(IdRes.toggle_video).performClick();
        activity.findViewById(IdRes.btn_record).performClick();
        // While recording, a press of the effect button changes nothing.
        activity.findViewById(IdRes.btn_effect).performClick();
        assertEquals(4, chain(activity).size());
    }

    @Test
    public void holdingZoomStepsUpToFortyFiveAndTheSlidersDriveExposureAndSaturation() {
        M_Ac activity = open();
        View zoomIn = activity.findViewById(IdRes.btn_zoom_in);
        // Holding for 300 ms is enough to raise the zoom above 1.5. The text is then checked
        // against the zoom field with the same format.
        CameraScreens.hold(zoomIn, 300);
        float zoom = (Float) Fields.read(activity, "zoom");
        assertTrue(zoom > 1.5f);
        assertEquals(String.format(java.util.Locale.US, " %.1f X ZOOM", zoom), text(activity, IdRes.txt_zoom));
        CameraScreens.hold(zoomIn, 5000);
        // A 5-second hold stops at 45.0, and holding zoom out for as long comes back down to 1.0.
        assertEquals("45.0 X ZOOM", text(activity, IdRes.txt_zoom));
        CameraScreens.hold(activity.findViewById(IdRes.btn_zoom_out), 5000);
        assertEquals(" 1.0 X ZOOM", text(activity, IdRes.txt_zoom));

        ((SeekBar) activity.findViewById(IdRes.seek_exposure)).setProgress(0);
        assertEquals(-2f, (Float) Fields.read(chain(activity).get(1), "exposure"), 1e-6);
        ((SeekBar) activity.findViewById(IdRes.seek_exposure)).setProgress(100);
        assertEquals(5f, (Float) Fields.read(chain(activity).get(1), "exposure"), 1e-6);
        ((SeekBar) activity.findViewById(IdRes.seek_saturation)).setProgress(100);
        assertEquals(2f, (Float) Fields.read(chain(activity).get(2), "saturation"), 1e-6);
    }

    @Test
    public void flashSwapsItsIconAndSwitchRotatesAndOpensTheOtherCamera() {
        M_Ac activity = open();
        activity.findViewById(IdRes.btn_flash).performClick();
        // Without the camera-flash system feature, the flash button only shows a toast.
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());

        activity.findViewById(IdRes.btn_switch_camera).performClick();
        assertNotNull(activity.findViewById(IdRes.btn_switch_camera).getAnimation());
        // Switching starts an animation on the button. The other camera, id 1, is opened only
        // after a second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // A fresh screen is opened after the feature is set. Its flash button then toggles the
        // icon between on and off.
        activity = open();
        activity.findViewById(IdRes.btn_flash).performClick();
        assertEquals(DrawableIds.ic_flash_on, icon(activity, IdRes.btn_flash));
        activity.findViewById(IdRes.btn_flash).performClick();
        assertEquals(DrawableIds.ic_flash_off, icon(activity, IdRes.btn_flash));
    }

    @Test
    public void photoAndVideoTogglesShowTheirButtonAndEachCaptures() {
        M_Ac activity = open();
        // Gives the screen's camera phone features and keeps its Parameters, so the focus mode set
        // by capture can be read.
        Camera.Parameters parameters = CameraScreens.phoneFeatures(CameraScreens.camera(activity, "cameraController"));
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.btn_capture).getVisibility());
        activity.findViewById(IdRes.btn_capture).performClick();
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, parameters.getFocusMode());
        // Capture saves through the shadowed view into the binoculars folder. After one second,
        // one entry is logged under the tag "Pasa_N_Ac".
        assertEquals(PhotoGallery.binocularsFolder, ShadowGPUImageView.lastSavedBy(Fields.read(activity, "cameraPreview"))[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ShadowLog.getLogsForTag("Pasa_N_Ac").size());

        activity.findViewById(IdRes.toggle_video).performClick();
        // The video toggle hides the capture button and shows the record button.
        assertEquals(View.INVISIBLE, activity.findViewById(IdRes.btn_capture).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.btn_record).getVisibility());
        activity.findViewById(IdRes.btn_record).performClick();
        GPUImageMovieWriter writer = (GPUImageMovieWriter) Fields.read(activity, "videoRecorder");
        String video = (String) Fields.read(writer, "outputPath");
        assertTrue(video.contains("/" + PhotoGallery.binocularsFolder + "/"));
        activity.findViewById(IdRes.btn_record).performClick();
        // The second press stops the writer. The video path then comes back from
        // PhotoGallery.getPath(0, 1).
        assertFalse((Boolean) Fields.read(writer, "recording"));
        assertEquals(video, PhotoGallery.getInstance().getPath(0, 1));
    }

    @Test
    public void pausingWhileRecordingStopsTheRecordingAndKeepsTheVideo() {
        CameraScreens.assertPausingStopsTheRecording(M_Ac.class, "videoRecorder", IdRes.img_thumbnail, 1, IdRes.btn_record);
    }

    @Test
    public void compassAndEclipsePanelsAndTheEclipseDisc() {
        M_Ac activity = open();
        activity.findViewById(IdRes.btn_compass).performClick();
        // Pressing compass leaves its panel gone, and pressing eclipse shows the eclipse panel.
        assertEquals(View.GONE, activity.findViewById(IdRes.compass_panel).getVisibility());
        activity.findViewById(IdRes.btn_eclipse).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.eclipse_panel).getVisibility());

        int width = activity.getResources().getDisplayMetrics().widthPixels;
        View disc = activity.findViewById(IdRes.eclipse_view);
        // Three-second holds drive the disc to its limits: a width equal to the screen's width in
        // pixels, a width of 0, an alpha of 0 and an alpha of 1.
        CameraScreens.hold(activity.findViewById(IdRes.btn_eclipse_bigger), 3000);
        assertEquals(width, disc.getLayoutParams().width);
        CameraScreens.hold(activity.findViewById(IdRes.btn_eclipse_smaller), 3000);
        assertEquals(0, disc.getLayoutParams().width);
        CameraScreens.hold(activity.findViewById(IdRes.btn_opacity_down), 3000);
        assertEquals(0f, disc.getAlpha(), 0);
        CameraScreens.hold(activity.findViewById(IdRes.btn_opacity_up), 3000);
        assertEquals(1f, disc.getAlpha(), 0);
    }

    @Test
    public void thumbnailShowsTheNewestItemAndOpensTheViewerOnIt() throws Exception {
        Photos.write(PhotoGallery.binocularsFolder, "1.jpg", 8, 8);
        // 2.jpg is written second, and the thumbnail is expected to show it as the newest item on
        // page 1.
        File newest = Photos.write(PhotoGallery.binocularsFolder, "2.jpg", 8, 8);
        CameraScreens.assertThumbnailOpensTheNewest(open(), IdRes.img_thumbnail, newest, 1);
    }
}
