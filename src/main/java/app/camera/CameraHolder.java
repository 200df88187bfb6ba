/*
 * Owns one legacy Camera at a time, plus per-camera white balance and exposure choices persisted
 * through PrefsUtils. loadSettings fills the maps for camera ids 0 and 1 and restores the current
 * id. startCamera opens that id, applies focus and the stored white balance, and hands the camera
 * to the GPUImageView renderer with a rotation and mirror flag. releaseCamera and switchCamera
 * close the camera and move on. The maps are keyed by boxed camera id, and the setters write to
 * the current camera's entry.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class CameraHolder {
    private final HashMap exposureMap = new HashMap();
    private final HashMap whiteBalanceMap = new HashMap();
    /**
     * Fixed at construction; switchCamera wraps ids modulo this count.
     */
    public final int cameraCount;
    private int cameraId;
    private Camera camera;
    private Activity activity;
    private GPUImageView gpuImageHost;

    public CameraHolder(Activity activity) {
        this.activity = activity;
        this.cameraCount = Camera.getNumberOfCameras();
    }

    public void setContinuousPictureFocus() {
        try {
            Camera.Parameters parameters = this.camera.getParameters();

            // The focus mode is changed only when the device lists it; otherwise the current mode
            // stays.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            if (parameters.getMaxNumFocusAreas() > 0) {
                // Null clears any explicit focus areas so the driver chooses again; this is
                // attempted only when the device supports at least one area.
                parameters.setFocusAreas(null);
            }

            this.camera.setParameters(parameters);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void setContinuousVideoFocus() {
        try {
            Camera.Parameters parameters = this.camera.getParameters();

            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }

            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(null);
            }

            this.camera.setParameters(parameters);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public Camera getCamera() {
        return this.camera;
    }

    public int getDisplayOrientation(Activity activity, int cameraIndex) {
        int rotationDegrees = 0;

        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                rotationDegrees = 90;
                break;
            case Surface.ROTATION_180:
                rotationDegrees = 180;
                break;
            case Surface.ROTATION_270:
                rotationDegrees = 270;
        }

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        Camera.getCameraInfo(cameraIndex, cameraInfo);

        int facing = cameraInfo.facing;
        int orientation = cameraInfo.orientation;

        // The front camera adds screen rotation to sensor orientation; the back camera subtracts
        // it. Example: a back sensor at 90 with the display at ROTATION_90 gives (270 + 90) % 360
        // = 0, and a front sensor at 270 with the same display gives (270 + 90) % 360 = 0 as well.
        return facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (orientation + rotationDegrees) % 360
                : ((360 - rotationDegrees) + orientation) % 360;
    }

    public int getExposure() {
        return (Integer) this.exposureMap.get(this.cameraId);
    }

    /**
     * setGpuImageHost must have run before this, and normally loadSettings too. If open throws,
     * the method returns without touching the renderer, and camera keeps its previous value.
     */
    public void startCamera() {
        try {
            this.camera = Camera.open(this.cameraId);
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }

        Camera.Parameters params = this.camera.getParameters();

        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        // This runs after camera is assigned because supportsWhiteBalance reads this.camera. An
        // empty stored value, which is loadSettings' default, leaves the device's white balance
        // unchanged.
        if (this.supportsWhiteBalance() &&
                this.whiteBalanceMap.get(this.cameraId) != null &&
                !((String) this.whiteBalanceMap.get(this.cameraId)).isEmpty()) {
            params.setWhiteBalance((String) this.whiteBalanceMap.get(this.cameraId));
        }

        this.camera.setParameters(params);

        int rotation = getDisplayOrientation(activity, this.cameraId);
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        Camera.getCameraInfo(this.cameraId, cameraInfo);

        // A front-facing preview is flagged for mirroring in the GPUImage setup.
        boolean needsMirror = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;

        this.gpuImageHost.getGPUImage().setUpCamera(this.camera, rotation, needsMirror, false);
    }

    /**
     * Clearing the preview callback before release stops frames reaching it. Nulling camera makes
     * a second call a no-op and makes the supports checks return false.
     */
    public void releaseCamera() {
        if (this.camera != null) {
            this.camera.setPreviewCallback(null);
            this.camera.release();
            this.camera = null;
        }
    }

    /**
     * Only camera ids 0 and 1 get entries; white balance defaults to empty and exposure to 0.
     */
    public void loadSettings(Context context) {
        this.whiteBalanceMap.put(0, PrefsUtils.getString(context, "currentWhiteBalanceCam0", ""));
        this.whiteBalanceMap.put(1, PrefsUtils.getString(context, "currentWhiteBalanceCam1", ""));
        this.exposureMap.put(0, PrefsUtils.getInt(context, "currentExposureCam0", 0));
        this.exposureMap.put(1, PrefsUtils.getInt(context, "currentExposureCam1", 0));
        this.cameraId = PrefsUtils.getInt(context, "currentCameraId", 0);
    }

    /**
     * Writes the values back under the same keys that loadSettings reads.
     */
    public void saveSettings(Context context) {
        PrefsUtils.putString(context, "currentWhiteBalanceCam0", (String) this.whiteBalanceMap.get(0));
        PrefsUtils.putString(context, "currentWhiteBalanceCam1", (String) this.whiteBalanceMap.get(1));
        PrefsUtils.putInt(context, "currentExposureCam0", (Integer) this.exposureMap.get(0));
        PrefsUtils.putInt(context, "currentExposureCam1", (Integer) this.exposureMap.get(1));
        PrefsUtils.putInt(context, "currentCameraId", this.cameraId);
    }

    public void setExposure(int exposure) {
        this.exposureMap.put(this.cameraId, exposure);
    }

    /**
     * Recorded for the current camera id and applied the next time startCamera runs.
     */
    public void setWhiteBalance(String whiteBalance) {
        this.whiteBalanceMap.put(this.cameraId, whiteBalance);
    }

    public void setGpuImageHost(GPUImageView gpuImageHost) {
        this.gpuImageHost = gpuImageHost;
    }

    public boolean supportsExposure() {
        if (this.camera != null) {
            Camera.Parameters params = this.camera.getParameters();

            try {
                // Both bounds are 0 on devices without exposure compensation, so a 0 on either
                // side counts as no support here.
                return params.getMinExposureCompensation() != 0 &&
                        params.getMaxExposureCompensation() != 0;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return false;
    }

    public boolean supportsWhiteBalance() {
        if (this.camera != null) {
            Camera.Parameters params = this.camera.getParameters();
            List whiteBalanceModes = params.getSupportedWhiteBalance();

            if (whiteBalanceModes != null) {
                try {
                    return whiteBalanceModes.size() > 0;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * With one camera nothing happens; with two, ids go 0 to 1 to 0. The old camera is released
     * before the next one is opened.
     */
    public void switchCamera() {
        if (this.cameraCount > 1) {
            this.releaseCamera();

            this.cameraId = (this.cameraId + 1) % this.cameraCount;

            this.startCamera();
        }
    }
}
