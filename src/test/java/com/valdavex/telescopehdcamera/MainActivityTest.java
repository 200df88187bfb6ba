/*
 * Drives MainActivity under Robolectric, with GPUImageView replaced by a shadow that records saves
 * and listeners, and with CameraScreens opening the screen and reaching its camera. The tests
 * cover settings restored on open and saved on pause, and the five-filter preview chain with or
 * without a camera. They also cover roller zoom, capture and recording into the binoculars folder,
 * the overlay case, flash and camera switching, tap focus, white balance, the overlay groups with
 * their permission requests, the sun and moon icons, the clock, the location dialog and the
 * thumbnail. Private fields are read by name through Fields, so renaming them breaks these tests.
 */
package com.valdavex.telescopehdcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.CameraScreens.text;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.SeekBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.camera.OverlayController;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import testsupport.BusyCamera;
import testsupport.CameraScreens;
import testsupport.Fields;
import testsupport.Photos;
import testsupport.Sensors;
import testsupport.ShadowGPUImageView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGPUImageView.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class MainActivityTest {

    /**
     * The application context backs the preferences, content resolver, package manager and
     * location service used below.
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
        // Reads the camera held in the activity's cameraManager field; with the busy-camera
        // shadows this is null.
        return CameraScreens.camera(activity, "cameraManager");
    }

    private static float filterValue(MainActivity activity, String filter, String field) {
        // Makes two reflective reads: the filter held in a named activity field, then a float
        // field inside that filter.
        return (Float) Fields.read(Fields.read(activity, filter), field);
    }

    @Test
    public void openingBuildsThePreviewRestoresTheSettingsAndPausingSavesThemAndReleasesTheCamera() {
        // These preferences are written before the activity is built so that opening restores
        // them. Zoom 3 must show 3.0X, autofocus and target must be off, and stored white balance
        // 2 must select the daylight button and mode.
        PrefsUtils.putFloat(app, "currentZoom", 3f);
        PrefsUtils.putBoolean(app, "autoFocusEnabled", false);
        PrefsUtils.putBoolean(app, "showTarget", false);
        PrefsUtils.putInt(app, "currentWhiteBalance", 2);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        GPUImageView preview = (GPUImageView) Fields.read(activity, "cameraView");
        assertTrue(preview.getParent() == activity.findViewById(IdRes.camera_container));
        assertEquals(5, ((GPUImageFilterGroup) preview.getFilter()).getFilters().size());
        Camera camera = camera(activity);
        assertNotNull(camera);
        assertEquals("3.0X", text(activity, IdRes.zoom_label));
        assertFalse(activity.findViewById(IdRes.btn_auto_focus).isSelected());
        assertEquals(View.GONE, activity.findViewById(IdRes.target_group).getVisibility());
        assertTrue(activity.findViewById(IdRes.wb_daylight).isSelected());
        assertEquals(Camera.Parameters.WHITE_BALANCE_DAYLIGHT, camera.getParameters().getWhiteBalance());

        // Clicking target turns it back on, so pausing must write showTarget true along with zoom
        // 3, and must release the camera.
        activity.findViewById(IdRes.btn_target).performClick();
        controller.pause();
        assertTrue(PrefsUtils.getBoolean(app, "showTarget", false));
        assertEquals(3f, PrefsUtils.getFloat(app, "currentZoom", 0), 0);
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    @Config(shadows = {BusyCamera.ShadowBusyCamera.class, BusyCamera.ShadowGPUImage.class})
    public void withTheCameraBusyTheScreenStillBuildsItsPreviewChain() {
        // With these shadows no camera opens, yet the preview must still hold all five filters.
        MainActivity activity = open();
        assertNull(camera(activity));
        assertEquals(5, ((GPUImageFilterGroup) ((GPUImageView) Fields.read(activity, "cameraView")).getFilter())
                .getFilters().size());
    }

    @Test
    public void rollerZoomsTheCameraThenTheTransformAndResetRestores() {
        MainActivity activity = open();
        Camera.Parameters parameters = CameraScreens.phoneFeatures(camera(activity));
        View roller = activity.findViewById(IdRes.roller_view);
        // A 100-pixel drag moves the label from 1.0X to 2.0X and the camera zoom to step 1.
        CameraScreens.drag(roller, 0, 100);
        assertEquals("2.0X", text(activity, IdRes.zoom_label));
        assertEquals(1, parameters.getZoom());
        // A long drag ends at 45.0X while the camera zoom stops at step 4; the transform filter
        // then scales by 45 / 4 = 11.25.
        CameraScreens.drag(roller, 0, 600, 1200, 1800, 2400, 3000, 3600, 4200, 4800, 5400);
        assertEquals("45.0X", text(activity, IdRes.zoom_label));
        assertEquals(4, parameters.getZoom());
        GPUImageTransformFilter transform = (GPUImageTransformFilter) Fields.read(activity, "transformFilter");
        assertEquals(45f / 4f, transform.getTransform3D()[0], 1e-4);

        SeekBar brightness = activity.findViewById(IdRes.brightness_seek_bar);
        // The bar with ID contrast_seek_bar drives the saturation field of contrastFilter; the
        // local name follows that field.
        SeekBar saturation = activity.findViewById(IdRes.contrast_seek_bar);
        brightness.setProgress(100);
        saturation.setProgress(100);
        // Full bars give exposure 3 and saturation 2.
        assertEquals(3f, filterValue(activity, "brightnessFilter", "exposure"), 1e-6);
        assertEquals(2f, filterValue(activity, "contrastFilter", "saturation"), 1e-6);

        // Reset brings the zoom back to 1.0X and camera step 0, and sets the bars to 40 and 50.
        activity.findViewById(IdRes.btn_reset).performClick();
        assertEquals("1.0X", text(activity, IdRes.zoom_label));
        assertEquals(40, brightness.getProgress());
        assertEquals(50, saturation.getProgress());
        assertEquals(0, parameters.getZoom());
    }

    @Test
    public void captureFocusesSavesTheFrameToTheBinocularsFolderAndCallsTheAdHelper() {
        MainActivity activity = open();
        Camera.Parameters parameters = CameraScreens.phoneFeatures(camera(activity));
        activity.findViewById(IdRes.btn_capture).performClick();
        // Capture switches to continuous-picture focus, then saves through the shadow into the
        // binoculars folder under a .jpg name.
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, parameters.getFocusMode());
        assertEquals(PhotoGallery.binocularsFolder, ShadowGPUImageView.lastSavedBy(Fields.read(activity, "cameraView"))[0]);
        assertTrue(ShadowGPUImageView.lastSavedBy(Fields.read(activity, "cameraView"))[1].endsWith(".jpg"));
        // After 600 ms of queued main-thread work, exactly one entry must be logged under that
        // tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, ShadowLog.getLogsForTag("Pasa_N_Ac").size());
    }

    @Test
    public void whenThePhotoWithTheOverlayCannotBeWrittenTheCapturedOneStays() throws Exception {
        MainActivity activity = open();
        CameraScreens.phoneFeatures(camera(activity));
        activity.findViewById(IdRes.btn_capture).performClick();
        Object preview = Fields.read(activity, "cameraView");
        // the device writes the frame and the media store indexes it
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, ShadowGPUImageView.lastSavedBy(preview)[1]);
        image.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/frames/");
        Uri row = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        File frame;
        try (Cursor data = app.getContentResolver().query(row, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            data.moveToFirst();
            frame = Photos.write("frames", new File(data.getString(0)).getName(), 8, 8);
        }
        // With the binoculars folder blocked, writing the photo with the overlay fails.
        CameraScreens.blockFolder(PhotoGallery.binocularsFolder);
        // Firing the saved-picture listener by hand starts the overlay work, which finishes on
        // another thread. The loop polls up to 50 times at 100 ms each, 5 s in all, idling the
        // looper on each pass until the overlay shows.
        ShadowGPUImageView.lastListenerOf(preview).onPictureSaved(row);
        View overlay = activity.findViewById(IdRes.overlay_layout);
        for (int i = 0; i < 50 && overlay.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Two seconds later the overlay must be hidden again and the captured frame must still be
        // on disk.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(frame.exists());
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void recordRunsTheWriterAndTimerAndStopAddsTheVideo() throws Exception {
        MainActivity activity = open();
        Camera.Parameters parameters = CameraScreens.phoneFeatures(camera(activity));
        // Record switches to continuous-video focus and starts the movie writer on an .mp4 path in
        // the binoculars folder. The thumbnail and the camera switch are disabled while it runs.
        activity.findViewById(IdRes.btn_record).performClick();
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, parameters.getFocusMode());
        GPUImageMovieWriter writer = (GPUImageMovieWriter) Fields.read(activity, "videoRecorder");
        String video = (String) Fields.read(writer, "outputPath");
        assertTrue((Boolean) Fields.read(writer, "recording"));
        assertTrue(video.contains("/" + PhotoGallery.binocularsFolder + "/") && video.endsWith(".mp4"));
        assertFalse(activity.findViewById(IdRes.thumbnail).isEnabled());
        assertFalse(activity.findViewById(IdRes.btn_switch_camera).isEnabled());
        // The timer needs real time to pass: after 1.3 s and an idle of the looper it must read
        // one second.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:00:01", text(activity, IdRes.record_timer_text));

        // The second click stops the writer, makes the video what getPath(0, 1) returns,
        // re-enables both controls and zeroes the timer.
        activity.findViewById(IdRes.btn_record).performClick();
        assertFalse((Boolean) Fields.read(writer, "recording"));
        assertEquals(video, PhotoGallery.getInstance().getPath(0, 1));
        assertTrue(activity.findViewById(IdRes.thumbnail).isEnabled());
        assertTrue(activity.findViewById(IdRes.btn_switch_camera).isEnabled());
        assertEquals("00:00:00", text(activity, IdRes.record_timer_text));
    }

    @Test
    public void flashTogglesTheTorchOrSaysThereIsNoneAndSwitchOpensTheOtherCamera() {
        MainActivity activity = open();
        // No flash feature is declared yet, so the button only raises the toast.
        activity.findViewById(IdRes.btn_flash).performClick();
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());

        // A new screen is opened after declaring the feature. Clicks then switch the back camera
        // between torch and off and select the button.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        activity = open();
        Camera back = camera(activity);
        activity.findViewById(IdRes.btn_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, back.getParameters().getFlashMode());
        assertTrue(activity.findViewById(IdRes.btn_flash).isSelected());
        activity.findViewById(IdRes.btn_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, back.getParameters().getFlashMode());

        // Switching must open camera 1 and release the back camera.
        activity.findViewById(IdRes.btn_switch_camera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(back).isReleased());
    }

    @Test
    public void withAutoFocusOffATapSetsAFocusAreaAndShowsTheIndicator() {
        MainActivity activity = open();
        // Autofocus starts on, so this click turns it off.
        activity.findViewById(IdRes.btn_auto_focus).performClick();
        assertFalse(activity.findViewById(IdRes.btn_auto_focus).isSelected());
        GPUImageView preview = (GPUImageView) Fields.read(activity, "cameraView");
        // The touch at (100, 100) has a contact of 40 by 20, and the resulting focus area must be
        // wider than it is tall.
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = 100;
        coords.y = 100;
        coords.touchMajor = 40;
        coords.touchMinor = 20;
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        // The MotionEvent.obtain arguments after the coords are meta state, button state, x and y
        // precision of 1, device id, edge flags, source and flags.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1,
                new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords},
                0, 0, 1, 1, 0, 0, 0, 0));
        Camera.Area area = camera(activity).getParameters().getFocusAreas().get(0);
        assertTrue(area.rect.height() > 0 && area.rect.width() > area.rect.height());
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.focus_indicator).getVisibility());
    }

    @Test
    public void eachWhiteBalanceButtonSetsTheCamerasWhiteBalance() {
        MainActivity activity = open();
        Camera camera = camera(activity);
        // Buttons and mode strings line up by index; each click must set its mode and select its
        // button.
        int[] buttons = {IdRes.wb_auto, IdRes.wb_daylight, IdRes.wb_fluorescent, IdRes.wb_incandescent, IdRes.wb_cloudy};
        String[] modes = {"auto", "daylight", "fluorescent", "incandescent", "cloudy-daylight"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(modes[i], camera.getParameters().getWhiteBalance());
            assertTrue(activity.findViewById(buttons[i]).isSelected());
        }
        // Toggling target and grid twice each must leave the white balance as the last button set
        // it.
        for (int i = 0; i < 2; i++) {
            activity.findViewById(IdRes.btn_target).performClick();
            activity.findViewById(IdRes.btn_grid).performClick();
        }
        assertEquals("cloudy-daylight", camera.getParameters().getWhiteBalance());
    }

    @Test
    public void overlayButtonsShowAndHideTheirGroupsAndSunMoonAndGridAskForLocationFirst() {
        MainActivity activity = open();
        // Compass and target start shown, so one click hides each. Sun_moon shows on its own
        // click, while grid stays hidden until its own click.
        activity.findViewById(IdRes.btn_compass).performClick();
        assertEquals(View.GONE, activity.findViewById(IdRes.compass_group).getVisibility());
        activity.findViewById(IdRes.btn_target).performClick();
        assertEquals(View.GONE, activity.findViewById(IdRes.target_group).getVisibility());
        activity.findViewById(IdRes.btn_sun_moon).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.sun_moon_group).getVisibility());
        assertEquals(View.GONE, activity.findViewById(IdRes.grid_group).getVisibility());
        activity.findViewById(IdRes.btn_grid).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.grid_group).getVisibility());

        // Once fine location is denied, the grid click requests it with code 103 and leaves the
        // group shown; sun_moon then requests it with code 102.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.findViewById(IdRes.btn_grid).performClick();
        assertEquals(103, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.grid_group).getVisibility());
        activity.findViewById(IdRes.btn_sun_moon).performClick();
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withTheirPositionsKnownTheSunAndMoonIconsTurnOnFromWhereTheyStand() {
        Sensors.install();
        MainActivity activity = open();
        Location paris = new Location("gps");
        paris.setLatitude(48.85);
        paris.setLongitude(2.35);
        ((OverlayController) Fields.read(activity, "overlayController")).updateSunAndMoon(paris);
        // A position has already been fed to updateSunAndMoon. With the device flat and facing
        // east, each icon's rotation must already start at its end angle, within half a degree.
        Sensors.lieFlatFacingEast();
        for (int icon : new int[] {IdRes.sun_icon, IdRes.moon_icon}) {
            Animation turn = activity.findViewById(icon).getAnimation();
            assertEquals((Float) Fields.read(turn, "mToDegrees"), (Float) Fields.read(turn, "mFromDegrees"), 0.5f);
        }
    }

    @Test
    public void withoutPlayServicesTheLocationStatusSaysLocationOff() {
        MainActivity activity = open();
        // The status must show the location_off string and stay visible.
        assertEquals(activity.getString(R.string.location_off), text(activity, IdRes.location_status));
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.location_status).getVisibility());
    }

    @Test
    public void clockShowsTheDateAndGmtTime() {
        // The zone is set away from GMT so that a clock using local time would fail. Sampling
        // before and after opening lets the test pass even if the minute changes during setup.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        SimpleDateFormat gmt = new SimpleDateFormat("HH:mma", Locale.getDefault());
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        String before = " GMT " + gmt.format(new Date());
        MainActivity activity = open();
        String after = " GMT " + gmt.format(new Date());
        String shown = text(activity, IdRes.gmt_time_text);
        assertTrue(shown, shown.equals(before) || shown.equals(after));
        // The date line is month, day, two spaces and year in US format.
        assertEquals(new SimpleDateFormat("MMM dd  yyyy", Locale.US).format(new Date()), text(activity, IdRes.date_text));
    }

    @Test
    public void withGpsOffTheDialogsYesOpensTheLocationSettings() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, opening shows a dialog whose positive button must start the location
        // settings once the looper runs.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = open();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void thumbnailShowsTheNewestItemAndOpensTheViewerOnIt() throws Exception {
        Photos.write(PhotoGallery.binocularsFolder, "20240101_000000.jpg", 8, 8);
        File newest = Photos.write(PhotoGallery.binocularsFolder, "20250101_000000.jpg", 8, 8);
        // The file with the later timestamp name must be the thumbnail and open the viewer.
        CameraScreens.assertThumbnailOpensTheNewest(open(), IdRes.thumbnail, newest, 1);
    }
}
