/*
 * Robolectric tests for the night-vision MainActivity. It builds a GPUImage chain on the gpuView
 * field, drives the camera held by its cameraController and reacts to the fake sensors installed
 * by Sensors. Tests click and hold buttons, send a volume key and read private fields by name to
 * check the filters, labels, saves and recordings. The chain layout they rely on is a transform at
 * 0, a look filter at 1, an adjustment filter at 2 and the movie writer at 4. The look at index 1
 * is swapped between a tint and a ColorIntensityFilter.
 */
package com.valdavex.telescopehdcamera.nightnew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.CameraScreens.text;

import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.time.Duration;
import java.util.List;

import app.camera.ColorIntensityFilter;
import app.camera.PhotoGallery;
import app.camera.TintFilter;
import app.res.IdRes;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import testsupport.BusyCamera;
import testsupport.CameraScreens;
import testsupport.Fields;
import testsupport.Photos;
import testsupport.Sensors;
import testsupport.ShadowGPUImageView;

/**
 * Same runner and GPUImage shadowing as the other camera screen tests; one test below adds
 * BusyCamera shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGPUImageView.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class NightVisionCameraTest {

    @Before
    public void setUp() {
        CameraScreens.prepare();
        // The fake sensors are installed before any activity opens, so later Sensors calls can
        // feed readings to the screen.
        Sensors.install();
    }

    private static MainActivity open() {
        return CameraScreens.open(MainActivity.class);
    }

    private static List<GPUImageFilter> chain(MainActivity activity) {
        return CameraScreens.chain(activity, "gpuView");
    }

    @Test
    public void openingAppliesTheNightVisionLookAndTheCompassFollowsTheHeading() {
        MainActivity activity = open();
        List<GPUImageFilter> filters = chain(activity);
        // Five filters on open: a transform at 0, a green tint of 0, 1, 0, 1 at 1 and the movie
        // writer last at 4.
        assertEquals(5, filters.size());
        assertTrue(filters.get(0) instanceof GPUImageTransformFilter);
        assertArrayEquals(new float[] {0f, 1f, 0f, 1f}, (float[]) Fields.read(filters.get(1), "color"), 0);
        // Calling onInitialized again must leave the tint colour alone, so the green survives GL
        // initialisation.
        filters.get(1).onInitialized();
        assertArrayEquals(new float[] {0f, 1f, 0f, 1f}, (float[]) Fields.read(filters.get(1), "color"), 0);
        assertTrue(filters.get(4) instanceof GPUImageMovieWriter);

        // A flat, east-facing reading gives the labels 90° and E and starts an animation on the
        // overlay view.
        Sensors.lieFlatFacingEast();
        assertEquals("90°", text(activity, IdRes.overlayFirstLabel));
        assertEquals("E", text(activity, IdRes.overlaySecondLabel));
        assertNotNull(activity.findViewById(IdRes.overlayView).getAnimation());
    }

    @Test
    @Config(shadows = {BusyCamera.ShadowBusyCamera.class, BusyCamera.ShadowGPUImage.class})
    public void withTheCameraBusyTheScreenOpensWithItsLookAndNoCamera() {
        // With the BusyCamera shadows no camera can be had, yet the screen still opens. The
        // controller's camera field stays null and the five-filter chain is built anyway.
        MainActivity activity = open();
        assertNull(Fields.read(Fields.read(activity, "cameraController"), "camera"));
        assertEquals(5, chain(activity).size());
    }

    @Test
    public void theLookButtonsApplyTheHeatPaletteAndTheNightVisionChains() {
        MainActivity activity = open();
        // videoModeButton selects the heat look: index 1 becomes a ColorIntensityFilter and index
        // 2 gets saturation 0. photoModeButton puts the tint back and deselects it.
        activity.findViewById(IdRes.videoModeButton).performClick();
        assertTrue(activity.findViewById(IdRes.videoModeButton).isSelected());
        assertTrue(chain(activity).get(1) instanceof ColorIntensityFilter);
        assertEquals(0f, (Float) Fields.read(chain(activity).get(2), "saturation"), 0);
        activity.findViewById(IdRes.photoModeButton).performClick();
        assertFalse(activity.findViewById(IdRes.videoModeButton).isSelected());
        assertTrue(chain(activity).get(1) instanceof TintFilter);
    }

    @Test
    public void holdingZoomAndBrightnessStepsThemAndShowsThem() {
        MainActivity activity = open();
        View zoomIn = activity.findViewById(IdRes.zoomIn);
        // Holding zoom-in for one second repeats steps that grow while held, ending above 3. The
        // label shows only the integer part, so a zoom of 3.7 reads 3x, and the transform's first
        // matrix entry equals the zoom.
        CameraScreens.hold(zoomIn, 1000);
        float zoom = (Float) Fields.read(activity, "zoomLevel");
        assertTrue("steps grow while held: " + zoom, zoom > 3f);
        assertEquals((int) zoom + "x", text(activity, IdRes.zoomLabel));
        GPUImageTransformFilter transform = (GPUImageTransformFilter) chain(activity).get(0);
        assertEquals(zoom, transform.getTransform3D()[0], 1e-3);
        // A further three-second hold reaches 15x.
        CameraScreens.hold(zoomIn, 3000);
        assertEquals("15x", text(activity, IdRes.zoomLabel));

        View brighter = activity.findViewById(IdRes.brightnessUp);
        // A 150 ms hold makes two brightness steps: the label reads 2% and the exposure at index 2
        // is 0.1, that is 0.05 per percent.
        CameraScreens.hold(brighter, 150);
        assertEquals("2%", text(activity, IdRes.percentLabel));
        assertEquals(0.1f, (Float) Fields.read(chain(activity).get(2), "exposure"), 1e-6);
    }

    @Test
    public void captureAndTheVolumeKeysSaveIntoTheBinocularsFolder() {
        MainActivity activity = open();
        Object preview = Fields.read(activity, "gpuView");
        activity.findViewById(IdRes.captureButton).performClick();
        assertEquals(PhotoGallery.binocularsFolder, ShadowGPUImageView.lastSavedBy(preview)[0]);
        // After 1.1 s of looper time there is one Pasa_N_Ac log line. Volume up then makes a
        // second save on the same preview.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(1, ShadowLog.getLogsForTag("Pasa_N_Ac").size());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(2, ShadowGPUImageView.countSavedBy(preview));
    }

    @Test
    public void theVideoToggleShowsRecordAndRecordingAddsTheVideo() throws Exception {
        MainActivity activity = open();
        // focusLockButton switches to video here: capture becomes INVISIBLE and record VISIBLE. A
        // second click at the end brings capture back.
        activity.findViewById(IdRes.focusLockButton).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(IdRes.captureButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.recordButton).getVisibility());
        activity.findViewById(IdRes.recordButton).performClick();
        GPUImageMovieWriter writer = (GPUImageMovieWriter) Fields.read(activity, "recorder");
        String video = (String) Fields.read(writer, "outputPath");
        // The writer in the recorder field targets an .mp4 in the binoculars folder, and the
        // gallery button is disabled while recording.
        assertTrue(video.contains("/" + PhotoGallery.binocularsFolder + "/") && video.endsWith(".mp4"));
        assertFalse(activity.findViewById(IdRes.galleryButton).isEnabled());
        // A real sleep followed by a looper drain lets the minutes:seconds timer reach 00:01.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:01", text(activity, IdRes.recordTimer));
        activity.findViewById(IdRes.recordButton).performClick();
        assertFalse((Boolean) Fields.read(writer, "recording"));
        // The stopped video becomes the item at getPath(0, 1); the 1 matches what the gallery and
        // pause checks pass for this screen.
        assertEquals(video, PhotoGallery.getInstance().getPath(0, 1));
        activity.findViewById(IdRes.focusLockButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.captureButton).getVisibility());
    }

    @Test
    public void pausingWhileRecordingStopsTheRecordingAndKeepsTheVideo() {
        // Here two clicks, the video switch and then record, start the recording.
        CameraScreens.assertPausingStopsTheRecording(MainActivity.class, "recorder", IdRes.galleryButton, 1,
                IdRes.focusLockButton, IdRes.recordButton);
    }

    @Test
    public void aVideoFileThatCannotBeCreatedLeavesTheRecordButtonReadyToStart() throws Exception {
        MainActivity activity = open();
        // blockFolder keeps the video file from being created, so record only shows the toast and
        // stays ready. Once the returned file is deleted, one more click starts recording.
        File folder = CameraScreens.blockFolder(PhotoGallery.binocularsFolder);
        activity.findViewById(IdRes.recordButton).performClick();
        assertEquals("Can't crate file for record.", ShadowToast.getTextOfLatestToast());
        folder.delete();
        activity.findViewById(IdRes.recordButton).performClick();
        assertTrue((Boolean) Fields.read(Fields.read(activity, "recorder"), "recording"));
    }

    @Test
    public void aTapOnThePreviewFocusesThere() {
        MainActivity activity = open();
        // The camera is taken from the controller so the shared helper can check the focus areas
        // set on it.
        CameraScreens.assertATapOnThePreviewFocuses(activity, "gpuView",
                (Camera) Fields.read(Fields.read(activity, "cameraController"), "camera"));
    }

    @Test
    public void flashFrameResetAndCameraSwitch() {
        MainActivity activity = open();
        // Without flash support only the toast appears. panelToggleButton then hides and shows
        // panelFrame in turn.
        activity.findViewById(IdRes.flashButton).performClick();
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());
        activity.findViewById(IdRes.panelToggleButton).performClick();
        assertEquals(View.GONE, activity.findViewById(IdRes.panelFrame).getVisibility());
        activity.findViewById(IdRes.panelToggleButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.panelFrame).getVisibility());

        activity.findViewById(IdRes.cameraSwitchButton).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // Zoom and brightness are raised first so reset has something to undo. Afterwards the
        // labels read 0% and 0x, the tint is back at index 1 and the transform scale is 1.
        CameraScreens.hold(activity.findViewById(IdRes.zoomIn), 300);
        CameraScreens.hold(activity.findViewById(IdRes.brightnessUp), 150);
        activity.findViewById(IdRes.resetZoomButton).performClick();
        assertEquals("0%", text(activity, IdRes.percentLabel));
        assertEquals("0x", text(activity, IdRes.zoomLabel));
        assertTrue(chain(activity).get(1) instanceof TintFilter);
        assertEquals(1f, ((GPUImageTransformFilter) chain(activity).get(0)).getTransform3D()[0], 0);
        // Even a 0 ms hold makes one step, so the first press counts at once and shows 1%.
        CameraScreens.hold(activity.findViewById(IdRes.brightnessUp), 0);
        assertEquals("1%", text(activity, IdRes.percentLabel));

        // in the heat look, reset shows the camera's own zoom ratio
        CameraScreens.phoneFeatures((Camera) Fields.read(Fields.read(activity, "cameraController"), "camera"));
        // showZoomValue is called directly with 2. The label reads x 2.0, with one decimal and the
        // x in front, unlike the integer 15x form.
        activity.showZoomValue(2);
        assertEquals("x 2.0", text(activity, IdRes.zoomLabel));
    }

    @Test
    public void theGalleryButtonOpensTheViewerOnTheNewestItem() throws Exception {
        // Two 8 by 8 images are written to the binoculars folder; the second is the item the
        // gallery button must open.
        Photos.write(PhotoGallery.binocularsFolder, "1.jpg", 8, 8);
        File newest = Photos.write(PhotoGallery.binocularsFolder, "2.jpg", 8, 8);
        CameraScreens.assertThumbnailOpensTheNewest(open(), IdRes.galleryButton, newest, 1);
    }
}
