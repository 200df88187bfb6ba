/*
 * Runs a full-screen camera screen that shows the live preview through a GPUImage filter chain
 * with zoom, exposure, saturation and an optional colour tint, and saves photos or video from that
 * filtered output. Zoom is split: the camera's hardware zoom steps are used first, and a scale
 * matrix in the transform filter supplies the rest. The accelerometer and a 500 ms timer work
 * together for focus: movement marks focus as pending, and the timer starts autofocus once the
 * device has been still for more than a second. Settings are read from PrefsUtils in onCreate and
 * written back in onPause. The camera, the preview view and the filters are rebuilt in every
 * onResume.
 */
package com.valdavex.telescopehdcamera.bigtelescope;

import android.animation.Animator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore.Images;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.valdavex.telescopehdcamera.PhotoViewActivitynew;
import com.valdavex.telescopehdcamera.adhelper.Pasa_N_Ac;
import com.valdavex.telescopehdcamera.widgets.Mobiapps_My_ProgressBar;
import com.valdavex.telescopehdcamera.widgets.VerticalSeekBar;

import app.res.AnimIds;
import app.res.DimenIds;
import app.res.DrawableIds;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

import app.camera.CameraHolder;
import app.camera.PhotoGallery;
import app.camera.TintFilter;
import app.camera.PrefsUtils;
import app.camera.DensityUtils;
import app.camera.TypefaceCache;

/**
 * Serves as the click listener for every plain button on the screen, and as the accelerometer
 * listener that drives automatic focus.
 */
public class M_Ac extends AppCompatActivity implements OnSeekBarChangeListener, OnClickListener,
        SensorEventListener {

    /**
     * Views are looked up in onCreate. eclipseView is resized and faded by updateEclipseSize, and
     * flashOverlay is the layer that refreshThumbnail fades in after each saved picture or video.
     */
    private View permissionPanel,
            compassPanel,
            eclipsePanel,
            eclipseView,
            eclipseLabel,
            flashOverlay,
            focusRing,
            effectButton;
    private TextView infoText,
            statusText,
            zoomText,
            digitalStatus,
            digitalClock,
            timerText,
            statusLabel;
    /**
     * Created again in each onResume by setupPreview and removed from its container in onPause, so
     * this reference only points at the live preview between those two calls.
     */
    private GPUImageView cameraPreview;
    private RelativeLayout previewContainer;
    private ImageView flashButton,
            switchCameraButton,
            photoModeIcon,
            videoIcon,
            thumbnailView,
            focusIndicator,
            recordIndicator;
    private Button compassButton,
            eclipseButton;
    private ToggleButton autoFocusToggle,
            photoModeToggle,
            videoModeToggle;
    private VerticalSeekBar exposureSeekBar,
            saturationSeekBar;
    /**
     * Built in onCreate, enabled in onResume when the device can detect orientation, and disabled
     * in onPause.
     */
    private OrientationEventListener orientationListener;
    /**
     * The recording clock's current task. It runs on recordTimer and is replaced by
     * startRecordTimer and cleared by stopRecordTimer.
     */
    private TimerTask recordTask;
    private Timer recordTimer;
    private SensorManager sensorManager;
    /**
     * Owns the android.hardware.Camera. getCamera reads the camera through this holder, and the
     * holder also saves and loads its own settings next to this activity's preferences.
     */
    private CameraHolder cameraController;


    /**
     * These filters are replaced each time applyEffect rebuilds the chain, and they are first set
     * when onResume calls applyEffect. setZoom, setExposure and setSaturation go through these
     * fields, so they act on the newest chain.
     */
    private GPUImageTransformFilter transformFilter;
    private GPUImageExposureFilter exposureFilter;
    private GPUImageSaturationFilter saturationFilter;
    /**
     * Last filter in every chain that applyEffect builds, so it records frames after transform,
     * exposure, saturation and any tint have been applied.
     */
    private GPUImageMovieWriter videoRecorder;
    private Sensor accelerometer;
    /**
     * Non-null only between startFocusTimer and stopFocusTimer. The null check in startFocusTimer
     * depends on this.
     */
    private Timer focusTimer;
    private Mobiapps_My_ProgressBar progressBar;

    /**
     * focusPending is set by startFocusWait and cleared only when triggerAutoFocus starts a focus
     * in auto or macro mode. switchingCamera blocks a second camera switch until the current one
     * has finished.
     */
    private boolean eclipseEnabled,
            compassEnabled,
            autoFocusEnabled,
            flashOn,
            hasFlash,
            recording,
            sensorReady,
            videoMode,
            switchingCamera,
            focusPending;
    private File outputFile;
    /**
     * zoom is the user's zoom factor, clamped to 1..45 by setZoom. scale is the part of that zoom
     * the shader applies on top of the hardware zoom, and updateZoom recomputes it.
     */
    private float scale = 1.0f,
            zoom = 1.0f,
            exposure,
            saturation;
    private int orientation;
    /**
     * elapsedSeconds counts recording seconds on the timer thread and is reset by stopRecordTimer.
     * lastFocusTime holds the wall-clock milliseconds of the most recent startFocusWait.
     */
    private long elapsedSeconds = 0,
            tapTime,
            lastFocusTime;
    /**
     * Step used by adjustByButton for every adjust button. Each press resets it to 0.01, and each
     * repeat adds 0.1, so holding a button makes the change grow faster.
     */
    private float zoomStep = 0.1f;
    /**
     * eclipseSize is a percentage of the screen width, kept within 0..100, and eclipseOpacity is a
     * view alpha, kept within 0..1. adjustByButton enforces both ranges.
     */
    private float eclipseSize = 50.0f,
            eclipseOpacity = 1.0f;
    /**
     * Main-thread handler that posts hideFocusRunnable and removes it again.
     */
    private Handler uiHandler = new Handler();

    /**
     * Hides the focus indicator. It is posted 1 s after a focus result, and focusAt cancels it so
     * that an older timeout cannot hide the indicator for a newer tap.
     */
    private Runnable hideFocusRunnable = new Runnable() {
        @Override
        public void run() {
            focusIndicator.setVisibility(View.GONE);
        }
    };
    /**
     * Manual tap-to-focus, active only while automatic focus is off. The focus rectangle is
     * centred on the touch in view coordinates and sized by the touch ellipse axes. The raw screen
     * point is used to place the indicator. Returning false leaves the touch free for other
     * handling.
     */
    private OnTouchListener tapFocusListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && !autoFocusEnabled) {
                float x = event.getRawX(), y = event.getRawY();
                float tx = event.getX(), ty = event.getY();
                float focusRadiusX = event.getTouchMajor() / 2.0f;
                float focusRadiusY = event.getTouchMinor() / 2.0f;
                Rect focusRect = new Rect(
                        (int) (tx - focusRadiusX), (int) (ty - focusRadiusY),
                        (int) (tx + focusRadiusX), (int) (ty + focusRadiusY));
                focusAt(focusRect, new Point((int) x, (int) y));
            }
            return false;
        }
    };
    /**
     * Runs repeatRunnable on the main thread while an adjust button is held.
     */
    private final Handler repeatHandler = new Handler();
    private boolean repeating = false;
    private ImageView[] modeIcons = new ImageView[4];
    private float lastX, lastY, lastZ;
    private int[] unselectedModeIcons = new int[4],
            selectedModeIcons = new int[4];
    private int screenWidth = 0,
            screenHeight;
    private int effectIndex;
    /**
     * Shared by the six zoom, eclipse-size and opacity buttons. A press applies one change with
     * step 0.01 and starts repeating. Release or cancel clears repeating, and repeatRunnable then
     * stops at its next check without posting itself again.
     */
    View.OnTouchListener repeatTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // UP: stop repeating
                    repeating = false;
                    break;

                case MotionEvent.ACTION_DOWN:
                    // DOWN: start repeating and set initial speed
                    repeating = true;
                    zoomStep = 0.01f;
                    adjustByButton(v);
                    repeatHandler.post(repeatRunnable);
                    break;
            }
            return false;
        }
    };
    /**
     * The first run is posted at once, so the second change follows almost immediately. Later runs
     * come every 100 ms, each adding 0.1 to the step first. After about 200 ms the applied steps
     * are 0.01, 0.11, 0.21 and 0.31, a total change of 0.64.
     */
    private final Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (repeating) {
                // Repeat adjust using the last button pressed
                // Runnable action at 10 Hz frequency (100 ms)
                zoomStep += 0.1;
                adjustByButton(lastPressedView);
                repeatHandler.postDelayed(this, 100);
            }
        }
    };
    /**
     * Stored so that repeatRunnable, which has no view of its own, keeps adjusting the button that
     * started the repeat.
     */
    private View lastPressedView;

    /**
     * Builds the chain in this order: transform, exposure, saturation, a TintFilter and the movie
     * writer. The new filters start at neutral values, so the stored zoom, exposure and saturation
     * are then applied to them again.
     */
    private void applyGreenEffect() {
        List filters = new LinkedList<>();
        filters.add(transformFilter = new GPUImageTransformFilter());
        filters.add(exposureFilter = new GPUImageExposureFilter(0));
        filters.add(saturationFilter = new GPUImageSaturationFilter(1));
        filters.add(new TintFilter(1f, new float[]{101 / 255f, 1, 0, 1}));
        filters.add(videoRecorder = new GPUImageMovieWriter());
        cameraPreview.setFilter(new GPUImageFilterGroup(filters));
        setZoom(zoom);
        setExposure(exposure);
        setSaturation(saturation);
    }

    /**
     * Same chain as applyGreenEffect, with a different colour array passed to TintFilter.
     */
    private void applyRedEffect() {
        List filters = new LinkedList<>();
        filters.add(transformFilter = new GPUImageTransformFilter());
        filters.add(exposureFilter = new GPUImageExposureFilter(0));
        filters.add(saturationFilter = new GPUImageSaturationFilter(1));
        filters.add(new TintFilter(1f, new float[]{1, 0, 0, 1}));
        filters.add(videoRecorder = new GPUImageMovieWriter());
        cameraPreview.setFilter(new GPUImageFilterGroup(filters));
        setZoom(zoom);
        setExposure(exposure);
        setSaturation(saturation);
    }

    /**
     * Chain without a TintFilter. Only zoom, exposure and saturation change the image before the
     * writer.
     */
    private void applyNormalEffect() {
        List filters = new LinkedList<>();
        filters.add(transformFilter = new GPUImageTransformFilter());
        filters.add(exposureFilter = new GPUImageExposureFilter(0));
        filters.add(saturationFilter = new GPUImageSaturationFilter(1));
        filters.add(videoRecorder = new GPUImageMovieWriter());
        cameraPreview.setFilter(new GPUImageFilterGroup(filters));
        setZoom(zoom);
        setExposure(exposure);
        setSaturation(saturation);
    }

    /**
     * Same chain as applyGreenEffect, with another colour array passed to TintFilter.
     */
    private void applyYellowEffect() {
        List filters = new LinkedList<>();
        filters.add(transformFilter = new GPUImageTransformFilter());
        filters.add(exposureFilter = new GPUImageExposureFilter(0));
        filters.add(saturationFilter = new GPUImageSaturationFilter(1));
        filters.add(new TintFilter(1f, new float[]{255 / 255f, 210 / 255f, 0 / 255f, 1}));
        filters.add(videoRecorder = new GPUImageMovieWriter());
        cameraPreview.setFilter(new GPUImageFilterGroup(filters));
        setZoom(zoom);
        setExposure(exposure);
        setSaturation(saturation);
    }

    /**
     * Marks focus as pending and restarts the one-second quiet period. The focus timer starts
     * autofocus only after more than 1000 ms pass with no further call. The ring and progress bar
     * stay visible until triggerAutoFocus or stopFocusTimer hides them.
     */
    private void startFocusWait() {
        focusPending = true;
        focusRing.setVisibility(View.VISIBLE);
        progressBar.start();
        lastFocusTime = new Date().getTime();
    }

    /**
     * These keys must match the reads in onCreate, or saved values come back as defaults.
     */
    private void savePreferences() {
        PrefsUtils.putFloat(this, "currentZoom", zoom);
        PrefsUtils.putFloat(this, "currentScale", scale);
        PrefsUtils.putBoolean(this, "autoFocusEnabled", autoFocusEnabled);
        PrefsUtils.putBoolean(this, "compassEnabled", compassEnabled);
        PrefsUtils.putBoolean(this, "eclipseEnabled", eclipseEnabled);
        PrefsUtils.putBoolean(this, "videoMode", videoMode);
        PrefsUtils.putInt(this, "currentEffect", effectIndex);
        PrefsUtils.putFloat(this, "currentExp", exposure);
        PrefsUtils.putFloat(this, "currentSat", saturation);
        PrefsUtils.putFloat(this, "eclipseSize", eclipseSize);
        PrefsUtils.putFloat(this, "eclipseOpacity", eclipseOpacity);
        cameraController.saveSettings(this);
    }

    /**
     * Does nothing if already recording or if no camera is open. Video is written at the full
     * display size that setupLayout measured. The thumbnail and camera-switch buttons are disabled
     * until stopRecording turns them back on.
     */
    private void startRecording() {
        if (!recording && getCamera() != null) {
            outputFile = createOutputFile(2, 0);
            if (outputFile == null) {
                Toast.makeText(this, "Unable to start recording. Could not create a file.", Toast.LENGTH_LONG).show();
                return;
            }
            recording = true;
            videoRecorder.startRecording(outputFile.getAbsolutePath(), screenWidth, screenHeight);
            thumbnailView.setEnabled(false);
            switchCameraButton.setEnabled(false);
            startRecordTimer();
        }
    }

    /**
     * Creates the timer only when none exists. stopFocusTimer sets the field back to null, so the
     * next onResume starts a fresh one. The TimerTask runs on a background thread, so every 500 ms
     * the check and the autofocus call are moved onto the UI thread.
     */
    private void startFocusTimer() {
        if (focusTimer == null) {
            focusTimer = new Timer();
            focusTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long t = new Date().getTime();
                            if (focusPending && t - lastFocusTime > 1000) {
                                triggerAutoFocus();
                            }
                        }
                    });
                }
            }, 0, 500);
        }
    }

    /**
     * Returns at once when nothing is recording, so repeated calls have no effect. The thumbnail
     * is refreshed right away with the shutter blink, and again 1 s later without it.
     */
    private void stopRecording() {
        if (!recording)
            return;

        recording = false;
        videoRecorder.stopRecording();
        PhotoGallery.getInstance().addBinocularsFile(outputFile);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshThumbnail(false);
            }
        }, 1000);
        refreshThumbnail(true);
        stopRecordTimer();
        thumbnailView.setEnabled(true);
        switchCameraButton.setEnabled(true);
        recordIndicator.setVisibility(View.INVISIBLE);

        // BUCKET_ID is the hash of the lowercased full path, and BUCKET_DISPLAY_NAME is the
        // lowercased file name. The raw "_data" column holds the absolute path.
        ContentValues values = new ContentValues();
        values.put(Images.Media.TITLE, PhotoGallery.binocularsFolder);
        values.put(Images.Media.DESCRIPTION, PhotoGallery.binocularsFolder);
        values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(Images.ImageColumns.BUCKET_ID, outputFile.toString().toLowerCase(Locale.US).hashCode());
        values.put(Images.ImageColumns.BUCKET_DISPLAY_NAME, outputFile.getName().toLowerCase(Locale.US));
        values.put("_data", outputFile.getAbsolutePath());

        addToMediaStore(outputFile, values);
    }

    /**
     * Cancels the repeating focus check and hides its ring and progress bar. This is a no-op when
     * no timer is running.
     */
    private void stopFocusTimer() {
        if (focusTimer != null) {
            focusTimer.cancel();
            focusTimer = null;
            focusRing.setVisibility(View.INVISIBLE);
            progressBar.stop();
        }
    }

    /**
     * Saves what GPUImageView renders through the current filter chain, at the view's present
     * size, so the photo includes zoom, tint, exposure and saturation. The file is named after the
     * current millisecond time. The callback registers the file with PhotoGallery, blinks the
     * overlay and adds a MediaStore entry.
     */
    private void capturePhoto() {
        getString(StringIds.photo_name);
        cameraPreview.saveToPictures(PhotoGallery.binocularsFolder, System.currentTimeMillis() + ".jpg", cameraPreview.getWidth(), cameraPreview.getHeight(), new GPUImageView.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(Uri uri) {
                PhotoGallery.getInstance().addBinocularsPath(getPathFromUri(getApplicationContext(), uri));
                refreshThumbnail(true);

                ContentValues values = new ContentValues();
                values.put(Images.Media.TITLE, getString(StringIds.photo_title));
                values.put(Images.Media.DESCRIPTION, "quch be");
                values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(Images.ImageColumns.BUCKET_ID, new File(uri.getPath()).toString().toLowerCase(Locale.US).hashCode());
                values.put(Images.ImageColumns.BUCKET_DISPLAY_NAME, new File(uri.getPath()).getName().toLowerCase(Locale.US));
                values.put("_data", new File(uri.getPath()).getAbsolutePath());
                addToMediaStore(new File(uri.getPath()), values);
            }
        });
    }

    /**
     * Keeps the flash icon in line with flashOn. It is called only after a flash mode change has
     * succeeded.
     */
    private void updateFlashIcon() {
        if (flashOn) {
            flashButton.setImageResource(DrawableIds.ic_flash_on);
        } else {
            flashButton.setImageResource(DrawableIds.ic_flash_off);
        }
    }

    /**
     * The single record button starts or stops recording depending on the current state.
     */
    private void toggleRecording() {
        if (recording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    /**
     * Maps the tap rectangle from preview pixels to the camera's -1000..1000 area space. For
     * example, left 540 on a 1080 px wide view gives 540*2000/1080-1000 = 0, the centre. The
     * arithmetic is in int, so results are truncated. Only a camera reporting a nonzero focus-area
     * count receives the area and shows the indicator. Any exception shows the failed icon for 1
     * s.
     */
    private void focusAt(Rect focusArea, Point focusIndicatorPos) {
        if (getCamera() == null)
            return;

        try {
            uiHandler.removeCallbacks(hideFocusRunnable);
            focusIndicator.setImageResource(DrawableIds.ic_focus_ok);
            Parameters cameraParams = getCamera().getParameters();
            if (cameraParams.getMaxNumFocusAreas() != 0) {
                Rect rect = new Rect();
                rect.set(
                        focusArea.left * 2000 / cameraPreview.getWidth() - 1000,
                        focusArea.top * 2000 / cameraPreview.getHeight() - 1000,
                        focusArea.right * 2000 / cameraPreview.getWidth() - 1000,
                        focusArea.bottom * 2000 / cameraPreview.getHeight() - 1000);
                List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                focusAreas.add(new Camera.Area(rect, 1000));
                cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                cameraParams.setFocusAreas(focusAreas);
                getCamera().setParameters(cameraParams);

                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(focusIndicatorPos.x - focusIndicator.getWidth() / 2, focusIndicatorPos.y - focusIndicator.getHeight() / 2, 0, 0);
                focusIndicator.setVisibility(View.VISIBLE);
                focusIndicator.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
            focusIndicator.setImageResource(DrawableIds.ic_focus_failed);
            uiHandler.postDelayed(hideFocusRunnable, 1000);
        }

        // Runs after both success and failure, so the focus timer starts the actual autofocus a
        // second later.
        startFocusWait();
    }

    /**
     * Zoom changes by zoomStep, opacity by a tenth of it, and eclipse size by ten times it. With
     * step 0.11, opacity moves by 0.011 and size by 1.1 percent. Opacity is clamped here to 0..1
     * and size to 0..100, while setZoom clamps zoom.
     */
    private void adjustByButton(View adjustButton) {
        lastPressedView = adjustButton;

        final int i = adjustButton.getId();

        if (i == IdRes.btn_zoom_out) {
            setZoom(zoom - zoomStep);
        } else if (i == IdRes.btn_zoom_in) {
            setZoom(zoom + zoomStep);
        } else if (i == IdRes.btn_opacity_down) {
            eclipseOpacity -= zoomStep / 10.f;
            if (eclipseOpacity < 0.f)
                eclipseOpacity = 0.f;
            updateEclipseSize();
        } else if (i == IdRes.btn_opacity_up) {
            eclipseOpacity += zoomStep / 10.f;
            if (eclipseOpacity > 1.f)
                eclipseOpacity = 1.f;
            updateEclipseSize();
        } else if (i == IdRes.btn_eclipse_smaller) {
            eclipseSize -= (zoomStep * 10.f);
            if (eclipseSize < 0.f)
                eclipseSize = 0.f;
            updateEclipseSize();
        } else if (i == IdRes.btn_eclipse_bigger) {
            eclipseSize += (zoomStep * 10.f);
            if (eclipseSize > 100.f)
                eclipseSize = 100.f;
            updateEclipseSize();
        }
    }

    /**
     * Does nothing if flashOn is already false. If setting the parameters throws, flashOn and the
     * icon keep their previous state.
     */
    private void turnFlashOff() {
        if (!flashOn)
            return;

        try {
            Parameters cameraParams = getCamera().getParameters();
            cameraParams.setFlashMode(Parameters.FLASH_MODE_OFF);
            getCamera().setParameters(cameraParams);
            flashOn = false;
            updateFlashIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses torch mode, so the light stays on continuously instead of firing only on capture.
     */
    private void turnFlashOn() {
        if (flashOn)
            return;

        try {
            Parameters cameraParams = getCamera().getParameters();
            cameraParams.setFlashMode(Parameters.FLASH_MODE_TORCH);
            getCamera().setParameters(cameraParams);
            flashOn = true;
            updateFlashIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateCompassVisibility() {
        if (compassEnabled) {
            compassPanel.setVisibility(View.VISIBLE);
        } else {
            compassPanel.setVisibility(View.GONE);
        }
    }

    private void updateEclipseVisibility() {
        if (eclipseEnabled) {
            eclipsePanel.setVisibility(View.VISIBLE);
            eclipseLabel.setVisibility(View.VISIBLE);
        } else {
            eclipsePanel.setVisibility(View.GONE);
            eclipseLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Sets a square whose side is eclipseSize percent of the screen width, e.g. 50 on a 1080 px
     * screen gives 540 px. Then applies eclipseOpacity as the view's alpha. screenWidth must
     * already be set by setupLayout.
     */
    private void updateEclipseSize() {
        LayoutParams params = (LayoutParams) eclipseView.getLayoutParams();
        params.height = params.width = (int) (screenWidth * eclipseSize / 100);
        eclipseView.setLayoutParams(params);
        eclipseView.setAlpha(eclipseOpacity);
    }

    /**
     * Indices 0 to 3 select normal, red, green and yellow. Any other effectIndex leaves the
     * current chain as it is.
     */
    private void applyEffect() {
        switch (effectIndex) {
            case 0:
                applyNormalEffect();
                break;
            case 1:
                applyRedEffect();
                break;
            case 2:
                applyGreenEffect();
                break;
            case 3:
                applyYellowEffect();
                break;
        }
    }

    /**
     * Reverses the exposure seek bar mapping with progress = (exposure + 2) / 7 * 100. Exposure 5
     * gives 100, and exposure 0 gives 28.57, truncated to 28.
     */
    private void updateExposureSeekBar() {
        int p = (int) (((exposure + 2.0f) / Math.abs(7.0f)) * 100);
        exposureSeekBar.setProgress(p);
    }

    /**
     * Marks only the icon at effectIndex as selected. The three arrays share the indexes filled in
     * onCreate.
     */
    private void updateModeIcons() {
        for (int i = 0; i < 4; i++) {
            if (effectIndex == i)
                modeIcons[i].setImageResource(selectedModeIcons[i]);
            else
                modeIcons[i].setImageResource(unselectedModeIcons[i]);
        }
    }

    /**
     * Exactly one of the capture and record buttons is visible, and the two toggles are set from
     * videoMode.
     */
    private void updateVideoModeUi() {
        if (videoMode) {
            photoModeIcon.setVisibility(View.INVISIBLE);
            videoIcon.setVisibility(View.VISIBLE);
        } else {
            photoModeIcon.setVisibility(View.VISIBLE);
            videoIcon.setVisibility(View.INVISIBLE);
        }
        photoModeToggle.setChecked(!videoMode);
        videoModeToggle.setChecked(videoMode);
    }

    /**
     * Reverses the saturation seek bar mapping with progress = saturation / 2 * 100, so saturation
     * 1.0 gives 50.
     */
    private void updateSaturationSeekBar() {
        int p = (int) (((saturation - 0.0f) / Math.abs(2.0f)) * 100);
        saturationSeekBar.setProgress(p);
    }

    /**
     * Splits zoom between the hardware and the shader. findZoomIndex picks the hardware step.
     * Below the top step the shader scale is reset to 1. At the top step the shader supplies the
     * rest, e.g. zoom 10 with a top ratio of 400 gives scale 10/4 = 2.5. If zoom is unsupported or
     * the camera throws, scale keeps the value setZoom gave it, so the shader does all of the
     * zooming.
     */
    private void updateZoom() {

        // set digital zoom
        try {
            Parameters cameraParams = getCamera().getParameters();
            if (cameraParams.isZoomSupported()) {
                List<Integer> zoomRatios = cameraParams.getZoomRatios();
                // A missing or empty ratio list is treated as a single 1x step. Index 0 is then
                // the top step, and the whole zoom goes to the shader.
                if (zoomRatios == null || zoomRatios.size() == 0) {
                    zoomRatios = new ArrayList<Integer>();
                    zoomRatios.add(100);
                }
                int ii = findZoomIndex(zoomRatios);
                // Parameters are written back only when the hardware step actually changes.
                if (cameraParams.getZoom() != ii) {
                    cameraParams.setZoom(ii);
                    getCamera().setParameters(cameraParams);
                }
                if (ii < zoomRatios.size() - 1) {
                    scale = 1.0f;
                } else {
                    scale = zoom / (zoomRatios.get(ii) / 100.0f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // set shader digital zoom
        float[] mat = new float[16];
        // Uniform scale matrix. A scale of 1 leaves the preview unchanged.
        Matrix.setIdentityM(mat, 0);
        Matrix.scaleM(mat, 0, scale, scale, scale);
        transformFilter.setTransform3D(mat);

        // The leading space gives one-digit zooms the same character count as two-digit ones, e.g.
        // " 2.5 X ZOOM" next to "12.0 X ZOOM".
        if (zoom < 10) {
            zoomText.setText(String.format(Locale.US, " %.1f X ZOOM", zoom));
        } else {
            zoomText.setText(String.format(Locale.US, "%.1f X ZOOM", zoom));
        }
    }

    /**
     * First tries a direct MediaStore insert. If that throws, it asks the media scanner to index
     * the file instead, with an empty completion callback.
     */
    private void addToMediaStore(File outputFile, ContentValues values) {
        try {
            getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            try {
                MediaScannerConnection.scanFile(this, new String[]{outputFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * Called by the focus timer. Autofocus runs only in auto or macro focus mode, and only that
     * branch clears focusPending. In other modes the ring and progress are hidden but focusPending
     * stays set, so the next tick tries again. The callback shows success or failure and hides the
     * indicator after 1 s.
     */
    private void triggerAutoFocus() {
        if (getCamera() == null)
            return;

        try {
            String focusMode = getCamera().getParameters().getFocusMode();
            if (focusMode.equals(Parameters.FOCUS_MODE_AUTO) || focusMode.equals(Parameters.FOCUS_MODE_MACRO)) {
                getCamera().autoFocus(new AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        focusRing.setVisibility(View.INVISIBLE);
                        progressBar.stop();
                        focusIndicator.setImageResource(success ? DrawableIds.ic_focus_ok : DrawableIds.ic_focus_failed);
                        uiHandler.postDelayed(hideFocusRunnable, 1000);
                    }
                });
                focusPending = false;
            } else {
                focusRing.setVisibility(View.INVISIBLE);
                progressBar.stop();
            }
        } catch (Exception e) {
            focusRing.setVisibility(View.INVISIBLE);
            progressBar.stop();
            e.printStackTrace();
        }
    }

    /**
     * While recording, a photo is taken at once from the filtered stream. Otherwise
     * continuous-picture focus captures directly, and any other mode runs autofocus first,
     * capturing whether or not focus succeeded. If an exception occurs, the photo is still taken.
     */
    private void captureWithFocus() {
        if (getCamera() == null)
            return;

        tapTime = System.currentTimeMillis();
        if (recording) {
            capturePhoto();
            return;
        }

        try {
            if (getCamera().getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                capturePhoto();
            } else {
                getCamera().autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        capturePhoto();
                    }
                });
            }
        } catch (Exception e) {
            capturePhoto();
        }
    }

    /**
     * PhotoGallery's latest entry is loaded into the thumbnail, or the thumbnail is cleared when
     * there is none. Glide is not called once the activity is finishing.
     */
    private void refreshThumbnail(boolean blink) {
        String path = PhotoGallery.getInstance().latestBinocularsUri(1);
        if (path == null) {
            thumbnailView.setImageResource(android.R.color.transparent);
        } else {
            if (!isFinishing()) {
                Glide.with(this).load(path).into(thumbnailView);
            }
        }

        if (blink) {
            // Fades the overlay in over 200 ms, then sets it back to transparent at once when the
            // animation ends.
            flashOverlay.animate().alpha(1f).setDuration(200).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    flashOverlay.setAlpha(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            }).start();
        }
    }

    /**
     * Returns whatever camera the holder has at the moment. Several callers treat null as meaning
     * no camera is open.
     */
    private Camera getCamera() {
        return cameraController.getCamera();
    }

    /**
     * Ratios are in hundredths, e.g. [100, 150, 200, 400]. Zoom 1.7 lies between 1.5 and 2.0 and
     * returns 1. A zoom on a boundary such as 2.0 also returns the lower index, 1. Any zoom above
     * 4.0, or a list with one entry, returns the last index.
     */
    private int findZoomIndex(List<Integer> zoomSteps) {
        for (int i = 0; i < zoomSteps.size() - 1; ++i) {
            double s = zoomSteps.get(i + 1) / 100.0;
            double t = zoomSteps.get(i) / 100.0;
            if (t <= zoom && zoom <= s)
                return i;
        }
        return zoomSteps.size() - 1;
    }

    /**
     * mediaType 1 gives "IMG_<stamp>.jpg" and 2 gives "VID_<stamp>.mp4". Any other type returns
     * null. A nonzero w is appended to the stamp, so startRecording's call with (2, 0) yields
     * names such as VID_yyyyMMdd_HHmmss.mp4. Returns null if the folder cannot be created.
     */
    private File createOutputFile(int mediaType, int w) {
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                PhotoGallery.binocularsFolder);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        if (w != 0) {
            timeStamp += w;
        }

        // mediaType: 1 = image, 2 = video
        if (mediaType == 1) {
            return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else if (mediaType == 2) {
            return new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }
    }

    /**
     * Reads the file path from the DATA column of the first row returned for the Uri. The finally
     * block closes the cursor whether the lookup returns or throws.
     */
    public String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] projection = {Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Index 0 puts the preview below every other child of the container. Each call adds a new
     * view, which is why onPause removes the old one. The holder is given the view so it can feed
     * camera frames into it.
     */
    void setupPreview() {
        this.cameraPreview = new GPUImageView(this);
        previewContainer.addView(this.cameraPreview, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        cameraController.setGpuImageHost(this.cameraPreview);
        this.cameraPreview.setOnTouchListener(tapFocusListener);
    }

    /**
     * Measures the display and scales the top and bottom panels to fill its width, then places the
     * panels that depend on them.
     */
    public void setupLayout() {

        {
            DisplayMetrics dimension = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dimension);
            screenWidth = dimension.widthPixels;
            screenHeight = dimension.heightPixels;

            int wwf = getResources().getDimensionPixelSize(DimenIds.top_panel_width);
            int hh = getResources().getDimensionPixelSize(DimenIds.top_panel_height);

            View topPanel = findViewById(IdRes.top_panel);
            // This local scale shadows the zoom field and does not change it. With a 360 px design
            // width on a 1080 px screen it is 3. The focus ring is then placed 10 dp below the
            // scaled panel height.
            float scale = (float) screenWidth / wwf;
            topPanel.setScaleX(scale);
            topPanel.setScaleY(scale);

            View focusRing = findViewById(IdRes.focus_progress);
            RelativeLayout.LayoutParams focusRingParams = (RelativeLayout.LayoutParams) focusRing.getLayoutParams();
            focusRingParams.topMargin = (int) (scale * hh + DensityUtils.dpToPx(10.f));
            focusRing.setLayoutParams(focusRingParams);
        }
        {
            int w = getResources().getDimensionPixelSize(DimenIds.bottom_panel_width);
            int h = getResources().getDimensionPixelSize(DimenIds.bottom_panel_height);

            View layout = findViewById(IdRes.bottom_panel);
            // Same width scaling for the bottom panel. The compass and eclipse panels get a 185.1
            // dp bottom margin multiplied by the same factor, so they keep their position above
            // the scaled panel.
            float scale = (float) screenWidth / w;
            layout.setScaleX(scale);
            layout.setScaleY(scale);

            View compassPopUp = findViewById(IdRes.compass_panel);
            RelativeLayout.LayoutParams compassParams = (RelativeLayout.LayoutParams) compassPopUp.getLayoutParams();
            compassParams.bottomMargin = (int) (scale * DensityUtils.dpToPx(185.1f));
            compassPopUp.setLayoutParams(compassParams);

            View eclipsePopUp = findViewById(IdRes.eclipse_panel);
            RelativeLayout.LayoutParams eclipseParams = (RelativeLayout.LayoutParams) eclipsePopUp.getLayoutParams();
            eclipseParams.bottomMargin = (int) (scale * DensityUtils.dpToPx(185.1f));
            eclipsePopUp.setLayoutParams(eclipseParams);
        }
    }

    /**
     * Clamps to 0..2 before passing the value to the filter. saturationFilter must already exist,
     * which applyEffect ensures.
     */
    public void setSaturation(float val) {
        saturation = val;
        if (saturation > 2) {
            saturation = 2;
        } else if (saturation < 0) {
            saturation = 0;
        }
        saturationFilter.setSaturation(saturation);
    }

    /**
     * Cancels any earlier task so only one counter ticks. The first tick comes after 1 s. For 3725
     * s the hour is 1, minutes 2 and seconds 5, giving "01:02:05". Each tick also toggles the
     * record indicator, which makes it blink.
     */
    void startRecordTimer() {
        if (recordTask != null) {
            recordTask.cancel();
        }
        recordTask = new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long t = elapsedSeconds;
                        long hour = (long) (t / 3600);
                        long min = (long) ((t - 3600 * hour) / 60);
                        long sec = (long) (t - (3600 * hour + 60 * min));
                        String str_min = min < 10 ? String.format(Locale.US, "0%d", min) : String.valueOf(min);
                        String str_sec = sec < 10 ? String.format(Locale.US, "0%d", sec) : String.valueOf(sec);
                        if (hour == 0) {
                            timerText.setText("00:" + str_min + ":" + str_sec);
                        } else {
                            timerText.setText("0" + hour + ":" + str_min + ":" + str_sec);
                        }

                        if (recordIndicator.getVisibility() != View.VISIBLE) {
                            recordIndicator.setVisibility(View.VISIBLE);
                        } else {
                            recordIndicator.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };
        recordTimer.schedule(recordTask, 1000, 1000);
    }

    /**
     * Resets the counter and the label and leaves the indicator visible. stopRecording hides the
     * indicator right after this call.
     */
    void stopRecordTimer() {
        if (recordTask != null) {
            elapsedSeconds = 0;
            timerText.setText("00:00:00");
            recordIndicator.setVisibility(View.VISIBLE);
            recordTask.cancel();
            recordTask = null;
        }
    }

    /**
     * Hides the permission panel and opens the system settings page for this app's package.
     */
    public void btnTurnOn_Click(View view) {
        permissionPanel.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Clamps to 1..45 and sets scale to the whole zoom before updateZoom, which lowers scale to
     * the part the hardware cannot supply.
     */
    public void setZoom(float val) {
        zoom = val;
        if (zoom > 45.0f) {
            zoom = 45.0f;
        } else if (zoom < 1.0f) {
            zoom = 1.0f;
        }
        scale = zoom;
        updateZoom();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * A first back press only closes the permission panel. The activity closes on the next press.
     */
    @Override
    public void onBackPressed() {
        if (permissionPanel.getVisibility() == View.VISIBLE) {
            permissionPanel.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Handles every button routed to this listener. The effect button is ignored during recording,
     * because rebuilding the chain would replace the videoRecorder that is currently writing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.btn_effect) {
            if (!recording) {
                // Cycles 0, 1, 2, 3 and back to 0, then updates the icons and the filter chain.
                effectIndex = (effectIndex + 1) % 4;
                updateModeIcons();
                applyEffect();
            }
        } else {

            if (id == IdRes.btn_switch_camera) {
                // The flash is turned off before switching. switchingCamera blocks repeated clicks
                // while the animation and the switch run.
                if (!switchingCamera && getCamera() != null) {
                    switchingCamera = true;
                    if (flashOn)
                        turnFlashOff();
                    Animation rotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(), AnimIds.rotate);
                    rotateAnimation.setAnimationListener(new AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The switch waits until the rotation animation ends, plus 100 ms.
                            // Zoom and both seek bars are then reapplied for the new camera.
                            // switchingCamera is cleared even when opening fails, so the button
                            // works again.
                            switchCameraButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        cameraController.switchCamera();
                                        updateZoom();
                                        updateExposureSeekBar();
                                        updateSaturationSeekBar();
                                    } catch (Exception e) {
                                        Toast.makeText(M_Ac.this, "Unable to open the camera", Toast.LENGTH_LONG).show();
                                    }
                                    switchingCamera = false;
                                }
                            }, 100);
                        }
                    });
                    switchCameraButton.startAnimation(rotateAnimation);
                } else {
                    compassEnabled = !compassEnabled;
                    updateCompassVisibility();
                }
            } else if (id == IdRes.btn_compass) {
                compassEnabled = !compassEnabled;
                updateCompassVisibility();
            } else if (id == IdRes.btn_eclipse) {
                eclipseEnabled = !eclipseEnabled;
                updateEclipseVisibility();
            } else if (id == IdRes.btn_flash) {
                if (hasFlash) {
                    if (!flashOn) {
                        turnFlashOn();
                    } else {
                        turnFlashOff();
                    }
                } else {
                    Toast.makeText(Pasa_N_Ac.getAppContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
                }
            } else if (id == IdRes.toggle_autofocus) {
                autoFocusEnabled = !autoFocusEnabled;
                autoFocusToggle.setChecked(autoFocusEnabled);
            } else if (id == IdRes.img_thumbnail) {
                // Opens the viewer at position 0 only when PhotoGallery.sizeOf(1) is above zero.
                if (PhotoGallery.getInstance().sizeOf(1) > 0) {
                    Intent intent = new Intent(this, PhotoViewActivitynew.class);
                    intent.putExtra("pos", 0);
                    intent.putExtra("activity", "photoview");
                    intent.putExtra("isNight", 1);
                    startActivity(intent);
                }
            } else if (id == IdRes.btn_capture) {
                // Sets continuous picture focus before capturing, and calls Pasa_N_Ac.showAd 900
                // ms later.
                cameraController.setContinuousPictureFocus();
                captureWithFocus();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Pasa_N_Ac.showAd(M_Ac.this, null);
                    }
                }, 900);
            } else if (id == IdRes.toggle_photo) {
                videoMode = false;
                updateVideoModeUi();
            } else if (id == IdRes.btn_record) {
                // Sets continuous video focus on the holder before starting or stopping a
                // recording.
                cameraController.setContinuousVideoFocus();
                toggleRecording();
            } else if (id == IdRes.toggle_video) {
                videoMode = true;
                updateVideoModeUi();
            }
        }
    }

    /**
     * The order matters. The content view must exist before setupLayout and findViewById run, and
     * setupLayout must run before updateEclipseSize at the end, because it sets screenWidth. The
     * filters are not built here; that happens in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.activity_telescope);

        previewContainer = findViewById(IdRes.preview_container);

        setupLayout();

        permissionPanel = findViewById(IdRes.permission_panel);
        infoText = findViewById(IdRes.txt_info);
        zoomText = findViewById(IdRes.txt_zoom);
        digitalClock = findViewById(IdRes.txt_digital);
        digitalStatus = findViewById(IdRes.txt_digital_status);
        autoFocusToggle = findViewById(IdRes.toggle_autofocus);
        effectButton = findViewById(IdRes.btn_effect);
        compassButton = findViewById(IdRes.btn_compass);
        eclipseButton = findViewById(IdRes.btn_eclipse);
        photoModeToggle = findViewById(IdRes.toggle_photo);
        videoModeToggle = findViewById(IdRes.toggle_video);
        compassPanel = findViewById(IdRes.compass_panel);
        eclipsePanel = findViewById(IdRes.eclipse_panel);
        eclipseView = findViewById(IdRes.eclipse_view);
        eclipseLabel = findViewById(IdRes.eclipse_label);
        timerText = findViewById(IdRes.txt_record_time);
        flashOverlay = findViewById(IdRes.shutter_overlay);
        focusIndicator = findViewById(IdRes.img_focus);
        flashButton = findViewById(IdRes.btn_flash);
        photoModeIcon = findViewById(IdRes.btn_capture);
        videoIcon = findViewById(IdRes.btn_record);
        thumbnailView = findViewById(IdRes.img_thumbnail);
        recordIndicator = findViewById(IdRes.img_record);
        focusRing = findViewById(IdRes.focus_progress);
        statusLabel = findViewById(IdRes.txt_label);
        statusText = findViewById(IdRes.txt_status);
        progressBar = findViewById(IdRes.progress_focus);

        {
            modeIcons[0] = findViewById(IdRes.img_effect_normal);
            modeIcons[1] = findViewById(IdRes.img_effect_red);
            modeIcons[2] = findViewById(IdRes.img_effect_green);
            modeIcons[3] = findViewById(IdRes.img_effect_yellow);
            unselectedModeIcons[0] = DrawableIds.ic_effect_normal;
            unselectedModeIcons[1] = DrawableIds.ic_effect_red;
            unselectedModeIcons[2] = DrawableIds.ic_effect_green;
            unselectedModeIcons[3] = DrawableIds.ic_effect_yellow;
            selectedModeIcons[0] = DrawableIds.ic_effect_normal_selected;
            selectedModeIcons[1] = DrawableIds.ic_effect_red_selected;
            selectedModeIcons[2] = DrawableIds.ic_effect_green_selected;
            selectedModeIcons[3] = DrawableIds.ic_effect_yellow_selected;
        }


        {
            digitalClock.setTypeface(TypefaceCache.loadTypeface(this, "digital.ttf"));
            digitalStatus.setTypeface(TypefaceCache.loadTypeface(this, "digital.ttf"));
        }

        autoFocusToggle.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        compassButton.setOnClickListener(this);
        eclipseButton.setOnClickListener(this);
        photoModeToggle.setOnClickListener(this);
        videoModeToggle.setOnClickListener(this);

        flashButton.setOnClickListener(this);

        photoModeIcon.setOnClickListener(this);
        videoIcon.setOnClickListener(this);
        thumbnailView.setOnClickListener(this);

        // These six buttons work through touch events rather than clicks, so holding one repeats
        // its adjustment.
        findViewById(IdRes.btn_eclipse_bigger).setOnTouchListener(repeatTouchListener);
        findViewById(IdRes.btn_eclipse_smaller).setOnTouchListener(repeatTouchListener);
        findViewById(IdRes.btn_opacity_up).setOnTouchListener(repeatTouchListener);
        findViewById(IdRes.btn_opacity_down).setOnTouchListener(repeatTouchListener);
        findViewById(IdRes.btn_zoom_in).setOnTouchListener(repeatTouchListener);
        findViewById(IdRes.btn_zoom_out).setOnTouchListener(repeatTouchListener);

        // Taps on the bottom panel are sent to the same tap-focus handler as taps on the preview.
        findViewById(IdRes.bottom_panel).setOnTouchListener(tapFocusListener);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        cameraController = new CameraHolder(this);
        switchCameraButton = findViewById(IdRes.btn_switch_camera);
        switchCameraButton.setOnClickListener(this);
        // With fewer than two cameras there is nothing to switch to, so the switch button is
        // hidden.
        if (cameraController.cameraCount < 2) {
            switchCameraButton.setVisibility(View.INVISIBLE);
        }

        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int ii) {
                // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, which is reported when the
                // device lies flat.
                if (ii == -1) {
                    return;
                } else if (ii < 315 && ii >= 45) {
                    if (ii >= 45 && ii < 135) {
                        orientation = 90;
                    } else if (ii >= 135 && ii < 225) {
                        orientation = 0;
                    } else if (ii >= 225 && ii < 315) {
                        orientation = 270;
                    }
                }
                orientation = 0;
            }
        };

        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        // One timer serves the whole activity lifetime. startRecordTimer schedules on it, and
        // onDestroy cancels it.
        recordTimer = new Timer();

        exposureSeekBar = findViewById(IdRes.seek_exposure);
        exposureSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int val, boolean fromUser) {
                // Progress 0..100 maps linearly to exposure -2..5, e.g. 40 gives 40*7/100-2 = 0.8.
                // The null check ignores changes made before onResume has built the filters.
                if (exposureFilter != null) {
                    exposure = (((val * 7.0f) / 100)) + (-2.0f);
                    setExposure(exposure);
                }
            }
        });

        saturationSeekBar = findViewById(IdRes.seek_saturation);
        saturationSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int val, boolean fromUser) {
                // Progress 0..100 maps linearly to saturation 0..2, e.g. 75 gives 1.5.
                if (saturationFilter != null) {
                    saturation = (((val * 2.0f) / 100)) + (0.0f);
                    setSaturation(saturation);
                }
            }
        });

        // After each layout of the bottom panel, the bars are set from the stored values. This
        // fires the listeners above, which recompute the value from the integer progress. For
        // example, exposure 0 becomes progress 28 and then 28*7/100-2 = -0.04.
        findViewById(IdRes.bottom_panel).addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateExposureSeekBar();
                updateSaturationSeekBar();
            }
        });

        // Defaults apply when nothing is stored. eclipseOpacity falls back to 0.8 here, while the
        // field itself starts at 1.0.
        zoom = PrefsUtils.getFloat(this, "currentZoom", 1.0f);
        scale = PrefsUtils.getFloat(this, "currentScale", 1.0f);
        autoFocusEnabled = PrefsUtils.getBoolean(this, "autoFocusEnabled", true);
        compassEnabled = PrefsUtils.getBoolean(this, "compassEnabled", true);
        eclipseEnabled = PrefsUtils.getBoolean(this, "eclipseEnabled", false);
        videoMode = PrefsUtils.getBoolean(this, "videoMode", false);
        effectIndex = PrefsUtils.getInt(this, "currentEffect", 0);
        exposure = PrefsUtils.getFloat(this, "currentExp", 0.0f);
        saturation = PrefsUtils.getFloat(this, "currentSat", 1.0f);
        eclipseSize = PrefsUtils.getFloat(this, "eclipseSize", 50.0f);
        eclipseOpacity = PrefsUtils.getFloat(this, "eclipseOpacity", 0.8f);

        // Brings the widgets in line with the restored state. Zoom, exposure and saturation reach
        // the filters later, through applyEffect in onResume.
        autoFocusToggle.setChecked(autoFocusEnabled);
        recordIndicator.setVisibility(View.INVISIBLE);
        updateCompassVisibility();
        updateEclipseVisibility();
        updateEclipseSize();
        updateModeIcons();
        updateVideoModeUi();
    }


    @Override
    protected void onDestroy() {
        // Cancels the timer thread that runs the recording clock.
        super.onDestroy();
        recordTimer.cancel();
    }

    /**
     * Releases everything onResume acquires. Flash and recording are stopped while the camera is
     * still open, then the sensor and focus timer are stopped, and only then is the camera
     * released.
     */
    @Override
    protected void onPause() {
        super.onPause();

        turnFlashOff();
        if (recording) {
            stopRecording();
        }

        sensorManager.unregisterListener(this);
        stopFocusTimer();
        stopRecording();
        cameraController.releaseCamera();

        // The preview view is paused and removed because the next onResume adds a new one.
        if (cameraPreview != null) {
            cameraPreview.onPause();
            previewContainer.removeView(cameraPreview);
        }

        orientationListener.disable();
        savePreferences();
    }

    /**
     * The activity-level seek bar callbacks are empty. Both seek bars get their own listeners in
     * onCreate.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Request code 100 retries the photo and 200 retries the record toggle. Each runs after 1 s
     * and only while a preview view exists.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantedResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantedResults);
        boolean allPermissionGranted = true;
        for (int grantResult : grantedResults) {
            allPermissionGranted = grantResult == PackageManager.PERMISSION_GRANTED;
            if (!allPermissionGranted)
                break;
        }
        if (requestCode == 100) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cameraPreview != null) {
                        captureWithFocus();
                    }
                }
            }, 1000);
        } else if (requestCode == 200) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cameraPreview != null) {
                        toggleRecording();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Builds a fresh preview, starts the camera, then builds the filters, which need both the view
     * and the camera. Focus timer, sensor, gallery and orientation follow. If any step throws, the
     * steps after it are skipped silently.
     */
    @Override
    protected void onResume() {
        super.onResume();

        cameraController.loadSettings(this);
        focusIndicator.setVisibility(View.GONE);

        try {
            setupPreview();
            cameraController.startCamera();
            applyEffect();
            startFocusTimer();
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            PhotoGallery.getInstance().loadBinoculars();
            refreshThumbnail(false);
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }
        } catch (Throwable f) {
        }
    }

    /**
     * The first event only stores the reading, so it produces no change. After that, a change of
     * more than 0.5 m/s² on any axis restarts the focus wait, as long as automatic focus is on.
     * Each such movement pushes autofocus back by another second.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float xxx = event.values[0];
        float yyy = event.values[1];
        float zzz = event.values[2];

        if (!sensorReady) {
            lastX = xxx;
            lastY = yyy;
            lastZ = zzz;
            sensorReady = true;
        }

        float dx = Math.abs(lastX - xxx);
        float dy = Math.abs(lastY - yyy);
        float dz = Math.abs(lastZ - zzz);

        if (autoFocusEnabled && (dx > 0.5 || dy > 0.5 || dz > 0.5)) {
            startFocusWait();
        }

        // The current reading becomes the baseline, so only movement between two consecutive
        // events counts, not drift over time.
        lastX = xxx;
        lastY = yyy;
        lastZ = zzz;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Clamps to -2..5, the same range the seek bar maps to, before passing the value to the
     * filter. exposureFilter must already exist.
     */
    public void setExposure(float val) {
        exposure = val;
        if (exposure > 5) {
            exposure = 5;
        } else if (exposure < -2) {
            exposure = -2;
        }
        exposureFilter.setExposure(exposure);
    }
}
