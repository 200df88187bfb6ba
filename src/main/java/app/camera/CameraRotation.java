/*
 * Computes camera preview rotation from the screen rotation and a camera's sensor data. It
 * forwards counting, opening and facing queries to a CameraBackend, here a CameraBackendImpl.
 * CameraInfoHolder is the plain facing and orientation pair that the backend fills.
 */
package app.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

public class CameraRotation {
    public static class CameraInfoHolder {
        public int orientation;
        public int facing;
    }

    public interface CameraBackend {
        int getCameraCount();

        Camera open(int cameraId);

        boolean hasCamera(int facingType);

        void getCameraInfo(int cameraId, CameraInfoHolder infoHolder);
    }

    private final CameraBackend backend = new CameraBackendImpl();

    public int getPreviewRotation(Activity activity, int cameraId) {
        int screenRotation = 0;

        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                screenRotation = 90;
                break;
            case Surface.ROTATION_180:
                screenRotation = 180;
                break;
            case Surface.ROTATION_270:
                screenRotation = 270;
        }

        CameraInfoHolder cameraInfo = new CameraInfoHolder();

        fillCameraInfo(cameraId, cameraInfo);

        // Uses the same formula as CameraHolder.getDisplayOrientation. If the backend cannot read
        // the info, the holder stays at 0 and 0. Facing 0 equals CAMERA_FACING_BACK, so the back
        // branch yields (360 - screenRotation) % 360.
        return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (cameraInfo.orientation + screenRotation) % 360
                : ((360 - screenRotation) + cameraInfo.orientation) % 360;
    }

    public void fillCameraInfo(int cameraId, CameraInfoHolder infoHolder) {
        backend.getCameraInfo(cameraId, infoHolder);
    }

    public int getCameraCount() {
        return backend.getCameraCount();
    }

    public boolean hasBackCamera() {
        return backend.hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public boolean hasFrontCamera() {
        return backend.hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public Camera openCamera(int cameraId) {
        return backend.open(cameraId);
    }
}
