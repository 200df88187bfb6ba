/*
 * Exercises the thermal camera screen under Robolectric by clicking and holding its controls,
 * advancing the main looper's clock, and reading the GPUImage filter chain, private fields and
 * labels. The chain read from the gpuImageView field is the main thing observed. Its length and
 * filter types show which mode is active, and the saturation and exposure values of single filters
 * show what the mode and brightness controls did. Captures are checked through ShadowGPUImageView,
 * and recordings through the shared gallery, where this screen's videos and thumbnail use gallery
 * list 2.
 */
package com.valdavex.telescopehdcamera.thermal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.CameraScreens.text;

import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.time.Duration;
import java.util.List;

import app.camera.ColorIntensityFilter;
import app.camera.PhotoGallery;
import app.camera.PrefsUtils;
import app.res.DrawableIds;
import app.res.IdRes;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import testsupport.BusyCamera;
import testsupport.CameraScreens;
import testsupport.Fields;
import testsupport.Photos;
import testsupport.ShadowGPUImageView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGPUImageView.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class ThermalCameraTest {

    @Before
    public void setUp() {
        CameraScreens.prepare();
    }

    private static MainActivity open() {
        return CameraScreens.open(MainActivity.class);
    }

    private static List<GPUImageFilter> chain(MainActivity activity) {
        // The chain is read again on each call, so it reflects the pipeline after any mode change.
        return CameraScreens.chain(activity, "gpuImageView");
    }

    @Test
    public void openingAndResumingKeepTheSelectedModesPipeline() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Night mode is selected on opening, with five filters: a transform first and a
        // ColorIntensityFilter second.
        assertEquals(5, chain(activity).size());
        assertTrue(chain(activity).get(0) instanceof GPUImageTransformFilter);
        assertTrue(chain(activity).get(1) instanceof ColorIntensityFilter);
        assertTrue(activity.findViewById(IdRes.nightModeButton).isSelected());

        // Day mode grows the chain to six, with a saturation filter at index 2 set to 0, and swaps
        // the mode icon.
        activity.findViewById(IdRes.dayModeButton).performClick();
        assertTrue(activity.findViewById(IdRes.dayModeButton).isSelected());
        assertFalse(activity.findViewById(IdRes.nightModeButton).isSelected());
        assertEquals(DrawableIds.dayModeIcon,
                shadowOf(((ImageView) activity.findViewById(IdRes.modeIcon)).getDrawable()).getCreatedFromResId());
        assertEquals(6, chain(activity).size());
        assertEquals(0f, (Float) Fields.read(chain(activity).get(2), "saturation"), 0);

        // After a pause and resume the day pipeline is still in place, with the saturation filter
        // at index 2.
        controller.pause().resume();
        assertEquals(6, chain(activity).size());
        assertTrue(chain(activity).get(2) instanceof GPUImageSaturationFilter);

        // Returning to night takes the chain back to five filters and restores the night icon.
        activity.findViewById(IdRes.nightModeButton).performClick();
        assertEquals(5, chain(activity).size());
        assertEquals(DrawableIds.nightModeIcon,
                shadowOf(((ImageView) activity.findViewById(IdRes.modeIcon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    @Config(shadows = {BusyCamera.ShadowBusyCamera.class, BusyCamera.ShadowGPUImage.class})
    public void withTheCameraBusyTheScreenOpensWithItsPipelineAndNoCamera() {
        MainActivity activity = open();
        assertNull(Fields.read(Fields.read(activity, "cameraHolder"), "camera"));
        assertEquals(5, chain(activity).size());
    }

    @Test
    public void holdingZoomStepsFasterUpToFifteenAndTheTransformZooms() {
        // Starting at 3x shows the step sizes well below the 15x cap.
        PrefsUtils.putFloat(RuntimeEnvironment.getApplication(), "currentZoom", 3f);
        MainActivity activity = open();
        View zoomIn = activity.findViewById(IdRes.zoomIn);
        // The press steps once straight away, from 3.0 to 3.1; the label's spacing is asserted
        // exactly as the screen formats it.
        zoomIn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals("3. 1 X ZOOM", text(activity, IdRes.zoomText));
        // Each further 100 ms of looper time adds a step, and the steps grow while the button is
        // held: +0.2 to 3.3, then +0.3 to 3.6.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("3.3 X ZOOM", text(activity, IdRes.zoomText));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("3.6 X ZOOM", text(activity, IdRes.zoomText));
        // Three more seconds run well past the top, so after release the zoom rests at the 15.0
        // cap and the transform's x scale is 15.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        zoomIn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(" 15.0 X ZOOM", text(activity, IdRes.zoomText));
        GPUImageTransformFilter transform = (GPUImageTransformFilter) chain(activity).get(0);
        assertEquals(15f, transform.getTransform3D()[0], 1e-4);

        // A 5-second hold on zoom out brings the zoom down to the 1.0 floor.
        CameraScreens.hold(activity.findViewById(IdRes.zoomOut), 5000);
        assertEquals(" 1.0 X ZOOM", text(activity, IdRes.zoomText));
    }

    @Test
    public void holdingBrightnessChangesTheLevelThroughTheControllerAndShowsIt() {
        MainActivity activity = open();
        // A 150 ms hold leaves the level at 2, with the label 2 X Bright and exposure 0.1 on the
        // filter at index 2.
        CameraScreens.hold(activity.findViewById(IdRes.brightUp), 150);
        assertEquals(2, Fields.read(activity, "brightnessLevel"));
        assertEquals("2 X Bright", text(activity, IdRes.brightText));
        assertEquals(0.1f, (Float) Fields.read(chain(activity).get(2), "exposure"), 1e-6);
        // Long holds show the range ends: 31 at the top and -1 at the bottom, the negative shown
        // as "- 1 X Bright".
        CameraScreens.hold(activity.findViewById(IdRes.brightUp), 5000);
        assertEquals(31, Fields.read(activity, "brightnessLevel"));
        CameraScreens.hold(activity.findViewById(IdRes.brightDown), 5000);
        assertEquals(-1, Fields.read(activity, "brightnessLevel"));
        assertEquals("- 1 X Bright", text(activity, IdRes.brightText));
    }

    @Test
    public void shutterAndVolumeKeysSaveIntoTheGpsFolder() {
        MainActivity activity = open();
        Object preview = Fields.read(activity, "gpuImageView");
        // The shutter saves into the GPS folder, and after 1.1 s of looper time exactly one entry
        // is logged under the Pasa_N_Ac tag.
        activity.findViewById(IdRes.adButton).performClick();
        assertEquals(PhotoGallery.gpsFolder, ShadowGPUImageView.lastSavedBy(preview)[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(1, ShadowLog.getLogsForTag("Pasa_N_Ac").size());

        // Volume down saves on key-down but not on key-up, and volume up saves on key-down, giving
        // 1 + 1 + 1 = 3 saves in all.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(3, ShadowGPUImageView.countSavedBy(preview));
        assertEquals(PhotoGallery.gpsFolder, ShadowGPUImageView.lastSavedBy(preview)[0]);
    }

    @Test
    public void recordCountsAndStopAddsTheVideoToTheGpsList() throws Exception {
        MainActivity activity = open();
        // Recording writes an .mp4 inside the GPS folder and disables the thumbnail and both mode
        // buttons while it runs.
        activity.findViewById(IdRes.recordButton).performClick();
        GPUImageMovieWriter writer = (GPUImageMovieWriter) Fields.read(activity, "videoFilter");
        String video = (String) Fields.read(writer, "outputPath");
        assertTrue(video.contains("/" + PhotoGallery.gpsFolder + "/") && video.endsWith(".mp4"));
        assertFalse(activity.findViewById(IdRes.thumbnailView).isEnabled());
        assertFalse(activity.findViewById(IdRes.nightModeButton).isEnabled());
        assertFalse(activity.findViewById(IdRes.dayModeButton).isEnabled());
        // Real time must pass for the timer; idling the looper then shows 00:01.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:01", text(activity, IdRes.timeText));

        // The second press stops the writer, adds its file at position 0 of gallery list 2, and
        // enables the controls again.
        activity.findViewById(IdRes.recordButton).performClick();
        assertFalse((Boolean) Fields.read(writer, "recording"));
        assertEquals(video, PhotoGallery.getInstance().getPath(0, 2));
        assertTrue(activity.findViewById(IdRes.thumbnailView).isEnabled());
        assertTrue(activity.findViewById(IdRes.dayModeButton).isEnabled());
    }

    @Test
    public void pausingWhileRecordingStopsTheRecordingAndKeepsTheVideo() {
        // The record button alone starts recording here, and the kept video is expected in gallery
        // list 2.
        CameraScreens.assertPausingStopsTheRecording(MainActivity.class, "videoFilter", IdRes.thumbnailView, 2,
                IdRes.recordButton);
    }

    @Test
    public void aVideoFileThatCannotBeCreatedGivesTheToastAndTheNextPressRecords() throws Exception {
        MainActivity activity = open();
        // blockFolder keeps the GPS folder's file from being created and returns a File whose
        // deletion lifts the block.
        File folder = CameraScreens.blockFolder(PhotoGallery.gpsFolder);
        // The failed start shows the toast text as written and leaves the thumbnail enabled.
        activity.findViewById(IdRes.recordButton).performClick();
        assertEquals("Can't crate file for record.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(IdRes.thumbnailView).isEnabled());
        folder.delete();
        // Once the block is deleted the very next press records, so the failure leaves no state
        // that needs a further press to clear.
        activity.findViewById(IdRes.recordButton).performClick();
        assertTrue((Boolean) Fields.read(Fields.read(activity, "videoFilter"), "recording"));
    }

    @Test
    public void aTapOnThePreviewFocusesThere() {
        MainActivity activity = open();
        // This screen keeps its camera inside the cameraHolder field, and that camera must receive
        // the tap's focus.
        CameraScreens.assertATapOnThePreviewFocuses(activity, "gpuImageView",
                (Camera) Fields.read(Fields.read(activity, "cameraHolder"), "camera"));
    }

    @Test
    public void thumbnailShowsTheNewestItemAndOpensTheViewerOnIt() throws Exception {
        Photos.write(PhotoGallery.gpsFolder, "1.jpg", 8, 8);
        // 2.jpg is written second and is the newest; the thumbnail must open it from gallery list
        // 2.
        File newest = Photos.write(PhotoGallery.gpsFolder, "2.jpg", 8, 8);
        CameraScreens.assertThumbnailOpensTheNewest(open(), IdRes.thumbnailView, newest, 2);
    }
}
