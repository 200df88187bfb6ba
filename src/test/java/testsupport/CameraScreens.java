package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

import app.camera.CameraHolder;

import org.robolectric.RuntimeEnvironment;

/** What the camera screens' tests share: the permissions a user grants and a camera's features. */
public final class CameraScreens {
    private CameraScreens() {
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
        parameters.set("max-zoom", "4");
        parameters.set("zoom-ratios", "100,150,200,300,400");
        parameters.set("zoom", "0");
        parameters.set("whitebalance-values", "auto,daylight,fluorescent,incandescent,cloudy-daylight");
        parameters.set("whitebalance", "auto");
        parameters.set("focus-mode-values", "auto,continuous-picture,continuous-video,macro");
        parameters.set("max-exposure-compensation", "12");
        parameters.set("min-exposure-compensation", "-12");
        parameters.set("exposure-compensation-step", "0.166667");
        camera.setParameters(parameters);
        return parameters;
    }

    public static void drag(View view, float... xs) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xs[0], 10, 0));
        for (int i = 1; i < xs.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, xs[i], 10, 0));
        }
    }
}
