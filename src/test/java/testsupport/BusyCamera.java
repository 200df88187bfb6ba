package testsupport;

import android.hardware.Camera;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** A camera that another app holds, as a phone has it: opening it fails. */
public final class BusyCamera {
    private BusyCamera() {
    }

    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            // Every camera id fails, with the text the platform gives when it cannot connect.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** Does at once what GPUImage's renderer does on its GL thread with the camera it is handed: starts its preview. */
    @Implements(GPUImage.class)
    public static class ShadowGPUImage {
        @Implementation
        protected void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
            // No GL thread runs here, so the preview is already started when the call returns and
            // tests can read it at once.
            camera.startPreview();
        }
    }
}
