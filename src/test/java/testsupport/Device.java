package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The device's part, as a phone has it: OpenGL ES 2, a back and a front camera, and Pictures inside the external
 * storage root (Robolectric keeps them apart).
 */
public final class Device {
    private Device() {
    }

    public static void likeAPhone() {
        ActivityManager activityManager =
                (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = new ConfigurationInfo();
        // GLES version encoding: major in the upper 16 bits, so 0x20000 is 2.0.
        info.reqGlEsVersion = 0x20000;
        shadowOf(activityManager).setDeviceConfigurationInfo(info);
        // Id 0 is the back camera and id 1 the front one.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // The storage root becomes the parent of Pictures, so that Pictures lies inside it.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // the app's FileProvider was set up with the earlier storage root: set it up again on this one
        ((Map<?, ?>) Fields.readStatic(FileProvider.class, "sCache")).clear();
        // The provider is rebuilt from the manifest's entry for this authority, with its
        // meta-data.
        Robolectric.buildContentProvider(FileProvider.class).create(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider("com.valdavex.telescopehdcamera.provider", PackageManager.GET_META_DATA));
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
    }
}
