/*
 * Runs a full-screen camera screen that draws the live preview through a GPUImage filter group,
 * with hold-to-repeat zoom and exposure buttons, tap-to-focus, flash, photo capture and video
 * recording. onCreate binds views and listeners and creates the CameraController; onResume builds
 * a fresh GPUImageView, opens the camera into it, then installs a photo or video filter chain.
 * Every chain starts with the shared transform filter, which carries the software part of the
 * zoom, and ends with a movie writer used for recording. Saved photos and videos go to
 * PhotoGallery and the MediaStore, and the gallery button shows the latest one. setupPreviewView
 * must run before the camera starts, because startCamera hands the camera to gpuView.
 */
package com.valdavex.telescopehdcamera.nightnew;

import android.animation.Animator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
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
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.valdavex.telescopehdcamera.PhotoViewActivitynew;
import com.valdavex.telescopehdcamera.adhelper.Pasa_N_Ac;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import app.camera.CameraRotation;
import app.camera.ColorIntensityFilter;
import app.camera.FilterIntensityController;
import app.camera.OverlayController;
import app.camera.PhotoGallery;
import app.camera.PrefsUtils;
import app.camera.TintFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;
import app.res.DrawableIds;
import app.res.IdRes;
import app.res.LayoutIds;

/**
 * The activity is the click listener for every button wired in setupListeners, and onClick tells
 * them apart by view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView recordTimeHint;
    private TextView percentLabel;
    private ImageView zoomInButton;
    private ImageView zoomOutButton;
    private ImageView brightnessDownButton;
    private ImageView brightnessUpButton;
    private TextView timerText;
    ConstraintLayout recordPanel;
    private View thumbnailFlash;
    private LinearLayout previewContainer;
    private ImageView focusIndicator;
    private ImageView panelFrame;
    private ImageView flashButton;
    private ImageView photoModeButton;
    private ImageView captureButton;
    private ImageView overlayView;
    private ImageView recordButton;
    private ImageView panelToggleButton;
    private ImageView videoModeButton;
    private ImageView focusLockButton;
    private ImageView galleryButton;
    private ImageView resetZoomButton;
    private View overlayPanel;
    private TextView zoomLabel;
    private ImageView cameraSwitchButton;
    /**
     * Wraps the exposure filter of whichever chain is installed; each chain rebuild replaces it.
     * It stays null until the first chain is built, which is why handleHoldAction checks it.
     */
    private FilterIntensityController adjustmentControl;
    /**
     * Only applyZoomFilters assigns this, wrapping that chain's saturation filter.
     */
    private FilterIntensityController secondaryAdjustment;
    private OverlayController overlayController;


    private float baseZoom = 0f;
    /**
     * Requested total magnification, restored from prefs in bindViews and clamped to 1..15 by
     * setZoomLevel; the reset button sets it to 0 directly.
     */
    private float zoomLevel = 1f;
    /**
     * Per-tick zoom increment while a zoom button is held; handleHoldAction raises it by 0.1 each
     * repeat and puts it back to 0.1 once the button is released.
     */
    float zoomStep = 0.1f;
    /**
     * Exposure amount passed to adjustmentControl and shown with a % sign. The guards in
     * handleHoldAction are checked before the change, so the value can reach 31 at the top and -1
     * at the bottom.
     */
    int exposureSteps = 0;

    private Timer clockTimer;
    private Timer secondaryTimer;

    private CameraRotation cameraHelper;
    private GPUImageFilter filterChain;
    private GPUImageExposureFilter brightnessFilter;
    private GPUImageSaturationFilter saturationFilter;
    /**
     * Last filter of the current chain. Each chain rebuild creates a new writer, and
     * toggleRecording always uses whichever one is stored here.
     */
    private GPUImageMovieWriter recorder;
    /**
     * First filter of every chain. applyZoomToCamera writes the scale matrix into it, and
     * rebuilding a chain reuses it, so the software zoom survives a mode switch. Only the reset
     * button replaces it.
     */
    private GPUImageTransformFilter matrixRenderer;
    private GPUImageView gpuView;
    private CameraController cameraController;

    /**
     * Software scale applied by matrixRenderer on top of the hardware zoom ratio; 1 means no extra
     * scaling.
     */
    private float appliedZoom =1.0f;
    private boolean isTouchBusy = false;
    private int pendingCount =0;

    private int lastCount = 0;
    /**
     * While this is non-null, focus-lock and camera-switch clicks are ignored, and
     * hideRecordingIndicator cancels it.
     */
    private TimerTask indicatorTask;
    private TimerTask clockTask;
    /**
     * Written on the Timer thread in clockTask and read on the UI thread when the label is
     * formatted.
     */
    private long elapsedSeconds = 0;
    /**
     * Created while the activity is constructed, so it posts to the main thread.
     */
    private Handler uiHandler =new Handler();
    /**
     * Posted one second after a focus finishes. focusAt removes any pending copy first so that an
     * earlier tap's timer cannot hide the indicator for a new tap.
     */
    private Runnable hideFocusRunnable =new Runnable() {
        @Override
        public void run() {
            focusIndicator.setVisibility(View.GONE);

        }
    };
    /**
     * 0 means panelFrame is shown and 1 means it is hidden; the panel toggle click flips between
     * the two.
     */
    int panelState = 0;
    private boolean isAutoMode = true;
    private boolean isRecording = false;
    private boolean hasFlash;
    /**
     * Target of the recording in progress; set when a recording starts and registered with
     * PhotoGallery and the MediaStore when it stops.
     */
    File outputFile;
    private boolean flashOn;
    /**
     * Display size in pixels from readScreenSize, passed as the output size when a recording
     * starts.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Set and cleared by zoomTouchListener. handleHoldAction keeps rescheduling itself only while
     * this stays true.
     */
    boolean isPressingButton = false;


    private OrientationEventListener orientationListener;
    private int displayRotation = 0;


    /**
     * Shared by the two zoom and two brightness buttons. ACTION_DOWN starts the repeat loop in
     * handleHoldAction, and UP or CANCEL clears the flag, which ends the loop on its next tick.
     * Returning true keeps the UP event coming to this listener.
     */
    View.OnTouchListener zoomTouchListener= new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isPressingButton = true;
                    view.setPressed(true);
                    handleHoldAction(view);
                    break;


                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    isPressingButton = false;
                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                            view.setPressed(false);
                        }
                    }, 100L);
                    break;
            }

            return true;
        }
    };



    private void addToGallery(File outputFile, ContentValues contentValues) {
    }

    /**
     * Shows the capture button and hides the record button, timer and record panel. It also puts
     * the camera back on continuous-picture focus; focus-lock clicks and the autofocus callback
     * both call it.
     */
    private void showPhotoControls() {
        captureButton.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.INVISIBLE);
        cameraController.resetFocus();
        timerText.setVisibility(View.GONE);
        recordPanel.setVisibility(View.GONE);
    }

    /**
     * Mirror of showPhotoControls: shows the record button, timer and panel, and switches the
     * camera to continuous-video focus.
     */
    private void showRecordingControls() {
       captureButton.setVisibility(View.INVISIBLE);
        recordButton.setVisibility(View.VISIBLE);
        cameraController.setVideoFocus();
        timerText.setVisibility(View.VISIBLE);
        recordPanel.setVisibility(View.VISIBLE);

    }

    /**
     * Must run before setupListeners, which attaches listeners to these views. recordTimeHint and
     * timerText are bound to the same view id, so the clock and hideRecordingIndicator write to
     * the same TextView.
     */
    private void bindViews() {
        zoomLevel = PrefsUtils.getFloat(this, "currentZoom", 1f);

        zoomInButton = findViewById(IdRes.zoomIn);
        zoomOutButton = findViewById(IdRes.zoomOut);
        brightnessDownButton = findViewById(IdRes.brightnessDown);
        brightnessUpButton = findViewById(IdRes.brightnessUp);
        recordTimeHint = findViewById(IdRes.recordTimer);
        timerText = findViewById(IdRes.recordTimer);
        recordPanel = findViewById(IdRes.recordPanel);
        thumbnailFlash = findViewById(IdRes.thumbnailFlash);
        previewContainer = findViewById(IdRes.previewContainer);
        focusIndicator = findViewById(IdRes.focusIndicator);
        panelFrame = findViewById(IdRes.panelFrame);
        flashButton = findViewById(IdRes.flashButton);
        photoModeButton = findViewById(IdRes.photoModeButton);
        captureButton = findViewById(IdRes.captureButton);
        overlayView = findViewById(IdRes.overlayView);
        // Created here and started in onResume.
        overlayController = new OverlayController(this);
        overlayController.setCompassImage(overlayView);
        overlayController.setLabels(
                findViewById(IdRes.overlayFirstLabel),
                findViewById(IdRes.overlaySecondLabel)
        );
        recordButton = findViewById(IdRes.recordButton);
        panelToggleButton = findViewById(IdRes.panelToggleButton);
        videoModeButton = findViewById(IdRes.videoModeButton);
        focusLockButton = findViewById(IdRes.focusLockButton);
        galleryButton = findViewById(IdRes.galleryButton);
        resetZoomButton = findViewById(IdRes.resetZoomButton);
        overlayPanel = findViewById(IdRes.overlayPanel);
        zoomLabel = findViewById(IdRes.zoomLabel);
        percentLabel = findViewById(IdRes.percentLabel);
        cameraSwitchButton = findViewById(IdRes.cameraSwitchButton);
    }

    /**
     * Loads the newest PhotoGallery entry into the gallery button with Glide and leaves the
     * thumbnail unchanged when there is none. With animate set, thumbnailFlash fades to full
     * opacity over 200 ms and then snaps back to transparent, giving a flash effect.
     */
    private void refreshThumbnail(boolean animate) {
        String path = PhotoGallery.getInstance().latestBinocularsUri(1);
        if (path != null) {
            Glide.with(this).load(path).into(galleryButton);
        }

        if (animate) {
            thumbnailFlash.animate()
                    .alpha(1f)
                    .setDuration(200)
                    .setInterpolator(new AccelerateInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        public void onAnimationEnd(Animator animation) {
                            thumbnailFlash.setAlpha(0f);
                        }

                        public void onAnimationCancel(Animator animation) {}
                        public void onAnimationRepeat(Animator animation) {}
                        public void onAnimationStart(Animator animation) {}
                    }).start();
        }
    }

    /**
     * Camera zoom ratios are integer percentages, so 100 means 1x. The method returns the lower
     * index of the first adjacent pair that brackets zoomLevel, or the last index if none does.
     * For example, with ratios 100, 150, 200 and 300, zoomLevel 2.5 gives 2 and zoomLevel 4 gives
     * 3. A one-element list skips the loop and returns 0.
     */
    private int findZoomIndex(List zoomRatios) {
        for (int i = 0; i < zoomRatios.size() - 1; i++) {
            double next = (double) ((Integer) zoomRatios.get(i + 1)) / 100.0;
            double current = (double) ((Integer) zoomRatios.get(i)) / 100.0;
            if (current <= (double) zoomLevel && (double) zoomLevel <= next) {
                return i;
            }
        }
        return zoomRatios.size() - 1;
    }

    /**
     * Builds a timestamped path under the public Pictures directory in
     * PhotoGallery.binocularsFolder. It returns null for a type other than 1 or 2, or when the
     * directory cannot be created. Two calls within the same second produce the same name.
     */
    private File createOutputFile(int type) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), PhotoGallery.binocularsFolder);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.d("MyCameraApp", "failed to create directory");
            return null;
        }

        String stamp = (new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)).format(new Date());
        // 1 = photo, 2 = video
        if (type == 1) {
            return new File(dir.getPath() + File.separator + stamp + ".jpg");
        } else if (type == 2) {
            return new File(dir.getPath() + File.separator + stamp + ".mp4");
        }

        return null;
    }

    /**
     * Also creates matrixRenderer here, so it exists before onResume builds the first filter
     * chain. The orientation listener is enabled in onResume and disabled in onPause.
     */
    private void setupListeners() {
        resetZoomButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        matrixRenderer = new GPUImageTransformFilter();
        zoomInButton.setOnTouchListener(zoomTouchListener);
        brightnessDownButton.setOnTouchListener(zoomTouchListener);
        zoomOutButton.setOnTouchListener(zoomTouchListener);
        brightnessUpButton.setOnTouchListener(zoomTouchListener);
        photoModeButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        panelToggleButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        videoModeButton.setOnClickListener(this);
        focusLockButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        photoModeButton.setSelected(true);
        cameraSwitchButton.setOnClickListener(this);
        orientationListener = new OrientationEventListener( this, 3) {
            public void onOrientationChanged(int rotation) {
                // OrientationEventListener reports -1 when the device lies flat and no orientation
                // can be found, so that reading is skipped.
                if (rotation == -1) {
                    return;
                }

                if (rotation >= 315 || rotation < 45) {
                    displayRotation = 0;
                } else if (rotation >= 45 && rotation < 135) {
                    displayRotation = 90;
                } else if (rotation >= 135 && rotation < 225) {
                    displayRotation = 0;
                } else if (rotation >= 225 && rotation < 315) {
                    displayRotation = 270;
                }

                displayRotation = 0;
            }
        };
    }

    private void initViewState() {
    }
    /**
     * Starts a recording or stops the current one, depending on isRecording.
     */
    private void toggleRecording() {
        if (isRecording) {
            // Stop path: finalise the writer, register the file, refresh the thumbnail at once
            // with the flash and again unanimated one second later, reset the clock, and re-enable
            // the buttons that were locked during recording.
            isRecording = false;

            try {
                recorder.stopRecording();
            } catch (Exception ignored) {
            }

            PhotoGallery.getInstance().addBinocularsFile(outputFile);
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    MainActivity.this.refreshThumbnail(false);
                }
            }, 1000L);
            refreshThumbnail(true);
            resetClock();
            galleryButton.setEnabled(true);
            photoModeButton.setEnabled(true);
            videoModeButton.setEnabled(true);

            try {
                ContentValues values = new ContentValues();
                values.put("title", PhotoGallery.binocularsFolder);
                values.put("description", PhotoGallery.binocularsFolder);
                values.put("datetaken", System.currentTimeMillis());
                // bucket_id is the hash of the lowercased absolute path and _data is the file
                // path, so the MediaStore row points straight at the written file.
                values.put("bucket_id", outputFile.toString().toLowerCase(Locale.US).hashCode());
                values.put("bucket_display_name", outputFile.getName().toLowerCase(Locale.US));
                values.put("_data", outputFile.getAbsolutePath());
                this.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Start path: a null file aborts with a toast before any state changes.
            this.outputFile = this.createOutputFile(2);
            if (this.outputFile == null) {
                Toast.makeText(this, "Can't crate file for record.", Toast.LENGTH_LONG).show();
                return;
            }
            // The flag is set before startRecording, and exceptions from that call are swallowed,
            // so the next tap always takes the stop path.
            isRecording = true;

            try {
                recorder.startRecording(outputFile.getAbsolutePath(), screenWidth, screenHeight);

            } catch (NullPointerException e) {
                Log.d("TAG", "record: " + e.getMessage());
            } catch (Exception ignored) {
            }

            // The gallery and mode buttons are disabled while recording; a mode click would
            // rebuild the chain and replace recorder partway through.
            galleryButton.setEnabled(false);
            photoModeButton.setEnabled(false);
            videoModeButton.setEnabled(false);
            startClock();
        }

    }

    private void onPauseCleanup() {
    }

    /**
     * Chain: transform, exposure at 0 and saturation at 1 (both pass the image through unchanged),
     * then the writer. The reset button uses it in video mode. With showZoom set, the integer part
     * of zoomLevel is passed to showZoomValue, which treats it as a hardware zoom index.
     */
    private void applyZoomFilters(boolean showZoom) {
        List list = new LinkedList();
        list.add(matrixRenderer);
        brightnessFilter = new GPUImageExposureFilter(0f);
        list.add(brightnessFilter);
        saturationFilter = new GPUImageSaturationFilter(1f);
        list.add(saturationFilter);
        recorder = new GPUImageMovieWriter();
        list.add(recorder);
        secondaryAdjustment = new FilterIntensityController(saturationFilter);
        adjustmentControl = new FilterIntensityController(brightnessFilter);
        filterChain = new GPUImageFilterGroup(list);
        gpuView.setFilter(filterChain);
        if (showZoom) {
           showZoomValue((int) zoomLevel);
        }
    }

    /**
     * Chain: transform, TintFilter, exposure at 0, gamma at 1, writer. The showZoom argument is
     * not read. A new exposure filter starts at 0, so the image drops back to neutral exposure
     * until the next brightness press applies exposureSteps again.
     */
    private void applyPhotoFilters(boolean showZoom) {
        List list = new LinkedList();
        list.add(matrixRenderer);
        list.add(new TintFilter(1f, new float[]{0f, 1f, 0f, 1f}));
        brightnessFilter = new GPUImageExposureFilter(0f);
        list.add(brightnessFilter);
        list.add(new GPUImageGammaFilter(1f));
        recorder = new GPUImageMovieWriter();
        list.add(recorder);
        adjustmentControl = new FilterIntensityController(brightnessFilter);
        filterChain = new GPUImageFilterGroup(list);
        gpuView.setFilter(filterChain);
    }

    /**
     * Chain: transform, ColorIntensityFilter, saturation at 0 (GPUImage's value for a fully
     * desaturated image), exposure at 0, gamma at 1, writer. As with the photo chain, exposure
     * restarts at 0 until the next brightness press.
     */
    private void applyVideoFilters(boolean showZoom) {
        List list = new LinkedList();
        list.add(matrixRenderer);
        list.add(new ColorIntensityFilter());
        GPUImageSaturationFilter filter = new GPUImageSaturationFilter(0f);
        list.add(filter);
        brightnessFilter = new GPUImageExposureFilter(0f);
        list.add(brightnessFilter);
        list.add(new GPUImageGammaFilter(1f));
        recorder = new GPUImageMovieWriter();
        list.add(recorder);
        adjustmentControl = new FilterIntensityController(brightnessFilter);
        filterChain = new GPUImageFilterGroup(list);
        gpuView.setFilter(filterChain);
    }

    private void  capturePhoto()  {
        savePhoto();
    }

    /**
     * GPUImageView renders the current filtered frame at the view's own size and saves it under
     * PhotoGallery.binocularsFolder. The callback then resolves the file path, adds it to
     * PhotoGallery, flashes the thumbnail and inserts a MediaStore row. Only the MediaStore part
     * is inside the try, so an exception from getRealPathFromUri is not caught here.
     */
    private void savePhoto() {
        String stamp = (new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)).format(new Date());
        gpuView.saveToPictures(
                PhotoGallery.binocularsFolder,
                stamp + ".jpg",
                gpuView.getWidth(),
                gpuView.getHeight(),
                new GPUImageView.OnPictureSavedListener() {
                    public void onPictureSaved(Uri uri) {
                        PhotoGallery.getInstance().addBinocularsPath(MainActivity.this.getRealPathFromUri(MainActivity.this.getApplicationContext(), uri));
                        MainActivity.this.refreshThumbnail(true);

                        try {
                            ContentValues values = new ContentValues();
                            values.put("title", PhotoGallery.binocularsFolder);
                            values.put("description", PhotoGallery.binocularsFolder);
                            values.put("datetaken", System.currentTimeMillis());
                            values.put("bucket_id", uri.toString().toLowerCase(Locale.US).hashCode());
                            values.put("bucket_display_name", (new File(uri.getPath())).getName().toLowerCase(Locale.US));
                            values.put("_data", (new File(uri.getPath())).getAbsolutePath());
                            MainActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            MainActivity.this.addToGallery(new File(uri.getPath()), values);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
        );
    }

    private void onFlashChanged() {
    }

    /**
     * Runs once on ACTION_DOWN and then reschedules itself every 100 ms while the button is held.
     * zoomStep grows by 0.1 before each repeat, so zooming speeds up: from 1.0 a held zoom-in
     * gives 1.1, 1.3, 1.6, 2.0. Brightness changes by 1 per tick no matter what zoomStep is.
     */
    private void handleHoldAction(final View view) {
        if (isPressingButton) {
            int viewId = view.getId();
            if (viewId == IdRes.zoomOut) {
                setZoomLevel(zoomLevel - zoomStep);
            } else if (viewId == IdRes.zoomIn) {
                setZoomLevel(zoomLevel + zoomStep);
            } else if (viewId == IdRes.brightnessUp) {
                if (exposureSteps <= 30) {
                    exposureSteps++;
                    if (adjustmentControl != null) {
                        adjustmentControl.applyIntensity(exposureSteps);
                    }
                    percentLabel.setText(Integer.valueOf(exposureSteps).toString() + "%");
                }
            } else if (viewId == IdRes.brightnessDown && exposureSteps >= 0) {
                exposureSteps--;
                if (adjustmentControl != null) {
                    adjustmentControl.applyIntensity(exposureSteps);
                }
                percentLabel.setText(Integer.valueOf(exposureSteps).toString() + "%");
            }

            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    zoomStep = (float) ((double) zoomStep + 0.1D);
                    handleHoldAction(view);
                }
            }, 100L);
        } else {
            // After release, the one pending tick lands here; it resets the step and does not
            // reschedule, which ends the loop.
            zoomStep = 0.1f;
        }
    }

    /**
     * Does nothing unless the torch is on and a camera is open. If setParameters throws, flashOn
     * keeps its old value. onPause and the camera switch call it so the torch does not stay on for
     * a released camera.
     */
    private void turnFlashOff() {
        try {
            if (flashOn && cameraController.camera != null) {
                Camera.Parameters parameters = cameraController.camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                cameraController.camera.setParameters(parameters);
                flashOn = false;
                onFlashChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses torch mode rather than a per-shot flash, so the light stays on continuously for the
     * preview and for recording.
     */
    private void turnFlashOn() {
        try {
            if (!flashOn && cameraController.camera != null) {
                Camera.Parameters parameters = cameraController.camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                cameraController.camera.setParameters(parameters);
                flashOn = true;
                this.onFlashChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits zoomLevel between the hardware zoom index and a software scale in matrixRenderer. It
     * needs an open camera, because the first line reads its parameters without a null check.
     */
    private void applyZoomToCamera() {
        Camera.Parameters parameters = cameraController.camera.getParameters();
        float zoom;
        if (parameters.isZoomSupported()) {
            List zoomRatios = parameters.getZoomRatios();
            if (zoomRatios == null || zoomRatios.size() == 0) {
                zoomRatios = new ArrayList();
                zoomRatios.add(100);
            }

            // setParameters runs only when the index changes, so most 100 ms hold ticks leave the
            // camera alone.
            int index = this.findZoomIndex((List) zoomRatios);
            if (parameters.getZoom() != index) {
                parameters.setZoom(index);
                this.cameraController.camera.setParameters(parameters);
            }

            // Below the top index the software scale is 1. At the top index the remainder goes to
            // the matrix: with a maximum ratio of 400 and zoomLevel 10, appliedZoom becomes 2.5,
            // and 4 times 2.5 gives 10. Without zoom support, appliedZoom keeps the value
            // setZoomLevel gave it, so the matrix does all the magnifying.
            if (index < ((List) zoomRatios).size() - 1) {
                this.appliedZoom = 1.0F;
            } else {
                zoom = (float) ((Integer) ((List) zoomRatios).get(index));
                this.appliedZoom = this.zoomLevel / (zoom / 100.0F);
            }
        }

        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        zoom = this.appliedZoom;
        // A uniform scale of the identity matrix, which magnifies the preview about its centre
        // inside the transform filter.
        Matrix.scaleM(matrix, 0, zoom, zoom, zoom);
        this.matrixRenderer.setTransform3D(matrix);
        if (this.zoomLevel < 9.999F) {
            // The label shows only the integer part, so 2.7 reads as "2x".
            this.zoomLabel.setText(Integer.valueOf((int) this.zoomLevel).toString() + "x");
            zoomLabel.setText(Integer.valueOf((int) this.zoomLevel).toString() + "x");
        } else {
            zoomLabel.setText(Integer.valueOf((int) this.zoomLevel).toString() + "x");
            zoomLabel.setText(Integer.valueOf((int) this.zoomLevel).toString() + "x");
        }

    }

    /**
     * Centres the indicator on the tap point and shows the focusing image. It switches to auto
     * focus mode, because autoFocus reports its result only in that mode, and restarts the
     * preview, since autoFocus needs a running preview.
     */
    void focusAt(MotionEvent event) {
        if (this.cameraController != null) {
            final Camera camera = this.cameraController.camera;
            if (camera != null) {
                uiHandler.removeCallbacks(hideFocusRunnable);
                focusIndicator.setX(event.getX() - focusIndicator.getWidth() / 2);
                focusIndicator.setY(event.getY() - focusIndicator.getHeight() / 2);
                focusIndicator.setImageResource(DrawableIds.focusing);
                focusIndicator.setVisibility(View.VISIBLE);

                try {
                    camera.cancelAutoFocus();
                    Camera.Parameters params = camera.getParameters();
                    if (!params.getFocusMode().contentEquals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    }

                    camera.cancelAutoFocus();
                    camera.setParameters(params);
                    camera.startPreview();
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        // Restores the controls that match the focus-lock button, which also puts
                        // focus back into a continuous mode. It then shows the focused image and
                        // hides it one second later.
                        public void onAutoFocus(boolean success, Camera camera) {
                            if (MainActivity.this.focusLockButton.isSelected()) {
                                MainActivity.this.showRecordingControls();
                            } else {
                                MainActivity.this.showPhotoControls();
                            }

                            focusIndicator.setImageResource(DrawableIds.focused);
                            uiHandler.postDelayed(hideFocusRunnable, 1000L);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the indicator still reaches the focused image and hides, so it
                    // never stays on the screen.
                    focusIndicator.setImageResource(DrawableIds.focused);
                    uiHandler.postDelayed(hideFocusRunnable, 1000L);
                }

            }
        }
    }



    /**
     * Its public (View) signature is the form a layout onClick attribute needs. It opens the
     * system app-details screen for this package.
     */
    public void btnTurnOn_Click(View view) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", this.getPackageName(), null));
        this.startActivity(intent);
    }

    /**
     * Reads the _data column of the first row for the URI. The cursor is closed in finally, but a
     * null cursor or an empty result throws, and that exception reaches the caller.
     */
    public String getRealPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        String path;
        try {
            String[] projection = new String[]{"_data"};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            path = cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return path;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        switch (event.getKeyCode()) {
            // Key codes 24 and 25 are Android's volume up and volume down. A photo is taken on key
            // down, and returning true for both down and up keeps the system volume from changing.
            case 24:
                if (action == KeyEvent.ACTION_DOWN) {
                    capturePhoto();
                }
                return true;
            case 25:
                if (action == KeyEvent.ACTION_DOWN) {
                    capturePhoto();
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Creates a new GPUImageView on every resume, because onPause removes the old one. Index 0
     * puts it beneath the other children of previewContainer, and -1 for both sizes means
     * MATCH_PARENT.
     */
    void setupPreviewView() {
        gpuView = new GPUImageView(this);
        previewContainer.addView(gpuView, 0, new RelativeLayout.LayoutParams(-1, -1));
        gpuView.setOnTouchListener(new View.OnTouchListener() {
            // Largest movement in pixels on each axis that still counts as a tap. For example, a
            // press at (100,100) released at (250,180) moves 150 and 80, so it counts as a tap and
            // triggers focus.
            private int tolerance = 200;
            private float downX;
            private float downY;

            private boolean isTap(float startX, float endX, float startY, float endY) {
                float dx = Math.abs(startX - endX);
                float dy = Math.abs(startY - endY);
                return dx <= (float) tolerance && dy <= (float) tolerance;
            }

            public boolean onTouch(View view, MotionEvent event) {
                // With no open camera the listener returns false and the event passes on;
                // otherwise only single-finger gestures are looked at.
                if (MainActivity.this.cameraController != null && MainActivity.this.cameraController.camera != null) {
                    if (event.getPointerCount() == 1 && !MainActivity.this.isTouchBusy) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                downX = event.getX();
                                downY = event.getY();
                                break;
                            case MotionEvent.ACTION_UP:
                                if (isTap(downX, event.getX(), downY, event.getY())) {
                                    MainActivity.this.focusAt(event);
                                }
                                break;
                        }
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // reset for next gesture
                        MainActivity.this.isTouchBusy = false;
                    }

                    return true;
                } else {
                    return false;
                }

            }
        });
    }

    /**
     * Uses the default display's pixel size, which toggleRecording uses as the recording size.
     */
    public void readScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
    }

    /**
     * Treats the argument as a hardware zoom index and labels it with that index's ratio, for
     * example "x 1.5" for 150. An index out of range or a closed camera throws, and the exception
     * is logged.
     */
    public void showZoomValue(int zoomValue) {
        try {
            Camera.Parameters parameters = cameraController.camera.getParameters();
            parameters.setZoom(zoomValue);
            cameraController.camera.setParameters(parameters);
             zoomLabel.setText(String.format(Locale.US,"x %.1f", (float) ((Integer) parameters.getZoomRatios().get(zoomValue)) / 100f));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onClick(View clickedView) {
        int clickedId = clickedView.getId();

        if (clickedId == IdRes.captureButton) {
           capturePhoto();

            // After a capture, a call to Pasa_N_Ac.showAd is posted to run one second later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    Pasa_N_Ac.showAd(MainActivity.this,null);
                }
            }, 1000);

    }
        else if (clickedId == IdRes.focusLockButton) {
            // Toggles focus lock. When selected, the recording controls and continuous-video focus
            // are shown; when cleared, the photo controls and continuous-picture focus come back.
            if (this.indicatorTask == null) {
                this.focusLockButton.setSelected(!this.focusLockButton.isSelected());
                if (!this.focusLockButton.isSelected()) {
                    showPhotoControls();
                } else {
                    showRecordingControls();
                }
            }
        } else if (clickedId == IdRes.photoModeButton) {
            photoModeButton.setSelected(true);
            videoModeButton.setSelected(false);
            applyPhotoFilters(true);

        } else if (clickedId == IdRes.flashButton) {
            if (hasFlash) {
                if (!flashOn) {
                    turnFlashOn();
                } else {
                    turnFlashOff();
                }
            } else {
                Toast.makeText(Pasa_N_Ac.getAppContext(),"Sorry, your device doesn't support flash light!",Toast.LENGTH_SHORT).show();
            }


        } else if (clickedId == IdRes.videoModeButton) {
            photoModeButton.setSelected(false);
            videoModeButton.setSelected(true);
            applyVideoFilters(false);
        } else if (clickedId == IdRes.panelToggleButton) {
            if (panelState == 0) {
                panelFrame.setVisibility(View.GONE);
                panelState += 1;
            } else {
                panelFrame.setVisibility(View.VISIBLE);
                panelState = 0;
            }
        } else if (clickedId == IdRes.resetZoomButton) {
            // Reopens the camera, which drops its hardware zoom. zoomLevel is set to 0, below
            // setZoomLevel's minimum, so the next zoom press clamps it back to at least 1. A new
            // transform filter drops the old scale matrix, and the chain is rebuilt so that the
            // new filter is part of it; in video mode this uses the applyZoomFilters chain.
            cameraController.restartCamera();
            zoomLevel = 0;
            appliedZoom = 1;
            matrixRenderer = new GPUImageTransformFilter();
            exposureSteps = 0;
            zoomLabel.setText("0x");
            percentLabel.setText("0%");
            if (!videoModeButton.isSelected()) {
                applyPhotoFilters(true);
            } else {
                applyZoomFilters(true);
            }
        } else if (clickedId == IdRes.recordButton) {
            toggleRecording();
        } else if (clickedId == IdRes.cameraSwitchButton) {
            if (indicatorTask == null) {
                // The torch is a setting of the current camera, so it is switched off before that
                // camera is released.
                if (flashOn) {
                    turnFlashOff();
                }
                cameraController.switchCamera();

            }
        } else if (clickedId == IdRes.galleryButton) {
            // The viewer opens only when PhotoGallery holds at least one entry, starting at
            // position 0.
            if (PhotoGallery.getInstance().sizeOf(1) > 0) {
                Intent intent = new Intent(this, PhotoViewActivitynew.class);
                intent.putExtra("pos", 0);
                intent.putExtra("isNight", 1);
                intent.putExtra("activity","photoview");
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView. readScreenSize and
        // bindViews run before setupListeners because listeners attach to bound views. The camera
        // itself is not opened here; onResume does that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.activityMain);

        readScreenSize();
        bindViews();
        initViewState();
        setupListeners();
        cameraHelper = new CameraRotation();
        cameraController = new CameraController();
        // The switch button is hidden unless the device has both a back and a front camera.
        if (!cameraHelper.hasBackCamera() || !cameraHelper.hasFrontCamera()) {
            cameraSwitchButton.setVisibility(View.GONE);
        }

        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        // Both timers live for the whole activity and are cancelled in onDestroy.
        clockTimer = new Timer();
        secondaryTimer = new Timer();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clockTimer.cancel();
        secondaryTimer.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        turnFlashOff();
        // A recording in progress is stopped through the normal stop path, so the file is still
        // registered.
        if (isRecording) {
            toggleRecording();
        }



        resetClock();
        hideRecordingIndicator();
        // Releases the camera and pauses the GPU view, then removes the view; onResume builds a
        // new one.
        cameraController.pauseCamera();
        previewContainer.removeView(gpuView);
        orientationListener.disable();
        onPauseCleanup();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setupPreviewView must come before resumeCamera, because startCamera passes the camera to
        // gpuView. The chain installed afterwards matches the selected mode button.
        setupPreviewView();
        cameraController.resumeCamera();
        if (videoModeButton.isSelected()) {
            applyVideoFilters(true);
        } else {
            applyPhotoFilters(true);
        }
        overlayController.start();
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }

        // The gallery is reloaded before the thumbnail refresh so that the thumbnail reflects
        // files added while the activity was away.
        PhotoGallery.getInstance().loadBinoculars();
        refreshThumbnail(false);


    }

    /**
     * Any earlier task is cancelled so that two tasks never add to elapsedSeconds at once. The
     * first tick comes after one second and then one every second. elapsedSeconds is not reset
     * here; resetClock does that.
     */
    void startClock() {
        timerText.setVisibility(View.VISIBLE);
        recordPanel.setVisibility(View.VISIBLE);

        if (clockTask != null) {
            clockTask.cancel();
        }

        clockTask = new TimerTask() {
            public void run() {
                MainActivity.this.elapsedSeconds += 1;
                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown
                        // as "1:02:05"; under an hour only "MM:SS" is shown.
                        long hours = elapsedSeconds / 3600;
                        long minutes = (elapsedSeconds - hours * 3600) / 60;
                        long seconds = elapsedSeconds - (hours * 3600 + minutes * 60);
                        String minText = minutes < 10 ? String.format(Locale.US, "0%d", minutes) : String.valueOf(minutes);
                        String secText = seconds < 10 ? String.format(Locale.US, "0%d", seconds) : String.valueOf(seconds);
                        if (hours == 0) {
                            timerText.setText(minText + ":" + secText);
                        } else {
                            timerText.setText(hours + ":" + minText + ":" + secText);
                        }

                    }
                });
            };

        };
        clockTimer.schedule(clockTask, 1000, 1000);
    }


    void hideRecordingIndicator() {
        if (indicatorTask != null) {
            recordTimeHint.setText("00:00");
            recordTimeHint.setVisibility(View.GONE);
            indicatorTask.cancel();
            indicatorTask = null;
        }
    }

    /**
     * Acts only while a clock task exists. It zeroes the count, shows "00:00:00" and cancels the
     * task; clockTimer itself stays usable for the next startClock.
     */
    void resetClock() {
        if (clockTask != null) {
                elapsedSeconds = 0;
                timerText.setText("00:00:00");
            clockTask.cancel();
            clockTask = null;
        }
    }

    /**
     * Clamps to 1..15. appliedZoom is preset to the whole level, which is the software scale used
     * when the camera has no zoom support; otherwise applyZoomToCamera overwrites it.
     */
    public void setZoomLevel(float zoom) {
        zoomLevel = zoom;
        if (zoomLevel >15f) {
            zoomLevel = 15f;
        } else if (zoomLevel < 1.0f) {
            zoomLevel = 1f;
        }
        appliedZoom = zoomLevel;
        applyZoomToCamera();
    }

    /**
     * Holds the single open Camera and the index of the one in use. Each open goes through
     * startCamera, which connects it to gpuView, and each close goes through releaseCamera.
     */
    private class CameraController {
        private Camera camera;
        private int cameraIndex = 0;

        /**
         * Any exception while opening, such as the camera being busy, is logged and turns into
         * null.
         */
        private Camera openCamera(int index) {
            try {
                return cameraHelper.openCamera(index);
            }catch(Exception exception){
              exception.printStackTrace();
            }
            return null;
        }

        /**
         * If the open fails, the method returns before connecting gpuView, so camera stays null
         * and the touch listener ignores taps. Orientation and facing are read for cameraIndex;
         * every caller passes that same field. A facing value of 1 sets the horizontal-flip flag
         * given to GPUImage.
         */
        private void startCamera(int index) {
            camera = openCamera(index);
            if (camera == null) return;

                try {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.get("iso-values");
                    if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    }

                    camera.setParameters(parameters);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            int orientation = cameraHelper.getPreviewRotation(MainActivity.this, cameraIndex);
            CameraRotation.CameraInfoHolder info = new CameraRotation.CameraInfoHolder();
            cameraHelper.fillCameraInfo(cameraIndex, info);
            boolean isFrontFacing = info.facing == 1;
            gpuView.getGPUImage().setUpCamera(this.camera, orientation, isFrontFacing, false);
        }

        /**
         * Returns the camera to continuous-picture focus and clears any focus areas where the
         * device supports them. With no open camera, the exception is caught and logged.
         */
        void resetFocus() {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }

                if (parameters.getMaxNumFocusAreas() > 0) {
                    parameters.setFocusAreas(null);
                }

                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Same as resetFocus, but with continuous-video focus for recording.
         */
        void setVideoFocus() {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }

                if (parameters.getMaxNumFocusAreas() > 0) {
                    parameters.setFocusAreas(null);
                }

                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void pauseCamera() {
            releaseCamera();
            if (gpuView != null) {
                gpuView.onPause();
            }

        }

        void resumeCamera() {
            startCamera(cameraIndex);
        }

        void restartCamera() {
            releaseCamera();
            startCamera(cameraIndex);
        }

        /**
         * The preview callback is cleared before release so that no frame arrives for a released
         * camera. Setting the field to null makes later calls do nothing and lets the null checks
         * elsewhere see that no camera is open.
         */
        void releaseCamera() {
            if (camera != null) {
                camera.setPreviewCallback((Camera.PreviewCallback) null);
                camera.release();
                camera = null;
            }
        }

        /**
         * Cycles through the cameras by index modulo the count, so with two cameras it goes 0, 1,
         * 0. If reading the count throws, the index stays the same and the same camera is
         * reopened. A count of 0 hides the switch button instead.
         */
        void switchCamera() {
            if (cameraHelper.getCameraCount() == 0) {
                cameraSwitchButton.setVisibility(View.GONE);
            } else {
                releaseCamera();

                try {
                    this.cameraIndex = (this.cameraIndex + 1) % cameraHelper.getCameraCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                this.startCamera(this.cameraIndex);
            }
        }
    }
}
