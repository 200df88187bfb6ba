package testsupport;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valdavex.telescopehdcamera.PhotoViewActivitynew;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import app.camera.CameraHolder;
import app.camera.PhotoGallery;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/** What the camera screens' tests share: the permissions a user grants and a camera's features. */
public final class CameraScreens {
    private CameraScreens() {
    }

    /** A phone, every permission granted, and a clock past the screens' one-second double-tap guards. */
    public static void prepare() {
        Device.likeAPhone();
        grantAll();
        // Two seconds is past the one-second guards, so the first tap of a test counts.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
    }

    public static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Runs the work the screen posted while it was created and resumed.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The filters of the group the screen set on its preview, read from the screen's field for that view. */
    public static List<GPUImageFilter> chain(Activity activity, String previewField) {
        // Throws a ClassCastException when the preview's filter is not a group.
        return ((GPUImageFilterGroup) ((GPUImageView) Fields.read(activity, previewField)).getFilter()).getFilters();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The thumbnail shows the newest saved item of the list, and a tap opens the viewer on it. */
    public static void assertThumbnailOpensTheNewest(Activity activity, int thumbnailId, File newest, int list) {
        View thumbnail = activity.findViewById(thumbnailId);
        // Glide keeps its request under this tag; its model is the path the thumbnail was loaded
        // from.
        assertEquals("file:///" + newest.getPath(),
                Fields.read(thumbnail.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag), "model"));
        thumbnail.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivitynew.class.getName(), viewer.getComponent().getClassName());
        // Position 0 is the newest item; "isNight" carries the number of the list.
        assertEquals(0, viewer.getIntExtra("pos", -1));
        assertEquals(list, viewer.getIntExtra("isNight", -1));
        assertEquals("photoview", viewer.getStringExtra("activity"));
    }

    /**
     * Pressing the given buttons starts a recording; pausing the screen then stops it, adds the video to the screen's
     * list of saved items and gives the thumbnail back.
     */
    public static void assertPausingStopsTheRecording(Class<? extends Activity> screen, String writerField,
            int thumbnailId, int list, int... buttons) {
        // The controller is kept so that the screen can be paused later.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        Activity activity = controller.get();
        for (int button : buttons) {
            activity.findViewById(button).performClick();
        }
        GPUImageMovieWriter writer = (GPUImageMovieWriter) Fields.read(activity, writerField);
        String video = (String) Fields.read(writer, "outputPath");
        // The thumbnail is disabled while a recording runs.
        assertFalse(activity.findViewById(thumbnailId).isEnabled());
        controller.pause();
        assertFalse((Boolean) Fields.read(writer, "recording"));
        // The stopped video becomes item 0 of the list.
        assertEquals(video, PhotoGallery.getInstance().getPath(0, list));
        assertTrue(activity.findViewById(thumbnailId).isEnabled());
    }

    /** A drag across the preview leaves the focus alone; a short tap then asks the camera to focus. */
    public static void assertATapOnThePreviewFocuses(Activity activity, String previewField, Camera camera) {
        View preview = (View) Fields.read(activity, previewField);
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A move of 290 px counts as a drag, so no focus is asked for.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 300, 10, 0));
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // A move of 2 by 1 px within 50 ms counts as a tap.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 102, 101, 0));
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
    }

    /** Puts a dangling link where the Pictures folder of that name would be, so that the app cannot create it. */
    public static File blockFolder(String name) throws IOException {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        // Deleting clears an empty folder or a file; a folder with files stays, and the link below
        // then throws.
        folder.delete();
        // The link points into a path that does not exist, so the app's mkdirs fails.
        Files.createSymbolicLink(folder.toPath(), Paths.get("/nonexistent/folder"));
        return folder;
    }

    public static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static Camera camera(Activity activity, String holderField) {
        return ((CameraHolder) Fields.read(activity, holderField)).getCamera();
    }

    /** Gives an opened camera a phone's zoom (1x..4x), white balance, focus and exposure features. */
    public static Camera.Parameters phoneFeatures(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("zoom-supported", "true");
        // max-zoom is an index into zoom-ratios (0..4), and ratios are in hundredths: 100 is 1x,
        // 400 is 4x.
        parameters.set("max-zoom", "4");
        parameters.set("zoom-ratios", "100,150,200,300,400");
        parameters.set("zoom", "0");
        parameters.set("whitebalance-values", "auto,daylight,fluorescent,incandescent,cloudy-daylight");
        parameters.set("whitebalance", "auto");
        parameters.set("focus-mode-values", "auto,continuous-picture,continuous-video,macro");
        // 12 steps of 0.166667 give an exposure range of about ±2 EV.
        parameters.set("max-exposure-compensation", "12");
        parameters.set("min-exposure-compensation", "-12");
        parameters.set("exposure-compensation-step", "0.166667");
        // Set back on the camera, so that the screen's getParameters sees these features.
        camera.setParameters(parameters);
        return parameters;
    }

    /** Holds a hold-to-repeat button down for the given time, lets go, and lets the screen finish its last step. */
    public static void hold(View button, long millis) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Moves the looper's clock on, running each repeat the button posts while held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // Another 200 ms lets the step posted on release run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    public static void drag(View view, float... xs) {
        // Needs at least one x; no UP is sent, so the drag is left open.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xs[0], 10, 0));
        for (int i = 1; i < xs.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, xs[i], 10, 0));
        }
    }
}
