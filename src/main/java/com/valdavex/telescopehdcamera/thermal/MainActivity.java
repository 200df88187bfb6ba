/*
 * Drives a full-screen camera screen. The legacy Camera is opened through CameraRotation and
 * handed to a GPUImageView, whose frames pass through a filter group: a shared transform filter,
 * exposure and colour stages, and a GPUImageMovieWriter at the end. Touch-and-hold buttons keep
 * changing the shared zoomLevel and brightnessLevel fields. Zoom is split between the camera's
 * hardware zoom ratios and a GPU scale matrix on transformFilter. Stills come from the
 * GPUImageView render and videos from the movie writer; each is registered with PhotoGallery and
 * MediaStore and shown in a Glide thumbnail. onResume builds the preview view, opens the camera
 * and applies the selected mode, and onPause undoes this in the reverse order, so the two must
 * stay paired.
 */
package com.valdavex.telescopehdcamera.thermal;

import android.animation.Animator;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.valdavex.telescopehdcamera.PhotoViewActivitynew;
import com.valdavex.telescopehdcamera.adhelper.Pasa_N_Ac;

import app.res.DrawableIds;
import app.res.IdRes;
import app.res.LayoutIds;

import app.camera.CameraRotation;
import app.camera.ColorIntensityFilter;
import app.camera.FilterIntensityController;
import app.camera.PhotoGallery;
import app.camera.PrefsUtils;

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
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

/**
 * The activity is also the click listener for the mode, record, capture and thumbnail buttons, all
 * dispatched by view id in onClick.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    // UI References
    private TextView zoomText;
    private TextView brightText;
    /**
     * The zoom and brightness buttons do not use onClick; they share zoomTouchListener, which
     * repeats the action while the finger is held.
     */
    private ImageView zoomInButton, zoomOutButton, nightModeButton, dayModeButton;
    private ImageView brightUpButton;
    private ImageView brightDownButton;
    /**
     * countdownText and recordTimeText are bound to the same view (IdRes.timeText), so the
     * countdown and the recording timer write to one TextView.
     */
    private TextView countdownText;
    private View flashOverlay;
    /**
     * Tapping adButton captures a photo and then calls Pasa_N_Ac.showAd one second later.
     */
    private ImageView adButton, recordButton;
    private ImageView thumbnailView;
    private LinearLayout previewContainer;

    private ImageView modeIcon;
    private View headerView;
    private View permissionView;

    // Controllers
    private FilterIntensityController contrastController;
    private FilterIntensityController brightnessController;
    private ImageView focusIndicator;
    private TextView recordTimeText;

    // Threading
    private Timer recordTimer;
    private Timer backgroundTimer;

    // Camera Helpers
    private CameraRotation cameraHelper;
    /**
     * Owns the single open Camera; every camera access in this class goes through
     * cameraHolder.camera, which is null while the camera is closed.
     */
    private CameraHolder cameraHolder;

    // State Variables

    private float zoomLevel = 1f;
    /**
     * Grows by 0.1 on each 100 ms repeat while a button is held, so zooming speeds up. For
     * example, holding zoom-in from 1.0 gives 1.1, 1.3, 1.6, 2.0. repeatAdjust sets it back to 0.1
     * after release.
     */
    float zoomStep = 0.1f;
    private float zoomStart = 0f;
    /**
     * Integer step passed to brightnessController. Brightness-up runs only while the value is at
     * most 30, so it tops out at 31; brightness-down runs while it is at least 0, so it bottoms
     * out at -1.
     */
    int brightnessLevel = 0;
    /**
     * GPU-side scale for transformFilter. It covers any zoom beyond the camera's largest hardware
     * ratio, or all of the zoom when hardware zoom is unsupported.
     */
    private float scaleFactor = 1.0f;
    /**
     * Gates tap-to-focus on the preview; the preview touch listener sets it back to true on every
     * ACTION_UP.
     */
    private boolean canFocus = true;
    private boolean hasFlash;
    /**
     * turnOffFlash acts only while this is true.
     */
    private boolean flashOn;
    private int lastWidth = 0;
    private int lastHeight = 0;
    private int orientationDegrees = 0;

    // Timing
    private long elapsedSeconds = 0;
    private TimerTask countdownTask;
    private TimerTask recordTimerTask;
    /**
     * Bound to the thread that creates the activity. It is used for hideFocusRunnable so that
     * removeCallbacks can cancel a pending hide.
     */
    private Handler mainHandler = new Handler();
    /**
     * A single shared instance, so focusAtPoint can remove the hide still pending from an earlier
     * tap before showing the indicator again.
     */
    private Runnable hideFocusRunnable = new Runnable() {
        @Override
        public void run() {
            focusIndicator.setVisibility(View.GONE);
        }
    };

    private boolean isActive = true;

    /**
     * Checked by toggleRecording to choose between start and stop, and by onPause to stop a
     * recording in progress.
     */
    private boolean isRecording = false;

    /**
     * Inner holder that uses the outer cameraHelper and gpuImageView. It keeps at most one Camera
     * in its field and nulls the field on close.
     */
    private class CameraHolder {
        private Camera camera;
        /**
         * Starts at 0; resumeCamera passes this id to configureCamera.
         */
        private int cameraId = 0;

        /**
         * Turns any exception from cameraHelper into null, so callers test for null instead of
         * catching.
         */
        private Camera openCamera(int id) {
            try {
                return cameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        /**
         * Opens the camera and selects continuous-picture focus when the camera supports it. It
         * then computes the preview rotation and whether to mirror, and hands the camera to
         * GPUImage with setUpCamera. If opening fails it returns early, leaving camera null and
         * the preview without a source.
         */
        private void configureCamera(int id) {
            camera = openCamera(id);
            if (camera == null) return;
            try {
                Camera.Parameters param = camera.getParameters();
                String iso = param.get("iso-values");
                List<String> supportedModes = param.getSupportedFocusModes();
                if (supportedModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                // If reading or writing the parameters fails, the error is only logged and setup
                // goes on with the camera's current settings.
                camera.setParameters(param);
            } catch (Exception e) {

                e.printStackTrace();
            }
            int orientation = cameraHelper.getPreviewRotation(MainActivity.this, this.cameraId);
            CameraRotation.CameraInfoHolder info = new CameraRotation.CameraInfoHolder();
            cameraHelper.fillCameraInfo(this.cameraId, info);

            // A front-facing camera is flipped horizontally so the preview behaves like a mirror.
            boolean isFlipHorizontal = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;

            gpuImageView.getGPUImage().setUpCamera(camera, orientation, isFlipHorizontal, false);
        }

        /**
         * Called from onPause; it closes the camera before pausing the GL view.
         */
        void releaseCamera() {
            closeCamera();
            if(gpuImageView != null) {
                gpuImageView.onPause();
            }
        }

        void resumeCamera () {
            configureCamera(cameraId);
        }

        /**
         * Clears the preview callback before release so no frame callback arrives for a released
         * camera. Nulling the field makes a repeated call a no-op.
         */
        void closeCamera() {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        }
    }

    // GPU Image Filters
    private GPUImageSaturationFilter contrastFilter;
    /**
     * The current GPUImageFilterGroup; each apply*Pipeline call replaces it as a whole.
     */
    private GPUImageFilter filterGroup;
    private GPUImageExposureFilter brightnessFilter;
    /**
     * Last stage of every pipeline, so it records the fully filtered frames. Each rebuild creates
     * a new writer, which is why toggleRecording disables the mode buttons while recording.
     */
    private GPUImageMovieWriter videoFilter;
    /**
     * Created once in setupListeners and placed first in every pipeline, so the zoom scale matrix
     * survives mode switches.
     */
    private GPUImageTransformFilter transformFilter;
    private GPUImageView gpuImageView;


    /**
     * Must run after setContentView, because every findViewById here looks in the inflated layout.
     */
    private void bindViews() {
        // Initialize UI references
        zoomLevel = PrefsUtils.getFloat(this,"currentZoom", 1f);

        zoomInButton = findViewById(IdRes.zoomIn);
        zoomOutButton = findViewById(IdRes.zoomOut);
        brightDownButton = findViewById(IdRes.brightDown);
        brightUpButton = findViewById(IdRes.brightUp);
        permissionView = findViewById(IdRes.permissionView);
        countdownText = findViewById(IdRes.timeText);
        recordTimeText =  findViewById(IdRes.timeText);
        flashOverlay = findViewById(IdRes.flashOverlay);
        previewContainer = findViewById(IdRes.previewContainer);
        focusIndicator = findViewById(IdRes.focusIndicator);
        nightModeButton = findViewById(IdRes.nightModeButton);

        modeIcon = findViewById(IdRes.modeIcon);
        adButton = findViewById(IdRes.adButton);

        recordButton = findViewById(IdRes.recordButton);
        dayModeButton = findViewById(IdRes.dayModeButton);
        thumbnailView = findViewById(IdRes.thumbnailView);

        headerView = findViewById(IdRes.headerView);

        zoomText = findViewById(IdRes.zoomText);
        brightText = findViewById(IdRes.brightText);

    }




    private void initOptionalViews() {
    }

    /**
     * Loads the newest media path from PhotoGallery into the thumbnail with Glide. When animate is
     * true, it also fades flashOverlay to full opacity over 200 ms. The category argument 2
     * matches the one passed to sizeOf in onClick.
     */
    private void showCaptureFeedback(boolean animate) {
        String lastMediaPath = PhotoGallery.getInstance().latestGpsUri(2);
        // A null path leaves the current thumbnail as it is.
        if (lastMediaPath != null) {
            Glide.with(this).load(lastMediaPath).into(thumbnailView);
        }

        if (animate) {
            flashOverlay.animate().alpha(1f)
                    .setDuration(200)
                    .setInterpolator(new AccelerateInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Snapping alpha back to 0 at the end makes each capture flash once,
                            // and the next animation starts from transparent.
                            flashOverlay.setAlpha(0f);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .start();
        }
    }

    private void releaseOptionalViews() {
    }

    /**
     * Camera zoom ratios are in hundredths (100 = 1.0x). The method returns the first index whose
     * interval [n1, n2] holds zoomLevel, or the last index if none does. For example, with ratios
     * [100,150,200,400], zoomLevel 1.7 returns 1 and zoomLevel 6 returns 3. A one-element list
     * skips the loop and returns 0.
     */
    private int findZoomIndex(List<Integer> lst) {
        int zoomIdx;
        double n1, n2;

        for (zoomIdx = 0; zoomIdx < lst.size() - 1; zoomIdx++) {
            n2 = (double) lst.get(zoomIdx + 1) / 100;
            n1 = (double) lst.get(zoomIdx) / 100;

            if (n1 <= zoomLevel && zoomLevel <= n2)
                return zoomIdx;
        }

        return lst.size() - 1;
    }

    // mediaType 1 creates a .jpg file, 2 an .mp4 file, anything else none
    private File createOutputFile(int mediaType) {
        // Targets a gpsFolder directory under the public Pictures directory. If it is missing and
        // cannot be created, the method returns null, which callers treat as failure.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), PhotoGallery.gpsFolder);
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d("MyCameraApp", "failed to create directory");
            return null;
        }

        // Locale.US keeps the digits of the yyyyMMdd_HHmmss stamp ASCII whatever the device locale
        // is.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        if (mediaType == 1) {
            return new File(mediaStorageDir.getPath() + File.separator + stamp + ".jpg");
        }
        if (mediaType != 2) {
            return null;
        }
        return new File(mediaStorageDir.getPath() + File.separator + stamp + ".mp4");
    }

    /**
     * Builds the chain transform, exposure 0, saturation 1, movie writer. Exposure 0 and
     * saturation 1 leave the image unchanged until a controller adjusts them. It then wraps the
     * exposure and saturation filters in new controllers and installs the group on the view.
     */
    private void applyFullPipeline(boolean setZoom) {
        List<GPUImageFilter> filters = new LinkedList<>();
        filters.add(transformFilter);
        // A fresh exposure filter starts at 0. The current brightnessLevel reaches it only on the
        // next brightness-button repeat.
        brightnessFilter = new GPUImageExposureFilter(0f);
        filters.add(brightnessFilter);

        contrastFilter =  new GPUImageSaturationFilter(1f);
        filters.add(contrastFilter);

        videoFilter = new GPUImageMovieWriter();
        filters.add(videoFilter);


        contrastController = new FilterIntensityController(contrastFilter);

        brightnessController = new FilterIntensityController(brightnessFilter);


        this.filterGroup = new GPUImageFilterGroup(filters);

        gpuImageView.setFilter(filterGroup);

        if (setZoom) {
            // The cast truncates zoomLevel and uses it as a hardware zoom index. For example,
            // zoomLevel 2.7 selects index 2.
            setCameraZoom((int)zoomLevel);
        }
    }

    /**
     * Chain: transform, ColorIntensityFilter, saturation 0, exposure, gamma 1, movie writer. Only
     * brightnessController is rebuilt here; contrastController keeps the filter made by the last
     * full pipeline.
     */
    private void applyNightPipeline(boolean setZoom) {
        List<GPUImageFilter> filters = new LinkedList<>();
        filters.add(transformFilter);
        filters.add(new ColorIntensityFilter());
        // Saturation 0 removes colour before the exposure and gamma stages.
        filters.add(new GPUImageSaturationFilter(0f));
        brightnessFilter = new GPUImageExposureFilter(0f);
        filters.add(brightnessFilter);
        // A gamma of 1.0 leaves tones unchanged until something adjusts it.
        filters.add(new GPUImageGammaFilter(1f));
        videoFilter = new GPUImageMovieWriter();
        filters.add(videoFilter);
        brightnessController = new FilterIntensityController(brightnessFilter);
        this.filterGroup = new GPUImageFilterGroup(filters);
        gpuImageView.setFilter(filterGroup);

        if (setZoom) {
            setCameraZoom((int)zoomLevel);
        }
    }

    /**
     * Same chain as applyNightPipeline but without the zero-saturation stage, so the output of
     * ColorIntensityFilter keeps its colour.
     */
    private void applyDayPipeline(boolean setZoom) {
        List<GPUImageFilter> filters = new LinkedList<>();
        filters.add(transformFilter);
        filters.add(new ColorIntensityFilter());
        brightnessFilter = new GPUImageExposureFilter(0f);
        filters.add(brightnessFilter);
        filters.add(new GPUImageGammaFilter(1f));
        videoFilter = new GPUImageMovieWriter();
        filters.add(videoFilter);
        brightnessController = new FilterIntensityController(brightnessFilter);
        this.filterGroup = new GPUImageFilterGroup(filters);
        gpuImageView.setFilter(filterGroup);

        if (setZoom) {
            setCameraZoom((int)zoomLevel);
        }
    }

    /**
     * On stop: ends the writer, registers the file with PhotoGallery, flashes and refreshes the
     * thumbnail, resets the timer, re-enables the buttons and inserts a MediaStore row. On start:
     * creates an .mp4 path, starts the writer, locks the buttons and starts the timer, or shows a
     * toast if no file could be created.
     */
    private void toggleRecording() {
        if (isRecording) {
            isRecording = false;
            videoFilter.stopRecording();
            PhotoGallery.getInstance().addGpsFile(recordingFile);
            // A second thumbnail refresh runs 1000 ms later, this time without the flash.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    showCaptureFeedback(false);

                }
            },1000);

            showCaptureFeedback(true);

            resetRecordingTimer();

            thumbnailView.setEnabled(true);
            nightModeButton.setEnabled(true);
            dayModeButton.setEnabled(true);

            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.TITLE, PhotoGallery.gpsFolder);
                values.put(MediaStore.Video.Media.DESCRIPTION, PhotoGallery.gpsFolder);
                values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                // BUCKET_ID is the hash of the lower-cased file path, and the "_data" column
                // stores the absolute path directly.
                values.put(MediaStore.Video.Media.BUCKET_ID, recordingFile.toString().toLowerCase(Locale.US).hashCode());
                values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, recordingFile.getName().toLowerCase(Locale.US));
                values.put("_data", recordingFile.getAbsolutePath());

                ContentResolver cr = this.getContentResolver();
                // A failed insert is only logged; the file stays on disk and in PhotoGallery.
                cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        else {
            recordingFile  = createOutputFile(2);

            if (recordingFile != null) {
                isRecording = true;
                // The output size is the display size in pixels from readScreenSize, not the size
                // of the preview view.
                videoFilter.startRecording(recordingFile.getAbsolutePath(),
                        screenWidth,
                        screenHeight
                );

                // Mode switching and the gallery are blocked while recording, because a pipeline
                // rebuild would replace the writer that is recording.
                thumbnailView.setEnabled(false);
                nightModeButton.setEnabled(false);
                dayModeButton.setEnabled(false);

                startRecordingTimer();
            }

            else {
                Toast.makeText(this, "Can't crate file for record.", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void addToGallery(File file, ContentValues values) {
    }

    /**
     * Shared entry point for the volume keys and adButton.
     */
    private void capturePhoto() {
        saveStillImage();
    }

    /**
     * Renders the current filtered frame at the view's size into gpsFolder, named with the same
     * timestamp pattern as createOutputFile. Saving is asynchronous; the listener receives a
     * content Uri.
     */
    private void saveStillImage() {
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        gpuImageView.saveToPictures(PhotoGallery.gpsFolder, stamp + ".jpg", gpuImageView.getWidth(), gpuImageView.getHeight(), new GPUImageView.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(Uri uri) {
                // getRealPathFromUri turns the content Uri into a file path through the DATA
                // column before it is given to PhotoGallery.
                PhotoGallery.getInstance().addGpsPath(getRealPathFromUri(getApplicationContext(),uri));
                showCaptureFeedback(true);
                ContentValues values = null;
                try {
                    values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, PhotoGallery.gpsFolder);
                    values.put(MediaStore.Images.Media.DESCRIPTION, PhotoGallery.gpsFolder);
                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    values.put(MediaStore.Images.Media.BUCKET_ID, uri.toString().toLowerCase(Locale.US).hashCode());
                    values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, new File(uri.getPath()).getName().toLowerCase(Locale.US));

                    values.put("_data", new File(uri.getPath()).getAbsolutePath());

                    ContentResolver cr = getContentResolver();
                    cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    addToGallery(new File(uri.getPath()), values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void onFlashOff() {

    }


    boolean isTouchHeld  = false;

    /**
     * Shared by the four zoom and brightness buttons. ACTION_DOWN starts the repeat loop, and
     * ACTION_UP stops it by clearing isTouchHeld. Returning true consumes the events, so these
     * buttons never get a click.
     */
    View.OnTouchListener zoomTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isTouchHeld = true;
                    view.setPressed(true); // Show pressed State before starting repeat
                    repeatAdjust(view); // Perform repeat action
                    break;

                case MotionEvent.ACTION_UP:
                    isTouchHeld = false;
                    // Show nonpressed state after repeat action is finished
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The pressed look is cleared 100 ms after release.
                            view.setPressed(false);
                        }
                    }, 100);
                    return true;
            }
            return true;
        }
    };

    /**
     * Reschedules itself every 100 ms and checks isTouchHeld on each run, so releasing the button
     * ends the loop at the next check. zoomStep also grows while a brightness button is held, but
     * only the zoom branches read it.
     */
    private void repeatAdjust(View view) {
        if (isTouchHeld) {
            int id = view.getId();
            if        (id == IdRes.zoomOut ) {
                setZoomLevel(zoomLevel - zoomStep);
            } else if (id == IdRes.zoomIn  ) {
                setZoomLevel(zoomLevel + zoomStep);
            } else if (id == IdRes.brightUp  ) {
                if (brightnessLevel <= 30) {
                    ++brightnessLevel;
                    if(        brightnessController != null){
                        brightnessController.applyIntensity(brightnessLevel);
                    }
                    // The text is formatted with no decimals, and every '1' gets a leading space.
                    // For example, 12 becomes " 12 X Bright".
                    brightText.setText((String.format(Locale.US,"%.0f X Bright",(float) brightnessLevel)).replace("1"," 1"));
                }
            } else if (id == IdRes.brightDown  ) {
                if (brightnessLevel >= 0) {
                    --brightnessLevel;
                    if(brightnessController != null){
                        brightnessController.applyIntensity(brightnessLevel);
                    }
                    brightText.setText((String.format(Locale.US,"%.0f X Bright",(float) brightnessLevel)).replace("1"," 1"));
                }
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    zoomStep+= 0.1;
                    repeatAdjust(view);
                }
            }, 100);
        }else {
            // Runs on the first scheduled check after release, which sets the step back to its
            // starting size.
            zoomStep = 0.1f;
        }
    }

    /**
     * Acts only while flashOn is set and a camera is open; any parameter error is logged.
     */
    private void turnOffFlash() {
        try {
            if(flashOn) {
                if(cameraHolder.camera != null) {
                    Camera.Parameters parameters = cameraHolder.camera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    cameraHolder.camera.setParameters(parameters);
                    flashOn = false;
                    onFlashOff();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Chooses a hardware zoom index with findZoomIndex, then applies a uniform scale matrix to
     * transformFilter for the rest. Below the top ratio the scale is 1. At the top ratio it is
     * zoomLevel divided by that ratio: with a top ratio of 400, zoomLevel 6 gives 6 / 4 = 1.5. The
     * camera must be open, because getParameters is called on cameraHolder.camera.
     */
    private void applyZoom() {

        Camera.Parameters parameters = cameraHolder.camera.getParameters();

        if (parameters.isZoomSupported()) {
            List<Integer> lst = parameters.getZoomRatios();
            int zoomIdx = 0;

            // With no ratio list, [100] stands for 1.0x, so the index is 0 and the whole zoom
            // becomes the GPU scale.
            if (lst == null || lst.size() == 0) {
                lst = new ArrayList<>();
                lst.add(100);
            }

            zoomIdx = findZoomIndex(lst);

            // setParameters is called only when the index actually changes.
            if (parameters.getZoom() != zoomIdx) {
                parameters.setZoom(zoomIdx);
                cameraHolder.camera.setParameters(parameters);
            }

            // Between two ratios the hardware stays at the lower one. For example, with
            // [100,150,200,400] and zoomLevel 1.7 the camera sits at 1.5x and the scale stays 1.
            if (zoomIdx < lst.size() - 1) {
                scaleFactor = 1f;
            } else {
                scaleFactor = zoomLevel / ((float) lst.get(zoomIdx) / 100);
            }
        }

        float[] mvp = new float[16];
        Matrix.setIdentityM(mvp, 0);
        Matrix.scaleM(mvp, 0, scaleFactor,scaleFactor,scaleFactor);

        transformFilter.setTransform3D(mvp);
        if(zoomLevel  < 9.999f){
            // For example, 2.5 shows "2.5 X ZOOM" and 10.0 shows " 10.0 X ZOOM".
            zoomText.setText(String.format(Locale.US,"%.1f X ZOOM", (zoomLevel)).replace("1"," 1"));

        }else {
            zoomText.setText(String.format(Locale.US,"%.1f X ZOOM", (zoomLevel)).replace("1"," 1"));
        }
    }

    /**
     * Centres the indicator on the touch point, switches to FOCUS_MODE_AUTO, restarts the preview
     * and runs one autofocus pass. The touch position only places the indicator; no focus area is
     * passed to the camera. The indicator changes to the done image and hides after one second,
     * whether the pass ends in the callback or in an exception.
     */
    void focusAtPoint(final MotionEvent event) {
        if (cameraHolder != null && cameraHolder.camera != null) {
            // Cancels a hide still pending from an earlier tap, so it cannot hide the new
            // indicator early.
            mainHandler.removeCallbacks(hideFocusRunnable);

            focusIndicator.setX(event.getX() - (focusIndicator.getWidth() / 2));
            focusIndicator.setY(event.getY() - (focusIndicator.getHeight() / 2));
            focusIndicator.setImageResource(DrawableIds.focusStart);

            focusIndicator.setVisibility(View.VISIBLE);


            try {
                Camera camera = cameraHolder.camera;
                camera.cancelAutoFocus();
                Camera.Parameters params = camera.getParameters();

                // This replaces the continuous-picture mode set in configureCamera; the mode stays
                // auto until the camera is reopened.
                if (!params.getFocusMode().contentEquals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }

                camera.cancelAutoFocus();

                camera.setParameters(params);
                camera.startPreview();

                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        focusIndicator.setImageResource(DrawableIds.focusDone);
                        mainHandler.postDelayed(hideFocusRunnable, 1000);
                    }
                });
            } catch(Exception e) {
                e.printStackTrace();
                focusIndicator.setImageResource(DrawableIds.focusDone);
                mainHandler.postDelayed(hideFocusRunnable, 1000);
            }

        }

    }

    /**
     * Reads the DATA column of the first row for the Uri. The cursor is closed in finally even
     * when an exception escapes. The query must return a cursor with that column, or the method
     * throws.
     */
    public String getRealPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Creates a new GPUImageView on each resume and inserts it at index 0, so the container's
     * other children draw over it; onPause removes it again. Its touch listener treats a
     * single-finger press and release within 200 px on each axis as a tap to focus.
     */
    void setupPreview() {

        gpuImageView = new GPUImageView(this);
        // Add the preview view as the first child to the container

        previewContainer.addView(gpuImageView, 0, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        gpuImageView.setOnTouchListener(new View.OnTouchListener() {
            private float mX = 0, mY = 0;
            private int threshold = 200;

            // For example, down at (100,100) and up at (250,120) gives dx 150 and dy 20, both
            // within 200, so the move counts as a tap.
            private boolean isSmallMove(float x1, float x2, float y1, float y2) {
                float dx = Math.abs(x1 - x2);
                float dy = Math.abs(y1 - y2);
                return dx <= threshold && dy <= threshold;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (cameraHolder != null && cameraHolder.camera != null) {
                    if (event.getPointerCount() == 1 && canFocus) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                mX = event.getX();
                                mY = event.getY();
                                break;
                            case MotionEvent.ACTION_UP:
                                if (isSmallMove(mX, event.getX(), mY, event.getY())) {
                                    focusAtPoint(event);
                                }
                                break;
                        }
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        canFocus = true;
                    }
                    return true;
                } else {
                    // With no open camera the events are not consumed and pass on to other
                    // handlers.
                    return false;
                }
            }
        });
    }


    /**
     * Reads the default display's size in pixels. It is called once in onCreate, and the values
     * are later used as the recording size.
     */
    public void readScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth  = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    private int screenWidth;
    private int screenHeight;

    /**
     * Public with a View parameter, the form an XML onClick handler takes. It hides the permission
     * panel and opens this app's details page in system settings.
     */
    public void btnTurnOn_Click(View view) {
        permissionView.setVisibility(View.GONE);

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Sets the hardware zoom index directly and shows its ratio, for example ratio 200 as "x 2.0".
     * Any failure, such as a closed camera or an index beyond the ratio list, is caught and
     * logged.
     */
    public void setCameraZoom(int index) {
            try{

                Camera.Parameters params  = cameraHolder.camera.getParameters();
                params.setZoom(index);
                cameraHolder.camera.setParameters(params);

                zoomText.setText(String.format(Locale.US,"x %.1f", ((float)params.getZoomRatios().get(index)) / 100f));
            } catch (Exception e) {
                e.printStackTrace();
            }

    }



    /**
     * Volume keys are consumed on both press and release, so the system volume does not change. A
     * photo is taken only on ACTION_DOWN; holding the key makes auto-repeat deliver more
     * ACTION_DOWN events, each of which captures again.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    capturePhoto();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    capturePhoto();
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Shows the time text, cancels any earlier task and ticks once a second after a one-second
     * delay. For example, 75 s shows "01:15" and 3725 s gives hours 1, minutes 2 and seconds 5,
     * shown as "1:02:05".
     */
    void startRecordingTimer() {
        recordTimeText.setVisibility(View.VISIBLE);
        if (recordTimerTask != null)
            recordTimerTask.cancel();

        recordTimerTask = new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds+=1;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long hours = elapsedSeconds / (60 * 60);
                        long mins = (elapsedSeconds / 60) - (hours * 60);
                        long secs = (elapsedSeconds) - ((hours * 60 * 60) + (mins * 60));

                        String minStr = mins < 10 ? String.format(Locale.US,"0%d", mins) : String.valueOf(mins);
                        String secStr = secs < 10 ? String.format(Locale.US,"0%d", secs) : String.valueOf(secs);

                        if (hours == 0) {
                            recordTimeText.setText(minStr + ":" + secStr);
                        } else {
                            recordTimeText.setText(hours + ":" + minStr + ":" + secStr);
                        }
                    }
                });
            }
        };

        // Timer.schedule throws IllegalStateException once recordTimer has been cancelled in
        // onDestroy.
        recordTimer.schedule(recordTimerTask, 1000, 1000);
    }

    /**
     * Does nothing while countdownTask is null. Otherwise it hides the shared time view, which
     * also hides the recording time.
     */
    void stopCountdownTimer() {
        if (countdownTask != null) {
            countdownText.setText("00:00");
            countdownText.setVisibility(View.GONE);

            countdownTask.cancel();
            countdownTask = null;
        }
    }

    /**
     * Acts only when a task exists. It zeroes the count and the text; the view's visibility is
     * left unchanged.
     */
    void resetRecordingTimer() {
        if (recordTimerTask != null) {
            elapsedSeconds = 0;
            recordTimeText.setText("00:00:00");
            recordTimerTask.cancel();
            recordTimerTask = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }






    /**
     * Dispatches by view id. nightModeButton selects itself, shows nightModeIcon and builds
     * applyDayPipeline; dayModeButton does the opposite with applyNightPipeline. Both pass false,
     * so the hardware zoom is left alone, while the shared transformFilter keeps the GPU scale.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The photo is saved asynchronously; the ad call is only delayed by one second and does
        // not wait for the save to finish.
        if (id == IdRes.adButton) {
            capturePhoto();

            // Show the ad a second after the capture
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Pasa_N_Ac.showAd(MainActivity.this, null);
                }
            }, 1000);
        }
        else if (id == IdRes.nightModeButton) {
            modeIcon.setImageResource(DrawableIds.nightModeIcon);

            nightModeButton.setSelected(true);

            // Logic for nightModeButton click
            dayModeButton.setSelected(false);
            applyDayPipeline(false);
        } else if (id == IdRes.dayModeButton) {
            // Logic for dayModeButton click
            nightModeButton.setSelected(false);
            dayModeButton.setSelected(true);

            applyNightPipeline(false);
            modeIcon.setImageResource(DrawableIds.dayModeIcon);

        } else if (id == IdRes.recordButton) {
            // Logic for recordButton click
            toggleRecording();
        } else if (id == IdRes.thumbnailView) {
            // Open the photo viewer when the gallery is not empty
            if (PhotoGallery.getInstance().sizeOf(2) > 0) {
                // Opens the viewer at position 0, and only when PhotoGallery holds at least one
                // item in category 2.
                Intent intent = new Intent(this, PhotoViewActivitynew.class);
                intent.putExtra("pos", 0);
                intent.putExtra("isNight", 2);
                intent.putExtra("activity",  "photoview");
                startActivity(intent);
            }

        }
    }

    private OrientationEventListener       orientationEventListener;

    File recordingFile;

    // Main Logic Flow
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before setContentView, and bindViews must follow
        // setContentView. The camera is not opened here; onResume opens it.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.mainLayout);
        readScreenSize();

        // Initialize views and listeners
        bindViews();
        initOptionalViews();
        // setupListeners attaches to the views found by bindViews, so it has to run after them.
        setupListeners();

        cameraHelper = new CameraRotation();
        cameraHolder = new CameraHolder();

        // Check for camera hardware support, including flash
        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        recordTimer = new Timer();
        backgroundTimer = new Timer();
    }

    /**
     * Also creates transformFilter here, before any pipeline in onResume uses it. It marks
     * nightModeButton as selected initially and builds the orientation listener, which onResume
     * enables and onPause disables.
     */
    private void setupListeners() {
        transformFilter = new GPUImageTransformFilter();
        // Set touch listeners for zoom and brightness buttons
        zoomInButton.setOnTouchListener(zoomTouchListener);
        brightDownButton.setOnTouchListener(zoomTouchListener);
        zoomOutButton.setOnTouchListener(zoomTouchListener);
        brightUpButton.setOnTouchListener(zoomTouchListener);

        // Set on click listeners for various buttons
        nightModeButton.setOnClickListener(this);
        adButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        dayModeButton.setOnClickListener(this);
        thumbnailView.setOnClickListener(this);

        nightModeButton.setSelected(true);


        orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int degrees) {
                // Readings run from 0 to 359; ORIENTATION_UNKNOWN arrives when the device lies
                // flat.
                if (degrees == ORIENTATION_UNKNOWN) return; // Flat, invalid orientation

                if (degrees >= 315 || degrees < 45) { // Portrait
                } else {
                    // Readings 45..134 map to 90, 135..224 to 0 and 225..314 to 270.
                    if (degrees >= 45 && degrees < 135) { // Landscape (reverse)
                        orientationDegrees = 90;
                    } else if (degrees >= 135 && degrees < 225) { // Portrait (reverse)
                        orientationDegrees = 0;
                    } else if (degrees >= 225 && degrees < 315) { // Landscape
                        orientationDegrees = 270;
                    }
                }
                orientationDegrees = 0;
            }
        };
    }

    // Lifecycle Methods
    @Override
    protected void onDestroy() {
        // Cancelling both timers stops their scheduled tasks, and the timers cannot be reused
        // afterwards.
        super.onDestroy();
        recordTimer.cancel();
        backgroundTimer.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The flash is turned off while the camera is still open, since turnOffFlash needs
        // cameraHolder.camera.
        turnOffFlash();

        if (isRecording) {
            // A recording is stopped before the camera is released, so the writer is finalised and
            // the file is registered.
            toggleRecording();
        }

        resetRecordingTimer();
        stopCountdownTimer();

        // Release camera and related resources
        cameraHolder.releaseCamera();
        // Removing the view matters because setupPreview adds a new GPUImageView on every resume;
        // without this, views would stack up in the container.
        previewContainer.removeView (gpuImageView);

        orientationEventListener.disable();
        releaseOptionalViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean granted = true;

        // 0 equals PackageManager.PERMISSION_GRANTED; any other result clears granted.
        for (int r : grantResults) {
            if (r != 0) {
                granted = false;
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh preview view and the full pipeline are installed before resumeCamera opens the
        // camera and hands it to that view.
        setupPreview();

        applyFullPipeline(true);
        cameraHolder.resumeCamera();
        // This check and the dayModeButton check below both run. The later one makes the last
        // call, so its branch decides the final pipeline and icon.
        if (nightModeButton.isSelected()) {
            applyNightPipeline(false);
            applyDayPipeline(true);
            modeIcon.setImageResource(DrawableIds.nightModeIcon);

        }
        else {
            applyDayPipeline(false);
            applyNightPipeline(true);
            modeIcon.setImageResource(DrawableIds.dayModeIcon);

        }
        // If dayModeButton is selected, applyNightPipeline(true) ends up installed with the day
        // icon; otherwise applyDayPipeline(true) ends up installed with the night icon.
        if (dayModeButton.isSelected()) {
            modeIcon.setImageResource(DrawableIds.dayModeIcon);
            applyDayPipeline(false);
            applyNightPipeline(true);

        }else {
            applyNightPipeline(false);
            applyDayPipeline(true);
            modeIcon.setImageResource(DrawableIds.nightModeIcon);
        }

        // The listener is enabled only when the device has a sensor that can report orientation.
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        }

        // Reloads the gallery and refreshes the thumbnail without the flash animation.
        PhotoGallery.getInstance().loadGps();
        showCaptureFeedback(false);
    }

    /**
     * Clamps to 1..15, so 15.3 becomes 15 and 0.9 becomes 1. It sets scaleFactor to zoomLevel
     * before applyZoom, so when hardware zoom is unsupported the GPU scale is the whole zoom.
     * Needs an open camera, because applyZoom reads its parameters.
     */
    public void setZoomLevel(float factor) {
        zoomLevel = factor;
        if (zoomLevel > 15f) {
            zoomLevel = 15f;
        } else if (zoomLevel < 1f) {
            zoomLevel = 1f;
        }

        scaleFactor = zoomLevel;
        applyZoom();
    }
}
