/*
 * Implements CameraRotation.CameraBackend directly over the static android.hardware.Camera API. It
 * counts and opens cameras, copies facing and orientation into a CameraInfoHolder, and tells
 * whether a camera with a given facing exists by scanning camera ids.
 */
package app.camera;

import android.hardware.Camera;

public class CameraBackendImpl implements CameraRotation.CameraBackend {
    /**
     * Scans ids 0 to count-1 and returns the first whose facing matches, or -1 when none matches
     * or the query throws.
     */
    private int findCameraId(int facing) {
        try {
            int totalCameras = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

            for (int cameraId = 0; cameraId < totalCameras; cameraId++) {
                Camera.getCameraInfo(cameraId, cameraInfo);

                if (cameraInfo.facing == facing) {
                    return cameraId;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return -1;
    }

    @Override
    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    @Override
    public boolean hasCamera(int facing) {
        return findCameraId(facing) != -1;
    }

    @Override
    public Camera open(int cameraId) {
        return Camera.open(cameraId);
    }

    @Override
    public void getCameraInfo(int cameraId, CameraRotation.CameraInfoHolder infoHolder) {
        // If the query throws, the holder keeps whatever values it already had.
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

            Camera.getCameraInfo(cameraId, cameraInfo);

            infoHolder.facing = cameraInfo.facing;
            infoHolder.orientation = cameraInfo.orientation;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
