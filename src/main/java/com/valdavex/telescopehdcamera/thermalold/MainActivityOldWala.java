/*
 * Runs a full-screen camera screen whose live preview passes through a GPUImage filter chain, with
 * photo capture, video recording, a self-timer, a torch, zoom and tap-to-focus. onCreate binds
 * views, wires listeners and creates two Timers. onResume builds a fresh GPUImageView, opens the
 * camera through the inner CameraController and installs the filter chain picked by the selection
 * state of the mode buttons. onPause stops recording and timers, releases the camera and removes
 * the view. Each apply*Filter method rebuilds the whole chain, ending in a new
 * GPUImageMovieWriter, and replaces videoRecorder and exposureAdjuster. Recording and the sliders
 * therefore act on whichever chain was applied last.
 */
package com.valdavex.telescopehdcamera.thermalold;

import android.animation.Animator;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.Uri;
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
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.valdavex.telescopehdcamera.PhotoViewActivitynew;
import com.valdavex.telescopehdcamera.adhelper.Pasa_N_Ac;

import app.res.BoolResIds;
import app.res.DrawableIds;
import app.res.IdRes;
import app.res.LayoutIds;

import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

import app.camera.CameraRotation;
import app.camera.ColorIntensityFilter;
import app.camera.FilterIntensityController;
import app.camera.PhotoGallery;
import app.camera.TintFilter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivityOldWala extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Hides the focus ring. focusAt posts it 1000 ms after focusing ends and removes any pending
     * copy first, so an earlier hide cannot hide a newer ring.
     */
    private Runnable hideFocusRunnable = new Runnable() {
        @Override
        public void run() {
            focusRing.setVisibility(View.GONE);
        }
    };
    /**
     * True selects the exposure-plus-saturation chain and shows the slider panel. False selects
     * the tint chain. The third mode button and resetModeButtons read it.
     */
    private boolean photoMode = true;
    /**
     * Video file of the current or last recording. It is set when recording starts and read when
     * it stops, to register the file with the gallery and the media store.
     */
    File outputFile;
    /**
     * Filter group currently installed on gpuImageView; every apply*Filter call replaces it.
     */
    private GPUImageFilter filterGroup;
    /**
     * Only applyContrastFilter assigns this. The other apply methods leave whatever it held
     * before.
     */
    private FilterIntensityController saturationAdjuster;
    /**
     * Reassigned by every apply*Filter call to wrap that chain's exposure filter, so the exposure
     * slider always targets the chain last installed.
     */
    private FilterIntensityController exposureAdjuster;
    private GPUImageExposureFilter brightnessFilter;
    private GPUImageSaturationFilter contrastFilter;
    private GPUImageView gpuImageView;
    private LinearLayout timerOptionsPanel;
    /**
     * Created in onCreate. Owns the open Camera, which the rest of the activity reaches through
     * its camera field.
     */
    private CameraController cameraController;
    /**
     * CameraRotation helper used to open cameras, count them, report facing and compute the
     * preview rotation.
     */
    private CameraRotation cameraManager;
    /**
     * Screen size in pixels, read in onCreate. It is used for layout and as the video recording
     * size.
     */
    private int screenHeight;
    private int screenWidth;
    private ImageView galleryThumb;
    private View menuPanel;
    private ImageView modeButtonOne;
    private ImageView modeButtonTwo;
    private ImageView modeButtonThree;
    private ImageView modeIcon;
    private boolean flashOn;
    private boolean hasFlash;
    private View permissionPanel;
    private TextView statusText;
    private TextView countdownText;
    private TextView recordTimeText;
    /**
     * True from a successful start in toggleRecording until the matching stop. onPause checks it
     * so a recording is closed before the camera goes away.
     */
    private boolean recording = false;
    private View fadeView;
    private ImageView recordIndicator;
    private View filterPanel;
    private RelativeLayout previewContainer;
    private ImageView focusRing;
    private ImageView videoToggle;
    private ImageView stopButton;
    private ImageView photoButton;
    private ImageView filterModeButton;
    private ImageView normalModeButton;
    private ImageView switchCameraButton;
    private View zoomControls;
    private ImageView flashButton;
    private ImageView resetButton;
    private View previewFrame;
    /**
     * Original Y of the preview frame, captured at the first global layout. Zero means it has not
     * been captured yet, and layoutPreview offsets from this value.
     */
    private float previewY = 0;
    /**
     * Gates single-finger tap handling in the preview touch listener; set back to true on every
     * ACTION_UP.
     */
    private boolean touchReady = true;
    private ImageView toolbarToggle;

    /**
     * Movie writer that sits last in each filter chain. Each apply*Filter creates a new one, so
     * stopRecording must reach the same writer that startRecording used.
     */
    private GPUImageMovieWriter videoRecorder;
    private Handler mainHandler = new Handler();
    /**
     * Self-timer delay in seconds chosen from the timer options panel; 0 means capture at once.
     */
    private int timerSeconds = 0;
    /**
     * Seconds left in a running countdown. It is decremented on the UI thread once per second.
     */
    private int countdownSeconds = 0;
    /**
     * Non-null only while a countdown is pending. onClick checks it to block the video toggle and
     * the camera switch during a countdown.
     */
    private TimerTask countdownTask;
    /**
     * Recording seconds. Incremented on the recordTimer thread and read on the UI thread for
     * display.
     */
    private long elapsedSeconds = 0;
    /**
     * Created in onCreate and cancelled in onDestroy; tasks are scheduled on it and cancelled
     * individually in between.
     */
    private Timer countdownTimer;
    private TimerTask recordTimerTask;
    private Timer recordTimer;
    private int orientation = 0;
    private SeekBar exposureSeekBar, saturationSeekBar, zoomSeekBar;
    private TextView zoomText;
    private View sliderPanel;
    private OrientationEventListener orientationListener;
    private long startTime;

    /**
     * Puts the UI into video mode: the stop button replaces the shutter, which makes handleShutter
     * record instead of photograph. Continuous-video focus is selected when the camera supports
     * it.
     */
    private void showRecordingState() {
        photoButton.setVisibility(View.INVISIBLE);
        stopButton.setVisibility(View.VISIBLE);
        cameraController.setVideoFocusMode();
        recordTimeText.setVisibility(View.VISIBLE);
    }

    /**
     * Runs from the one-shot global layout listener, after views have real sizes. A boolean
     * resource picks one of two layouts: centering the frame horizontally, or scaling it to the
     * screen width using the frame drawable's decoded size as reference. Example: screen 1080 px
     * wide, bitmap 720 by 400. Ratio is 1.5, and offset is |(600 - 400) / 2| = 100, negated to
     * -100 because the screen is wider. X becomes (1080 - 720) / 2 = 180 and Y becomes previewY -
     * 100.
     */
    private void layoutPreview() {
        // Resize the preview frame with correct aspect ratio.
        final View contentRoot = findViewById(IdRes.contentRoot);
        if (getResources().getBoolean(BoolResIds.centerPreview)) {
            // Integer division happens before setX, so an odd width difference loses half a pixel.
            previewFrame.setX((screenWidth - previewFrame.getWidth()) / 2);
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.previewFrameImage);
            if (screenWidth != bitmap.getWidth()) {
                float ratio = (float) screenWidth / bitmap.getWidth();
                previewFrame.setScaleX(ratio);
                previewFrame.setScaleY(ratio);
                // Offset is half the height added or removed by scaling. Scaling up moves the
                // frame up by that much, scaling down moves it down.
                float offset = Math.abs((bitmap.getHeight() * ratio - bitmap.getHeight()) / 2f);
                if (screenWidth > bitmap.getWidth()) {
                    offset = -offset;
                }
                previewFrame.setX((screenWidth - bitmap.getWidth()) / 2);
                previewFrame.setY(previewY + offset);

                // The timer panel sits directly above the scaled frame, and the slider panel sits
                // 8 dp above the timer panel. Both depend on previewFrame's Y set just before.
                timerOptionsPanel.setY(previewFrame.getY() - timerOptionsPanel.getHeight() + offset);
                sliderPanel.setY(timerOptionsPanel.getY() - sliderPanel.getHeight() - dpToPx(8));
            } else {
                previewFrame.setX(0);
            }
        }

        // Places the zoom controls so their horizontal center is 32 dp from the left edge. Y
        // centers them in the height left after subtracting the frame's height.
        zoomControls.setX(-zoomControls.getWidth() / 2 + dpToPx(32));
        zoomControls.setY((screenHeight - zoomControls.getHeight() - previewFrame.getHeight()) / 2);

        // Mirrors the zoom placement on the right: the filter panel's center is 32 dp from the
        // content root's right edge.
        filterPanel.setX(contentRoot.getWidth() - filterPanel.getWidth() / 2 - dpToPx(32));
        filterPanel.setY((screenHeight - filterPanel.getHeight() - previewFrame.getHeight()) / 2);
        // Once previewY is known, a timer panel still INVISIBLE becomes GONE so it stops taking
        // layout space.
        if (timerOptionsPanel.getVisibility() == View.INVISIBLE && previewY > 0) {
            timerOptionsPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Scales dp by densityDpi / 160. Example: at 480 dpi the factor is 3, so 8 dp gives 24 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round((float) dp * ((float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Must run after setContentView and before setupTimerOptions and setListeners, which
     * dereference these fields.
     */
    private void bindViews() {
        modeIcon = findViewById(IdRes.modeIcon);
        menuPanel = findViewById(IdRes.menuPanel);
        modeButtonOne = findViewById(IdRes.modeButtonOne);
        modeButtonTwo = findViewById(IdRes.modeButtonTwo);
        modeButtonThree = findViewById(IdRes.modeButtonThree);
        permissionPanel = findViewById(IdRes.permissionPanel);
        statusText = findViewById(IdRes.statusText);
        countdownText = findViewById(IdRes.countdownText);
        recordTimeText = findViewById(IdRes.recordTimeText);
        fadeView = findViewById(IdRes.fadeView);
        previewContainer = findViewById(IdRes.previewContainer);
        filterPanel = findViewById(IdRes.filterPanel);
        focusRing = findViewById(IdRes.focusRing);

        flashButton = findViewById(IdRes.flashButton);
        normalModeButton = findViewById(IdRes.normalModeButton);

        photoButton = findViewById(IdRes.photoButton);
        stopButton = findViewById(IdRes.stopButton);

        filterModeButton = findViewById(IdRes.filterModeButton);
        videoToggle = findViewById(IdRes.videoToggle);

        galleryThumb = findViewById(IdRes.galleryThumb);

        resetButton = findViewById(IdRes.resetButton);
        recordIndicator = findViewById(IdRes.recordIndicator);

        toolbarToggle = findViewById(IdRes.toolbarToggle);
        timerOptionsPanel = findViewById(IdRes.timerOptionsPanel);
        previewFrame = findViewById(IdRes.previewFrame);

        zoomSeekBar = findViewById(IdRes.zoomSeekBar);
        sliderPanel = findViewById(IdRes.sliderPanel);
        zoomControls = findViewById(IdRes.zoomControls);
        zoomText = findViewById(IdRes.zoomText);
        exposureSeekBar = findViewById(IdRes.exposureSeekBar);
        saturationSeekBar = findViewById(IdRes.saturationSeekBar);
        switchCameraButton = findViewById(IdRes.switchCameraButton);
    }

    /**
     * Returns the mode menu to the third option, closes the menu and syncs the normal and filter
     * buttons with photoMode. It changes no filter; callers apply one themselves.
     */
    private void resetModeButtons() {
        modeButtonOne.setSelected(false);
        modeButtonTwo.setSelected(false);
        modeButtonThree.setSelected(true);
        menuPanel.setVisibility(View.INVISIBLE);
        modeIcon.setImageResource(DrawableIds.modeIconDefault);
        normalModeButton.setSelected(photoMode);
        filterModeButton.setSelected(!photoMode);
    }

    /**
     * Loads the newest item of gallery category 2 into the thumbnail through Glide; a null URI
     * leaves the old image. With animate, fadeView fades to opaque over 200 ms and snaps back to
     * transparent at the end, giving a capture flash.
     */
    private void showThumbnail(boolean animate) {
        String uri = PhotoGallery.getInstance().latestGpsUri(2);
        if (uri != null) {
            Glide.with(this).load(uri).into(galleryThumb);
        }
        if (animate) {
            fadeView.animate().alpha(1).setDuration(200).setInterpolator(new AccelerateInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            fadeView.setAlpha(0);
                        }

                        public void onAnimationCancel(Animator animation) {
                        }
                    }).start();
        }
    }

    /**
     * Builds a timestamped path in the gallery folder under the public Pictures directory.
     * mediaType 1 gives .jpg, 2 gives .mp4, and any other value gives null. Null is also returned
     * when the folder cannot be created. The stamp has one-second resolution, so two files in the
     * same second share a name.
     */
    private File createOutputFile(int mediaType) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), PhotoGallery.gpsFolder);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        if (mediaType == 1) {
            return new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".jpg");
        } else if (mediaType != 2) {
            return null;
        }
        return new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".mp4");
    }

    /**
     * Most clicks and all seek bar changes go to this activity's own onClick and
     * onProgressChanged, which dispatch by view id. The menu and the three mode buttons get their
     * own listeners here.
     */
    private void setListeners() {
        zoomSeekBar.setOnSeekBarChangeListener(this);

        resetButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        normalModeButton.setOnClickListener(this);

        photoButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);

        filterModeButton.setOnClickListener(this);
        videoToggle.setOnClickListener(this);
        galleryThumb.setOnClickListener(this);
        // Normal mode starts selected, matching photoMode's initial true.
        normalModeButton.setSelected(true);

        toolbarToggle.setOnClickListener(this);

        exposureSeekBar.setOnSeekBarChangeListener(this);
        saturationSeekBar.setOnSeekBarChangeListener(this);
        switchCameraButton.setOnClickListener(this);

        // Enabled in onResume only when the device can detect orientation, and disabled in
        // onPause.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) {
                    return; //early exit
                }

                if (degrees >= 315 || degrees < 45) {
                    orientation = 0;
                } else if (degrees >= 45 && degrees < 135) {
                    orientation = 90;
                } else if (degrees >= 135 && degrees < 225) {
                    orientation = 0;
                } else if (degrees >= 225 && degrees < 315) {
                    orientation = 270;
                }
                orientation = 0;
            }
        };

        // The listener removes itself first, so layoutPreview runs exactly once per registration.
        // previewY is captured only if still zero.
        filterPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                filterPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if (previewY == 0) {
                    previewY = previewFrame.getY();
                }
                layoutPreview();
            }
        });

        // Toggles the mode menu between VISIBLE and INVISIBLE, so it keeps its space when hidden.
        findViewById(IdRes.menuButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPanel.getVisibility() == View.VISIBLE) {
                    menuPanel.setVisibility(View.INVISIBLE);
                } else {
                    menuPanel.setVisibility(View.VISIBLE);
                }
            }
        });
        // Selecting mode one clears the normal and filter buttons. onResume and the reset button
        // read this selection state to rebuild the same soft filter chain.
        modeButtonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modeButtonOne.setSelected(true);
                modeButtonTwo.setSelected(false);
                modeButtonThree.setSelected(false);
                normalModeButton.setSelected(false);
                filterModeButton.setSelected(false);
                menuPanel.setVisibility(View.INVISIBLE);
                modeIcon.setImageResource(DrawableIds.modeIconOne);
                applySoftFilter(false);
            }
        });
        // Mode two works like mode one but installs the warm chain and its own icon.
        modeButtonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modeButtonOne.setSelected(false);
                modeButtonTwo.setSelected(true);
                modeButtonThree.setSelected(false);
                normalModeButton.setSelected(false);
                filterModeButton.setSelected(false);
                menuPanel.setVisibility(View.INVISIBLE);
                modeIcon.setImageResource(DrawableIds.modeIconTwo);
                applyWarmFilter(false);
            }
        });
        // Mode three restores default selection, then picks the chain from photoMode: the contrast
        // chain in normal mode, the tint chain in filter mode.
        modeButtonThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetModeButtons();
                if (photoMode) {
                    applyContrastFilter(true);
                } else {
                    applyTintFilter(true);
                }
            }
        });
    }

    /**
     * Tags each timer option with its 1-based position, which the click handler maps to seconds.
     * Example: the third child has tag 3 and sets 10 s. The first child starts selected, matching
     * timerSeconds 0. A tag above 7 leaves timerSeconds unchanged.
     */
    private void setupTimerOptions() {
        timerOptionsPanel.getChildAt(0).setSelected(true);
        for (int i = 0; i < timerOptionsPanel.getChildCount(); i++) {
            View child = timerOptionsPanel.getChildAt(i);
            child.setTag(i + 1);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < timerOptionsPanel.getChildCount(); i++) {
                        timerOptionsPanel.getChildAt(i).setSelected(false);
                    }
                    view.setSelected(true);
                    switch ((Integer) view.getTag()) {
                        case 1:
                            timerSeconds = 0;
                            break;
                        case 2:
                            timerSeconds = 3;
                            break;
                        case 3:
                            timerSeconds = 10;
                            break;
                        case 4:
                            timerSeconds = 15;
                            break;
                        case 5:
                            timerSeconds = 20;
                            break;
                        case 6:
                            timerSeconds = 25;
                            break;
                        case 7:
                            timerSeconds = 30;
                            break;
                    }
                }
            });
        }
    }

    /**
     * Stops a running recording or starts one. While recording, the controls that would reapply a
     * filter or reopen the camera are disabled or hidden. Reapplying a filter would replace
     * videoRecorder and leave the running writer outside the chain.
     */
    private void toggleRecording() {
        if (recording) {
            recording = false;
            // Stopping goes to the current videoRecorder, the writer created by the last applied
            // chain.
            videoRecorder.stopRecording();
            PhotoGallery.getInstance().addGpsFile(outputFile);

            // The thumbnail is refreshed twice: at once with the capture flash, and again one
            // second later without it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showThumbnail(false);
                }
            }, 1000);
            showThumbnail(true);
            stopRecordTimer();

            resetButton.setVisibility(View.VISIBLE);
            galleryThumb.setEnabled(true);
            normalModeButton.setEnabled(true);
            filterModeButton.setEnabled(true);
            modeButtonOne.setEnabled(true);
            modeButtonTwo.setEnabled(true);
            modeButtonThree.setEnabled(true);
            videoToggle.setEnabled(true);
            switchCameraButton.setEnabled(true);

            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.TITLE, PhotoGallery.gpsFolder);
                values.put(MediaStore.Images.ImageColumns.DESCRIPTION, PhotoGallery.gpsFolder);
                values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                // The bucket id is the hash of the lower-cased full path. Any exception from the
                // insert is printed and otherwise ignored.
                values.put(MediaStore.Images.ImageColumns.BUCKET_ID, outputFile.toString().toLowerCase(Locale.US).hashCode());
                values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, outputFile.getName().toLowerCase(Locale.US));
                values.put("_data", outputFile.getAbsolutePath());

                ContentResolver cr = getContentResolver();
                cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A null file shows a toast and returns before recording is set, so no state or
            // controls change.
            outputFile = createOutputFile(2);
            if (outputFile != null) {
                // Records at full screen pixel size, not at the preview view's size.
                videoRecorder.startRecording(outputFile.getAbsolutePath(), screenWidth, screenHeight);
            } else {
                Toast.makeText(this, "Can't crate file for record.", Toast.LENGTH_LONG).show();
                return;
            }
            recording = true;

            resetButton.setVisibility(View.GONE);
            galleryThumb.setEnabled(false);
            normalModeButton.setEnabled(false);
            filterModeButton.setEnabled(false);
            modeButtonOne.setEnabled(false);
            modeButtonTwo.setEnabled(false);
            modeButtonThree.setEnabled(false);
            videoToggle.setEnabled(false);
            switchCameraButton.setEnabled(false);

            startRecordTimer();
        }
    }

    /**
     * Exposure 0 and saturation 1.0 leave the image unchanged at first. The two adjusters let the
     * exposure and saturation sliders change them later. Only this chain shows the slider panel.
     * The movie writer goes last so it receives the fully filtered frames.
     */
    private void applyContrastFilter(boolean animate) {
        filterPanel.setVisibility(View.VISIBLE);

        List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
        brightnessFilter = new GPUImageExposureFilter(0.0f);
        contrastFilter = new GPUImageSaturationFilter(1.0f);
        filters.add(brightnessFilter);
        filters.add(contrastFilter);
        filters.add(videoRecorder = new GPUImageMovieWriter());
        saturationAdjuster = new FilterIntensityController(contrastFilter);
        exposureAdjuster = new FilterIntensityController(brightnessFilter);

        filterGroup = new GPUImageFilterGroup(filters);
        gpuImageView.setFilter(filterGroup);
    }

    /**
     * Chain: a TintFilter with intensity 1.0 and the color vector given, then an adjustable
     * exposure filter, neutral gamma 1.0, and the movie writer last. The slider panel is hidden.
     */
    private void applyTintFilter(boolean animate) {
        filterPanel.setVisibility(View.GONE);

        List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
        filters.add(new TintFilter(1.0f, new float[]{0.0f, 1.0f, 0.0f, 1.0f}));
        brightnessFilter = new GPUImageExposureFilter(0.0f);
        filters.add(brightnessFilter);
        filters.add(new GPUImageGammaFilter(1.0f));
        filters.add(videoRecorder = new GPUImageMovieWriter());
        exposureAdjuster = new FilterIntensityController(brightnessFilter);

        filterGroup = new GPUImageFilterGroup(filters);
        gpuImageView.setFilter(filterGroup);
    }

    /**
     * Like the soft chain, but adds a saturation filter at 0, which renders the image without
     * color before exposure and gamma.
     */
    private void applyWarmFilter(boolean animate) {
        filterPanel.setVisibility(View.GONE);

        List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
        filters.add(new ColorIntensityFilter());
        filters.add(new GPUImageSaturationFilter(0));
        brightnessFilter = new GPUImageExposureFilter(0.0f);
        filters.add(brightnessFilter);
        filters.add(new GPUImageGammaFilter(1.0f));
        filters.add(videoRecorder = new GPUImageMovieWriter());
        exposureAdjuster = new FilterIntensityController(brightnessFilter);

        filterGroup = new GPUImageFilterGroup(filters);
        gpuImageView.setFilter(filterGroup);
    }

    /**
     * Chain: ColorIntensityFilter, an adjustable exposure filter, neutral gamma 1.0, and the movie
     * writer.
     */
    private void applySoftFilter(boolean animate) {
        filterPanel.setVisibility(View.GONE);

        List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
        filters.add(new ColorIntensityFilter());
        brightnessFilter = new GPUImageExposureFilter(0.0f);
        filters.add(brightnessFilter);
        filters.add(new GPUImageGammaFilter(1.0f));
        filters.add(videoRecorder = new GPUImageMovieWriter());
        exposureAdjuster = new FilterIntensityController(brightnessFilter);

        filterGroup = new GPUImageFilterGroup(filters);
        gpuImageView.setFilter(filterGroup);
    }

    /**
     * Shared entry for the shutter path and the volume keys; captures the filtered view at once.
     */
    private void takePicture() {
        capturePhoto();
    }

    /**
     * Saves the current filtered frame at the view's own size, asynchronously. The listener gets
     * the saved URI, records its file path in the gallery, plays the capture flash and inserts a
     * media store row like the one used for video.
     */
    private void capturePhoto() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        gpuImageView.saveToPictures(PhotoGallery.gpsFolder, timeStamp + ".jpg", gpuImageView.getWidth(), gpuImageView.getHeight(), new GPUImageView.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(Uri uri) {
                PhotoGallery.getInstance().addGpsPath(getRealPathFromUri(getApplicationContext(), uri));
                showThumbnail(true);
                try {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.TITLE, PhotoGallery.gpsFolder);
                    values.put(MediaStore.Images.ImageColumns.DESCRIPTION, PhotoGallery.gpsFolder);
                    values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                    values.put(MediaStore.Images.ImageColumns.BUCKET_ID, uri.toString().toLowerCase(Locale.US).hashCode());
                    values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, new File(uri.getPath()).getName().toLowerCase(Locale.US));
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

    /**
     * Queries the DATA column for the given content URI and returns the first row's value. The
     * finally block closes the cursor whether the lookup returns or throws.
     */
    public String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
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
     * The flash button's selected state mirrors flashOn.
     */
    private void updateFlashIcon() {
        flashButton.setSelected(flashOn);
    }

    /**
     * Acts only when the flash is on and a camera is open. flashOn and the icon change only after
     * setParameters succeeds, so a failure leaves both as they were.
     */
    private void turnFlashOff() {
        try {
            if (flashOn && cameraController.camera != null) {
                Camera.Parameters parameters = cameraController.camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                cameraController.camera.setParameters(parameters);
                flashOn = false;
                updateFlashIcon();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Torch mode keeps the light on continuously rather than firing only at capture.
     */
    private void turnFlashOn() {
        try {
            if (!flashOn && cameraController.camera != null) {
                Camera.Parameters parameters = cameraController.camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                cameraController.camera.setParameters(parameters);
                flashOn = true;
                updateFlashIcon();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addToGallery(File file, ContentValues content) {
    }

    /**
     * The stop button's visibility, set by the video toggle through showRecordingState and
     * showPhotoState, decides between recording and a photo. In video mode each call starts or
     * stops recording.
     */
    private void handleShutter() {
        if (stopButton.getVisibility() == View.VISIBLE) {
            toggleRecording();
        } else {
            takePicture();
        }
    }

    /**
     * Order matters. An active recording stops at once, ignoring the timer. A second press during
     * a countdown cancels it and shoots immediately. Otherwise a nonzero timer starts a countdown,
     * and zero shoots right away.
     */
    private void handleCaptureButton() {
        if (recording) {
            handleShutter();
            return;
        }
        if (countdownTask != null) {
            cancelCountdown();
            handleShutter();
        } else if (timerSeconds > 0) {
            startCountdown();
        } else {
            handleShutter();
        }
    }

    /**
     * Returns the UI to photo mode and restores continuous-picture focus, clearing any focus
     * areas.
     */
    private void showPhotoState() {
        photoButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.INVISIBLE);
        cameraController.resetFocusMode();
        recordTimeText.setVisibility(View.GONE);
    }

    /**
     * Fills screenWidth and screenHeight from the default display's metrics in pixels.
     */
    public void readScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * The first tick comes one second after scheduling, then every second, and each tick hops to
     * the UI thread to touch views. Example with 3 s: the text shows 00:03, then 00:02, 00:01,
     * 00:00. The fourth tick finds 0, cancels and shoots about four seconds after the press.
     */
    void startCountdown() {
        countdownText.setVisibility(View.VISIBLE);
        countdownSeconds = timerSeconds;
        // The fixed 00: prefix fits the largest option, 30 s, shown as 00:30.
        countdownText.setText(String.format(Locale.US, "00:%02d", countdownSeconds));
        if (countdownTask != null)
            countdownTask.cancel();

        countdownTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (countdownSeconds > 0) {
                            countdownSeconds--;
                            countdownText.setText(String.format(Locale.US, "00:%02d", countdownSeconds));
                        } else {
                            cancelCountdown();
                            handleShutter();
                        }
                    }
                });
            }
        };
        countdownTimer.schedule(countdownTask, 1000, 1000);
    }

    /**
     * Counts seconds on the timer thread and formats them on the UI thread. Example: 3725 s gives
     * hours 1, minutes (3725 - 3600) / 60 = 2, seconds 5, shown as 1:02:05. Under an hour, 125 s
     * shows 02:05. The indicator flips visibility on each tick, so it blinks with a two-second
     * period.
     */
    void startRecordTimer() {
        recordTimeText.setVisibility(View.VISIBLE);

        if (recordTimerTask != null) {
            recordTimerTask.cancel();
        }

        recordTimerTask = new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long elapsedHours, elapsedMinutes, remainingSeconds;
                        String strMin, strSec;

                        elapsedHours = elapsedSeconds / 3600;
                        elapsedMinutes = (elapsedSeconds - elapsedHours * 3600) / 60;
                        remainingSeconds = elapsedSeconds - (elapsedHours * 3600 + elapsedMinutes * 60);

                        if (elapsedMinutes < 10) {
                            strMin = String.format(Locale.US, "0%d", elapsedMinutes);
                        } else {
                            strMin = String.valueOf(elapsedMinutes);
                        }
                        if (remainingSeconds < 10) {
                            strSec = String.format(Locale.US, "0%d", remainingSeconds);
                        } else {
                            strSec = String.valueOf(remainingSeconds);
                        }

                        if (elapsedHours == 0) {
                            recordTimeText.setText(strMin + ":" + strSec);
                        } else {
                            recordTimeText.setText(elapsedHours + ":" + strMin + ":" + strSec);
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
        recordTimer.schedule(recordTimerTask, 1000, 1000);
    }

    /**
     * Does nothing when no countdown is pending. Clearing the field re-enables the video toggle
     * and the camera switch, which check for null.
     */
    void cancelCountdown() {
        if (countdownTask != null) {
            countdownText.setText("00:00");
            countdownText.setVisibility(View.GONE);
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    /**
     * Resets elapsedSeconds so the next recording counts from zero, and leaves the indicator
     * hidden.
     */
    void stopRecordTimer() {
        if (recordTimerTask != null) {
            elapsedSeconds = 0;
            recordTimeText.setText("00:00:00");
            recordIndicator.setVisibility(View.GONE);
            recordTimerTask.cancel();
            recordTimerTask = null;
        }
    }

    /**
     * Hides the permission panel and opens this app's details page in system settings.
     */
    public void btnTurnOn_Click(View view) {
        permissionPanel.setVisibility(View.GONE);

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Both volume keys call takePicture directly, so the self-timer and the video toggle are not
     * consulted. Returning true for down and up consumes the keys, so the volume does not change.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    takePicture();
                }
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    takePicture();
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Back first closes the permission panel if it is showing; otherwise normal back handling
     * runs.
     */
    @Override
    public void onBackPressed() {
        if (permissionPanel.getVisibility() == View.VISIBLE) {
            permissionPanel.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Central click dispatcher for the views registered with this activity in setListeners,
     * matched by id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.photoButton) {
            handleCaptureButton();

            // Posts a call to Pasa_N_Ac.showAd one second after each shutter press.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Pasa_N_Ac.showAd(MainActivityOldWala.this, null);
                }
            }, 1000);
        } else if (id == IdRes.videoToggle) {
            // The video toggle is ignored during a countdown, so a pending countdown cannot fire
            // in a different mode.
            if (countdownTask == null) {
                videoToggle.setSelected(!videoToggle.isSelected());
                if (!videoToggle.isSelected()) {
                    showPhotoState();
                } else {
                    showRecordingState();
                }
            }
        } else if (id == IdRes.normalModeButton) {
            // Switches to normal mode and installs the contrast chain with its sliders, then
            // restores default mode-button selection.
            photoMode = true;
            normalModeButton.setSelected(true);
            filterModeButton.setSelected(false);
            applyContrastFilter(true);
            resetModeButtons();
        } else if (id == IdRes.flashButton) {
            // hasFlash comes from the system feature check in onCreate; without it only a toast is
            // shown.
            if (hasFlash) {
                if (!flashOn) {
                    turnFlashOn();
                } else {
                    turnFlashOff();
                }
            } else {
                Toast.makeText(Pasa_N_Ac.getAppContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
            }
        } else if (id == IdRes.filterModeButton) {
            photoMode = false;
            normalModeButton.setSelected(false);
            filterModeButton.setSelected(true);
            applyTintFilter(true);
            resetModeButtons();
        } else if (id == IdRes.stopButton) {
            handleCaptureButton();
        } else if (id == IdRes.resetButton) {
            // Reopens the camera, sets the exposure slider to 0 and rebuilds the chain with the
            // same selection logic onResume uses. Mode three not selected picks soft or warm from
            // mode one; otherwise the filter button picks tint or contrast.
            cameraController.restart();
            exposureSeekBar.setProgress(0);
            if (!modeButtonThree.isSelected()) {
                if (!modeButtonOne.isSelected()) {
                    applyWarmFilter(false);
                } else {
                    applySoftFilter(false);
                }
            } else {
                if (!filterModeButton.isSelected()) {
                    applyContrastFilter(false);
                } else {
                    applyTintFilter(false);
                }
            }
        } else if (id == IdRes.switchCameraButton) {
            // Ignored during a countdown. The flash is turned off first so flashOn and the icon
            // are not left true for a camera that was just opened.
            if (countdownTask == null) {
                if (flashOn) {
                    turnFlashOff();
                }
                cameraController.switchCamera();
            }
        } else if (id == IdRes.toolbarToggle) {
            toolbarToggle.setSelected(!toolbarToggle.isSelected());
            if (!toolbarToggle.isSelected()) {
                timerOptionsPanel.setVisibility(View.GONE);
            } else {
                timerOptionsPanel.setVisibility(View.VISIBLE);
            }
        } else if (id == IdRes.galleryThumb) {
            // Opens the photo viewer only when gallery category 2 has items, starting at position
            // 0.
            if (PhotoGallery.getInstance().sizeOf(2) > 0) {
                Intent i = new Intent(this, PhotoViewActivitynew.class);
                i.putExtra("pos", 0);
                i.putExtra("isNight", 2);
                i.putExtra("activity", "photoview");
                startActivity(i);
            }
        }
    }

    /**
     * Holds the Camera and its index. camera is null when closed or when opening failed, and the
     * rest of the activity checks it before use.
     */
    private class CameraController {
        private int cameraIndex = 0;
        private Camera camera;

        /**
         * Any exception from opening is printed and turned into a null return.
         */
        private Camera openCamera(int cameraIndex) {
            try {
                return cameraManager.openCamera(cameraIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Opens the camera, prefers continuous-picture focus, then hands the camera to GPUImage
         * with its rotation and mirroring. Rotation and facing are read from the field
         * this.cameraIndex; every caller passes that field, so they agree with the opened camera.
         */
        private void setUpCamera(final int cameraIndex) {
            camera = openCamera(cameraIndex);
            if (camera == null) return;

            try {
                Camera.Parameters parameters = camera.getParameters();
                parameters.get("iso-values");

                // The focus mode is set only when listed as supported, because setParameters can
                // reject an unsupported value.
                if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

                camera.setParameters(parameters);

            } catch (Exception e) {
                e.printStackTrace();
            }

            int angle = cameraManager.getPreviewRotation(MainActivityOldWala.this, this.cameraIndex);
            CameraRotation.CameraInfoHolder cameraInfo = new CameraRotation.CameraInfoHolder();
            cameraManager.fillCameraInfo(this.cameraIndex, cameraInfo);
            // Front cameras are flipped horizontally so the preview acts like a mirror.
            boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            gpuImageView.getGPUImage().setUpCamera(camera, angle, flipHorizontal, false);
        }

        /**
         * Restores continuous-picture focus and clears focus areas if the camera supports them.
         * Without an open camera the resulting exception is caught and printed.
         */
        void resetFocusMode() {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                if (parameters.getMaxNumFocusAreas() > 0)
                    parameters.setFocusAreas(null);
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Same as resetFocusMode but with continuous-video focus, used while the UI is in video
         * mode.
         */
        void setVideoFocusMode() {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                if (parameters.getMaxNumFocusAreas() > 0)
                    parameters.setFocusAreas(null);
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Releases the camera before pausing the GPU view; the view is removed and rebuilt by the
         * activity's onPause and onResume.
         */
        void pause() {
            releaseCamera();
            if (gpuImageView != null) {
                gpuImageView.onPause();
            }
        }

        /**
         * Reopens the camera at the index kept from before the pause.
         */
        void resume() {
            setUpCamera(cameraIndex);
        }

        void restart() {
            releaseCamera();
            setUpCamera(cameraIndex);
        }

        /**
         * The zoom slider is reset while the camera is still open, so the resulting progress
         * change can still apply zoom 0. The preview callback is cleared before release.
         */
        void releaseCamera() {
            zoomSeekBar.setProgress(0);
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        }

        /**
         * Cycles through cameras by index. Example with two cameras: index 1 becomes (1 + 1) % 2 =
         * 0. With zero cameras the switch button is hidden and nothing is reopened.
         */
        void switchCamera() {
            if (cameraManager.getCameraCount() == 0) {
                switchCameraButton.setVisibility(View.GONE);
                return;
            }
            releaseCamera();
            try {
                cameraIndex = (cameraIndex + 1) % cameraManager.getCameraCount();
            } catch (Exception e) {
                e.printStackTrace();
            }
            setUpCamera(cameraIndex);
        }
    }

    /**
     * Window features are requested before setContentView, which they must precede. Views are
     * bound before timer options and listeners use them. The camera helpers are created after,
     * since listeners touch them only when events arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.cameraActivity);

        startTime = System.currentTimeMillis();
        readScreenSize();

        bindViews();
        setupTimerOptions();
        setListeners();

        cameraManager = new CameraRotation();
        cameraController = new CameraController();

        // Switching needs both facings, so the button is hidden unless front and back cameras both
        // exist.
        if (!cameraManager.hasBackCamera() || !cameraManager.hasFrontCamera()) {
            switchCameraButton.setVisibility(View.GONE);
        }

        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        exposureSeekBar.setProgress(0);
        modeButtonThree.setSelected(true);
        // The timers live for the whole activity; pause and resume cancel only their tasks.
        countdownTimer = new Timer();
        recordTimer = new Timer();
    }

    /**
     * Cancelling both timers ends their background threads.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        countdownTimer.cancel();
        recordTimer.cancel();
    }

    /**
     * Order matters. The flash goes off while the camera is still open, and recording stops before
     * the camera is released. The GPU view is removed because onResume adds a new one each time.
     */
    @Override
    protected void onPause() {
        super.onPause();
        turnFlashOff();
        if (recording)
            toggleRecording();
        stopRecordTimer();
        cancelCountdown();
        cameraController.pause();
        previewContainer.removeView(gpuImageView);
        orientationListener.disable();
    }
    
    /**
     * Dispatches by seek bar id: exposure and saturation go to their adjusters when they exist,
     * and any other bar is zoom. Progress indexes the zoom ratio list, reported in hundredths.
     * Example: a ratio of 150 shows x 1.5. With no open camera the exception is caught and
     * printed.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == IdRes.exposureSeekBar) {
            if (exposureAdjuster != null)
                exposureAdjuster.applyIntensity(progress);
        } else if (seekBar.getId() == IdRes.saturationSeekBar) {
            if (saturationAdjuster != null)
                saturationAdjuster.applyIntensity(progress);
        } else {
            try {
                Camera.Parameters parameters = cameraController.camera.getParameters();
                parameters.setZoom(progress);
                cameraController.camera.setParameters(parameters);
                // Zoom ratios are reported in hundredths.
                float currentZoom = ((float) ((Integer) parameters.getZoomRatios().get(progress)).intValue()) / 100.0f;
                zoomText.setText(String.format(Locale.US, "x %.1f", currentZoom));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                break;
            }
        }
    }

    /**
     * The new GPU view must exist before the camera is set up and before a filter is installed,
     * since both are handed to it. The chain is picked from mode-button selection, so settings
     * chosen before a pause come back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setupGpuView();
        cameraController.resume();

        if (modeButtonThree.isSelected()) {
            if (!filterModeButton.isSelected()) {
                applyContrastFilter(true);
            } else {
                applyTintFilter(true);
            }
        } else {
            if (modeButtonOne.isSelected()) {
                applySoftFilter(true);
            } else {
                applyWarmFilter(true);
            }
        }

        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }

        // Reloads the gallery list before refreshing the thumbnail, so the thumbnail reflects
        // files added elsewhere.
        PhotoGallery.getInstance().loadGps();
        showThumbnail(false);

        try {
            Camera.Parameters parameters = cameraController.camera.getParameters();
            boolean zoomSupported = parameters.isZoomSupported();
            zoomControls.setVisibility(zoomSupported ? View.VISIBLE : View.GONE);

            // The slider's maximum equals getMaxZoom, so every progress value is a valid index
            // into getZoomRatios.
            if (parameters.isZoomSupported()) {
                zoomSeekBar.setMax(parameters.getMaxZoom());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a full-size GPUImageView at index 0 of the preview container, beneath the other
     * overlays. Its touch listener turns single-finger taps into focus requests.
     */
    void setupGpuView() {
        gpuImageView = new GPUImageView(this);
        previewContainer.addView(gpuImageView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        gpuImageView.setOnTouchListener(new View.OnTouchListener() {
            // Largest movement in pixels, on each axis, between down and up that still counts as a
            // tap.
            private int threshold = 200;
            private float downX, downY;

            private boolean isTap(float startX, float endX, float startY, float endY) {
                return Math.abs(startX - endX) <= threshold
                        && Math.abs(startY - endY) <= threshold;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false when no camera is open lets the touch fall through. Otherwise
                // every touch is consumed.
                if (cameraController == null || cameraController.camera == null) return false;

                if (event.getPointerCount() == 1 && touchReady) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getX();
                            downY = event.getY();
                            break;

                        case MotionEvent.ACTION_UP:
                            float upX = event.getX();
                            float upY = event.getY();

                            if (isTap(downX, upX, downY, upY)) {
                                focusAt(event);
                            }
                    }
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchReady = true;
                }
                return true;
            }
        });
    }

    /**
     * Moves the focus ring so its center is on the touch point. The camera is switched to auto
     * focus for one autofocus pass. When focusing ends, showRecordingState or showPhotoState puts
     * back the continuous focus mode for the current toggle state. The ring then shows its done
     * image and hides one second later.
     */
    void focusAt(MotionEvent event) {
        if (cameraController == null || cameraController.camera == null) return;

        mainHandler.removeCallbacks(hideFocusRunnable);
        focusRing.setX(event.getX() - focusRing.getWidth() / 2);
        focusRing.setY(event.getY() - focusRing.getHeight() / 2);
        focusRing.setImageResource(DrawableIds.focusStart);
        focusRing.setVisibility(View.VISIBLE);

        try {
            Camera camera = cameraController.camera;
            camera.cancelAutoFocus();
            Camera.Parameters params = camera.getParameters();
            if (!params.getFocusMode().contentEquals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.cancelAutoFocus();
            camera.setParameters(params);
            camera.startPreview();
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (videoToggle.isSelected()) {
                        showRecordingState();
                    } else {
                        showPhotoState();
                    }
                    focusRing.setImageResource(DrawableIds.focusDone);
                    mainHandler.postDelayed(hideFocusRunnable, 1000);
                }
            });
        } catch (Exception e) {
            // A failure still shows the done image and schedules the hide, so the ring does not
            // stay on screen.
            e.printStackTrace();
            focusRing.setImageResource(DrawableIds.focusDone);
            mainHandler.postDelayed(hideFocusRunnable, 1000);
        }
    }
}
