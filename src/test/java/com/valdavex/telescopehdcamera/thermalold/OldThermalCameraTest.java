/*
 * Exercises the thermalold screen, MainActivityOldWala, under Robolectric: its mode buttons and
 * menu, self-timer, photo and video capture, sliders, flash, camera switch and reset. Outcomes are
 * read from several places: the filter chain on gpuImageView, the camera inside the
 * cameraController field, the resource id of the mode icon, private fields such as timerSeconds
 * and videoRecorder, and the captures recorded by ShadowGPUImageView. Normal mode's three-filter
 * chain is the baseline that the other modes are compared against: exposure, then saturation, then
 * the movie writer. The slider and reset tests rely on exposure sitting at index 0 and saturation
 * at index 1.
 */
package com.valdavex.telescopehdcamera.thermalold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.CameraScreens.text;

import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;
import java.util.List;

import app.camera.ColorIntensityFilter;
import app.camera.PhotoGallery;
import app.camera.TintFilter;
import app.res.DrawableIds;
import app.res.IdRes;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import testsupport.BusyCamera;
import testsupport.CameraScreens;
import testsupport.Fields;
import testsupport.Photos;
import testsupport.ShadowGPUImageView;
import testsupport.Touches;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGPUImageView.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class OldThermalCameraTest {

    @Before
    public void setUp() {
        CameraScreens.prepare();
    }

    private static MainActivityOldWala open() {
        return CameraScreens.open(MainActivityOldWala.class);
    }

    private static List<GPUImageFilter> chain(MainActivityOldWala activity) {
        return CameraScreens.chain(activity, "gpuImageView");
    }

    private static GPUImageView preview(MainActivityOldWala activity) {
        return (GPUImageView) Fields.read(activity, "gpuImageView");
    }

    private static Camera camera(MainActivityOldWala activity) {
        // The camera sits inside the cameraController field and is null when the camera could not
        // be opened.
        return (Camera) Fields.read(Fields.read(activity, "cameraController"), "camera");
    }

    private static int icon(MainActivityOldWala activity) {
        // Returns the resource id the icon's drawable was created from, so it can be compared with
        // DrawableIds.
        return shadowOf(((ImageView) activity.findViewById(IdRes.modeIcon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void openingShowsTheNormalPipelineAndTheSlidersAndHidesZoomWithoutCameraZoom() {
        MainActivityOldWala activity = open();
        List<GPUImageFilter> filters = chain(activity);
        assertEquals(3, filters.size());
        assertTrue(filters.get(0) instanceof GPUImageExposureFilter && filters.get(1) instanceof GPUImageSaturationFilter);
        assertTrue(filters.get(2) instanceof GPUImageMovieWriter);
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.filterPanel).getVisibility());
        // The zoom controls are hidden because this camera reports no zoom support; the slider
        // test calls phoneFeatures before it uses the zoom bar.
        assertEquals(View.GONE, activity.findViewById(IdRes.zoomControls).getVisibility());
    }

    @Test
    @Config(shadows = {BusyCamera.ShadowBusyCamera.class, BusyCamera.ShadowGPUImage.class})
    public void withTheCameraBusyTheScreenOpensWithItsPipelineAndNoCamera() {
        MainActivityOldWala activity = open();
        // With the camera busy, the screen must still open, with no camera and its three-filter
        // normal pipeline.
        assertNull(camera(activity));
        assertEquals(3, chain(activity).size());
    }

    @Test
    public void modeButtonsAndTheMenuApplyTheirPipelinesAndResumeKeepsTheSelectedOne() {
        ActivityController<MainActivityOldWala> controller = Robolectric.buildActivity(MainActivityOldWala.class).setup();
        MainActivityOldWala activity = controller.get();
        // Filter mode puts a TintFilter first and moves the selection off the normal button; pause
        // and resume keep that pipeline.
        activity.findViewById(IdRes.filterModeButton).performClick();
        assertTrue(chain(activity).get(0) instanceof TintFilter);
        assertTrue(activity.findViewById(IdRes.filterModeButton).isSelected());
        assertFalse(activity.findViewById(IdRes.normalModeButton).isSelected());
        controller.pause().resume();
        assertTrue(chain(activity).get(0) instanceof TintFilter);

        // Menu mode one gives a four-filter chain led by ColorIntensityFilter with icon one. Mode
        // two gives five filters, with saturation 0 at index 1 and icon two. Mode three puts a
        // TintFilter first with the default icon.
        activity.findViewById(IdRes.modeButtonOne).performClick();
        assertTrue(chain(activity).get(0) instanceof ColorIntensityFilter);
        assertEquals(4, chain(activity).size());
        assertEquals(DrawableIds.modeIconOne, icon(activity));
        activity.findViewById(IdRes.modeButtonTwo).performClick();
        assertEquals(5, chain(activity).size());
        assertEquals(0f, (Float) Fields.read(chain(activity).get(1), "saturation"), 0);
        assertEquals(DrawableIds.modeIconTwo, icon(activity));
        activity.findViewById(IdRes.modeButtonThree).performClick();
        assertTrue(chain(activity).get(0) instanceof TintFilter);
        assertEquals(DrawableIds.modeIconDefault, icon(activity));

        // In normal mode, pressing menu modes one and then three ends with the exposure filter
        // first and the normal button still selected.
        activity.findViewById(IdRes.normalModeButton).performClick();
        activity.findViewById(IdRes.modeButtonOne).performClick();
        activity.findViewById(IdRes.modeButtonThree).performClick();
        assertTrue(chain(activity).get(0) instanceof GPUImageExposureFilter);
        assertTrue(activity.findViewById(IdRes.normalModeButton).isSelected());
        assertFalse(activity.findViewById(IdRes.filterModeButton).isSelected());
    }

    @Test
    public void theTimerCountsDownBeforeTheShotAndATapOrTheVolumeKeysShootAtOnce() throws Exception {
        MainActivityOldWala activity = open();
        ViewGroup options = activity.findViewById(IdRes.timerOptionsPanel);
        // The first timer option is selected by default, and the seventh sets timerSeconds to 30.
        assertTrue(options.getChildAt(0).isSelected());
        options.getChildAt(6).performClick();
        assertEquals(30, Fields.read(activity, "timerSeconds"));
        // Picking the second option selects it and clears the seventh.
        options.getChildAt(1).performClick();
        assertTrue(options.getChildAt(1).isSelected());
        assertFalse(options.getChildAt(6).isSelected());

        // With the second option, the shutter starts a 3-second countdown shown as 00:03 and saves
        // nothing yet.
        activity.findViewById(IdRes.photoButton).performClick();
        assertEquals("00:03", text(activity, IdRes.countdownText));
        assertEquals(0, ShadowGPUImageView.countSavedBy(preview(activity)));
        // After 4.3 s of real time and a looper idle, the single delayed save lands in the GPS
        // folder.
        Thread.sleep(4300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowGPUImageView.countSavedBy(preview(activity)));
        assertEquals(PhotoGallery.gpsFolder, ShadowGPUImageView.lastSavedBy(preview(activity))[0]);

        // The first press starts a new countdown and the second shoots at once, so there are two
        // saves and the countdown text is gone.
        activity.findViewById(IdRes.photoButton).performClick();
        activity.findViewById(IdRes.photoButton).performClick();
        assertEquals(2, ShadowGPUImageView.countSavedBy(preview(activity)));
        assertEquals(View.GONE, activity.findViewById(IdRes.countdownText).getVisibility());
        // Volume up also shoots at once, with no countdown, which brings the total to three.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(3, ShadowGPUImageView.countSavedBy(preview(activity)));
    }

    @Test
    public void pausingWhileRecordingStopsTheRecordingAndKeepsTheVideo() {
        // On this screen videoToggle enters video mode before stopButton starts recording; the
        // video is expected in gallery list 2, behind galleryThumb.
        CameraScreens.assertPausingStopsTheRecording(MainActivityOldWala.class, "videoRecorder", IdRes.galleryThumb, 2,
                IdRes.videoToggle, IdRes.stopButton);
    }

    @Test
    public void whileRecordingTheMenuModesCannotReplaceTheRecorder() {
        MainActivityOldWala activity = open();
        // After the toggle into video mode, stopButton starts the recording.
        activity.findViewById(IdRes.videoToggle).performClick();
        activity.findViewById(IdRes.stopButton).performClick();
        Object writer = Fields.read(activity, "videoRecorder");
        activity.findViewById(IdRes.menuButton).performClick();
        // Idling lets the opened menu finish appearing before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        // The mode button is tapped through touch events rather than performClick; the recorder
        // must remain the same instance and keep recording.
        Touches.tap(activity.findViewById(IdRes.modeButtonOne));
        assertSame(writer, Fields.read(activity, "videoRecorder"));
        assertTrue((Boolean) Fields.read(writer, "recording"));
    }

    @Test
    public void aTapOnThePreviewFocusesThere() {
        MainActivityOldWala activity = open();
        CameraScreens.assertATapOnThePreviewFocuses(activity, "gpuImageView", camera(activity));
    }

    @Test
    public void theVideoToggleSwapsToRecordAndRecordingAddsTheVideoToTheGpsList() throws Exception {
        MainActivityOldWala activity = open();
        // The toggle shows stopButton and hides photoButton; pressing stopButton then starts an
        // .mp4 in the GPS folder and disables galleryThumb and filterModeButton.
        activity.findViewById(IdRes.videoToggle).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.stopButton).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(IdRes.photoButton).getVisibility());
        activity.findViewById(IdRes.stopButton).performClick();
        GPUImageMovieWriter writer = (GPUImageMovieWriter) Fields.read(activity, "videoRecorder");
        String video = (String) Fields.read(writer, "outputPath");
        assertTrue(video.contains("/" + PhotoGallery.gpsFolder + "/") && video.endsWith(".mp4"));
        assertFalse(activity.findViewById(IdRes.galleryThumb).isEnabled());
        assertFalse(activity.findViewById(IdRes.filterModeButton).isEnabled());
        // Real time plus a looper idle shows 00:01, and the second press stops the recording and
        // adds the file at position 0 of gallery list 2.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:01", text(activity, IdRes.recordTimeText));
        activity.findViewById(IdRes.stopButton).performClick();
        assertEquals(video, PhotoGallery.getInstance().getPath(0, 2));
        assertTrue(activity.findViewById(IdRes.galleryThumb).isEnabled());
    }

    @Test
    public void slidersDriveExposureSaturationAndTheCameraZoom() {
        MainActivityOldWala activity = open();
        SeekBar saturation = activity.findViewById(IdRes.saturationSeekBar);
        // One step above the starting progress gives saturation 1.02, and progress 100 gives 2;
        // these values fit 0.02 per step from a start of 50.
        saturation.setProgress(saturation.getProgress() + 1);
        assertEquals(1.02f, (Float) Fields.read(chain(activity).get(1), "saturation"), 1e-6);
        ((SeekBar) activity.findViewById(IdRes.exposureSeekBar)).setProgress(100);
        saturation.setProgress(100);
        // Exposure is 5 at progress 100 and 0 at progress 0 after a reset, which fits 0.05 per
        // step.
        assertEquals(5f, (Float) Fields.read(chain(activity).get(0), "exposure"), 1e-6);
        assertEquals(2f, (Float) Fields.read(chain(activity).get(1), "saturation"), 1e-6);
        // The zoom bar is used only after phoneFeatures; progress 3 then sets zoom index 3 and
        // shows x 3.0.
        Camera.Parameters parameters = CameraScreens.phoneFeatures(camera(activity));
        ((SeekBar) activity.findViewById(IdRes.zoomSeekBar)).setProgress(3);
        assertEquals(3, parameters.getZoom());
        assertEquals("x 3.0", text(activity, IdRes.zoomText));
    }

    @Test
    public void flashCameraSwitchAndReset() {
        MainActivityOldWala activity = open();
        // Without a flash feature the button only shows the toast, and the switch opens the camera
        // with id 1.
        activity.findViewById(IdRes.flashButton).performClick();
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());
        activity.findViewById(IdRes.switchCameraButton).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        ((SeekBar) activity.findViewById(IdRes.exposureSeekBar)).setProgress(60);
        // Exposure is first moved to 60; reset then puts the bar back to 0 and replaces the first
        // filter with a new instance whose exposure is 0.
        GPUImageFilter before = chain(activity).get(0);
        activity.findViewById(IdRes.resetButton).performClick();
        assertEquals(0, ((SeekBar) activity.findViewById(IdRes.exposureSeekBar)).getProgress());
        assertNotSame(before, chain(activity).get(0));
        assertEquals(0f, (Float) Fields.read(chain(activity).get(0), "exposure"), 0);
    }

    @Test
    public void theGalleryThumbnailShowsTheNewestGpsItemAndOpensTheViewerOnIt() throws Exception {
        Photos.write(PhotoGallery.gpsFolder, "1.jpg", 8, 8);
        // 2.jpg is written second, so it is the newest GPS item that galleryThumb must show and
        // open from gallery list 2.
        File newest = Photos.write(PhotoGallery.gpsFolder, "2.jpg", 8, 8);
        CameraScreens.assertThumbnailOpensTheNewest(open(), IdRes.galleryThumb, newest, 2);
    }
}
