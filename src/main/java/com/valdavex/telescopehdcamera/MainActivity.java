/*
 * Drives a full-screen camera screen. The preview runs through a GPUImage filter chain for zoom,
 * tint, saturation and exposure, and the user can take photos, record video and overlay a compass,
 * target ring, grid and sun and moon times. onResume builds a fresh GPUImageView, filters and
 * camera; onPause tears them down and saves settings that onCreate reads back. Accelerometer
 * motion sets needsAutoFocus, and a 500 ms timer focuses once the device has been still for over a
 * second. A fused-location fix stored in lastLocation feeds the overlay and the astronomy times,
 * and onClick dispatches every control by view id.
 */
package com.valdavex.telescopehdcamera;

import android.Manifest;
import android.animation.Animator;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.camera.AstronomyCalculator;
import app.camera.CameraHolder;
import app.camera.CustomTypefaceSpan;
import app.camera.OverlayController;
import app.camera.PhotoGallery;
import app.camera.PrefsUtils;
import app.camera.TintFilter;

import app.res.BoolResIds;
import app.res.DrawableIds;
import app.res.GeocodeTask;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.MainActivityErrorCallback;
import app.res.MainActivityResultCallback;
import app.res.PrintingErrorHandler;
import app.res.StringIds;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;

import com.bumptech.glide.Glide;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.valdavex.telescopehdcamera.adhelper.Pasa_N_Ac;
import com.valdavex.telescopehdcamera.widgets.RollerView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.base.AbstractDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

import app.camera.TypefaceCache;

public class MainActivity extends AppCompatActivity implements
        SeekBar.OnSeekBarChangeListener,
        View.OnClickListener,
        SensorEventListener {

    public static final DateTimeFormatter isoTimestampFormat = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    /**
     * Formats hours and minutes in the zone of the DateTime it is applied to, so
     * updateAstronomyTimes gets local time from a default-zone copy and GMT from the UTC original.
     */
    public static final DateTimeFormatter hourMinuteFormat = DateTimeFormat.forPattern("HH:mm");
    private Group compassGroup;
    private Sensor accelerometer;
    private ImageView autoFocusButton;
    private ImageView photoButton;
    private ImageView recordButton;
    private TextView recordTimerText;
    private TextView dateText;

    private OrientationEventListener orientationListener;
    private View permissionLayout;
    private ImageView cloudyButton;
    private ImageView thumbnailView;
    private float touchLastX;

    private ImageView fluorescentButton;
    private ImageView autoWbButton;


    private ImageView compassButton;
    private ImageView daylightButton;
    private TextView subtitleText;
    private ImageView focusIndicator;
    private TextView longitudeDecimalText;
    private ImageView flashButton;
    private Handler clockHandler;
    /**
     * Date line for dateText and dateShadowText in the device's zone: abbreviated month, day, two
     * spaces, then the four-digit year.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd  yyyy", Locale.US);

    private SensorManager sensorManager;
    private ImageView sunMoonButton;
    /**
     * Set once in onCreate from the system feature list; when false, onClick shows the unsupported
     * toast instead of toggling the torch.
     */
    private boolean hasFlash;
    /**
     * True between startRecording and stopRecording; both check it so repeated calls do nothing,
     * and focusThenCapture skips autofocus while it is set.
     */
    private boolean isRecording;
    private int screenHeight;
    private int screenWidth;
    /**
     * Previous accelerometer reading per axis; onSensorChanged compares each new sample against
     * these to detect movement.
     */
    private float lastAccelX;
    private float lastAccelY;
    private float lastAccelZ;
    /**
     * False until the first accelerometer sample, which seeds the last values so the first delta
     * is zero instead of the whole reading, gravity included.
     */
    private boolean sensorReady;
    /**
     * Seconds elapsed in the current recording, incremented on the recordTimer thread and
     * formatted on the UI thread; stopRecordTimer resets it to 0.
     */
    private long recordSeconds = 0;
    /**
     * Tracks whether torch mode was applied; turnFlashOn and turnFlashOff change it only after
     * setParameters succeeds, so a failed call keeps the previous state.
     */
    private boolean flashOn;

    /**
     * Created with the activity on the UI thread, so its posts run there; it schedules hiding of
     * the focus indicator.
     */
    private Handler focusHandler = new Handler();
    /**
     * Posted 1000 ms after a focus result; focusAt removes any pending post first so a new tap's
     * indicator is not hidden early by an older one.
     */
    private Runnable hideFocusRunnable = new Runnable() {
        @Override
        public void run() {
            focusIndicator.setVisibility(View.GONE);
        }
    };

    private boolean showTarget;
    private OverlayController overlayController;
    private TextView titleText;
    private ImageView incandescentButton;
    private TextView locationStatusAltText;
    private ImageView targetButton;
    private TextView gmtTimeText;
    private TextView latitudeText;
    private Group sunMoonGroup;
    private TextView latitudeDecimalText;
    private Timer recordTimer;
    SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm", Locale.US);
    SimpleDateFormat gmtHourFormat = new SimpleDateFormat("HH:mm", Locale.US);
    private TextView gmtTimeAltText;
    private TextView longitudeText;
    private ImageView switchCameraButton;
    private GPUImageView cameraView;
    private View sunIcon;
    private boolean showSunMoon;
    /**
     * Extra digital scale applied through transformFilter; updateZoom sets it to 1 while a lower
     * hardware ratio index is chosen and raises it only at the last hardware ratio.
     */
    private float zoomScale = 1;
    private CameraHolder cameraManager;
    private boolean showCompass;
    private Group gridGroup;
    private View shutterFlash;
    private View moonIcon;
    private TintFilter tintFilter;
    private Group targetGroup;
    private TextView dateShadowText;
    private TextView permissionMessageText;
    private ImageView gridButton;
    private TextView locationStatusText;
    /**
     * Selected white balance: 1 auto, 2 daylight, 3 fluorescent, 4 incandescent, 5 cloudy
     * daylight, as mapped in updateWhiteBalance; persisted with default 1.
     */
    private int whiteBalanceMode;
    private GPUImageExposureFilter brightnessFilter;
    private GPUImageTransformFilter transformFilter;
    private TextView zoomLabelText;
    private SeekBar brightnessSeekBar;
    private File videoFile;
    private TimerTask recordTimerTask;
    private SeekBar contrastSeekBar;
    private GPUImageSaturationFilter contrastFilter;
    /**
     * Fix found by requestLocationUpdates; once non-null it stops further location requests and
     * makes refreshLocation just hide the status labels.
     */
    private Location lastLocation;
    private GPUImageMovieWriter videoRecorder;
    /**
     * Used only by requestLastLocation to fill the coordinate and title texts; that path does not
     * store its result in lastLocation.
     */
    private FusedLocationProviderClient lastLocationClient;
    private ImageView compassOverlay;
    /**
     * Set by detected motion or a tap-to-focus and cleared only when triggerAutoFocus actually
     * starts an autofocus, so the timer keeps retrying until the camera is in auto or macro mode.
     */
    private boolean needsAutoFocus;
    /**
     * Non-null while the periodic focus check runs; cancelAutoFocusTimer nulls it so
     * startAutoFocusTimer can create a new one.
     */
    private Timer autoFocusTimer;
    /**
     * When true, motion triggers autofocus; when false, taps on the preview focus on the touched
     * area instead. Persisted across sessions.
     */
    private boolean autoFocusEnabled;

    /**
     * Used by requestLocationUpdates; locationCallback holds its live subscription so onPause can
     * remove it.
     */
    private FusedLocationProviderClient locationClient;
    private LocationCallback locationCallback;
    private ConstraintLayout overlayLayout;
    ConstraintLayout mainLayout;

    /**
     * Wall-clock millis of the last motion or tap; the focus timer waits until more than 1000 ms
     * have passed since it.
     */
    private long lastMotionTime;
    private ConstraintLayout cameraContainer;

    /**
     * User-requested zoom, clamped by adjustZoom to 1 through 45; updateZoom splits it into a
     * hardware zoom index and a digital scale, and the label shows it with one decimal.
     */
    private float zoomFactor = 1;

    private int orientationDegrees = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Tablets are locked to landscape; other devices keep the orientation set elsewhere.
        boolean isTablet = getResources().getBoolean(BoolResIds.is_tablet);

        if (isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Window features have to be requested before setContentView, so the no-title and
        // full-screen settings come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(LayoutIds.activity_main);
        // Screen size is captured once here and later used as the video frame size in
        // startRecording.
        readScreenSize();
        lastLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Shows the GPS dialog if the GPS provider is off and, on API 28 and up with location
        // enabled, fetches the last known location right away.
        checkLocationServices();
        // Fine location is requested with code 1, which onRequestPermissionsResult answers by
        // calling requestLastLocation when granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            requestLastLocation();
        }

        // After this, hourFormat renders GMT while gmtHourFormat keeps the device's default zone.
        hourFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        sunIcon = findViewById(IdRes.sun_icon);
        moonIcon = findViewById(IdRes.moon_icon);
        compassGroup = findViewById(IdRes.compass_group);
        compassButton = findViewById(IdRes.btn_compass);
        compassOverlay = findViewById(IdRes.compass_overlay);

        // The overlay controller receives the compass, labels, pointer, ring and sun and moon
        // views here; onResume and onPause start and stop it, and showLocationInfo feeds it the
        // location.
        overlayController = new OverlayController(this);
        overlayController.setCompassImage(compassOverlay);
        overlayController.setLabels(findViewById(IdRes.overlay_text), findViewById(IdRes.overlay_text_alt));
        overlayController.setPointerView(findViewById(IdRes.overlay_panel));
        overlayController.setRingView(findViewById(IdRes.camera_overlay));
        overlayController.setSunMoonIcons(sunIcon, moonIcon);


        locationStatusText = findViewById(IdRes.location_status);
        locationStatusAltText = findViewById(IdRes.location_status_alt);


        gridGroup = findViewById(IdRes.grid_group);

        gridButton = findViewById(IdRes.btn_grid);
        permissionLayout = findViewById(IdRes.permission_layout);
        mainLayout = findViewById(IdRes.main_layout);
        permissionMessageText = findViewById(IdRes.permission_message);
        zoomLabelText = findViewById(IdRes.zoom_label);
        latitudeText = findViewById(IdRes.latitude_text);
        latitudeDecimalText = findViewById(IdRes.latitude_text_alt);
        longitudeText = findViewById(IdRes.longitude_text);
        longitudeDecimalText = findViewById(IdRes.longitude_text_alt);
        dateText = findViewById(IdRes.date_text);
        dateShadowText = findViewById(IdRes.date_text_alt);
        gmtTimeText = findViewById(IdRes.gmt_time_text);
        gmtTimeAltText = findViewById(IdRes.gmt_time_text_alt);
        autoFocusButton = findViewById(IdRes.btn_auto_focus);
        titleText = findViewById(IdRes.title_text);
        subtitleText = findViewById(IdRes.subtitle_text);
        recordTimerText = findViewById(IdRes.record_timer_text);
        shutterFlash = findViewById(IdRes.shutter_flash);
        cameraContainer = findViewById(IdRes.camera_container);
        overlayLayout = findViewById(IdRes.overlay_layout);

        focusIndicator = findViewById(IdRes.focus_indicator);
        flashButton = findViewById(IdRes.btn_flash);
        photoButton = findViewById(IdRes.btn_capture);
        recordButton = findViewById(IdRes.btn_record);
        thumbnailView = findViewById(IdRes.thumbnail);
        sunMoonButton = findViewById(IdRes.btn_sun_moon);
        sunMoonGroup = findViewById(IdRes.sun_moon_group);
        targetButton = findViewById(IdRes.btn_target);
        targetGroup = findViewById(IdRes.target_group);

        autoWbButton = findViewById(IdRes.wb_auto);
        daylightButton = findViewById(IdRes.wb_daylight);
        fluorescentButton = findViewById(IdRes.wb_fluorescent);
        incandescentButton = findViewById(IdRes.wb_incandescent);
        cloudyButton = findViewById(IdRes.wb_cloudy);


        // Every control routes to this activity's onClick, which branches on the view id; white
        // balance changes come from the clicked view's tag at the end of onClick.
        autoWbButton.setOnClickListener(this);
        daylightButton.setOnClickListener(this);
        fluorescentButton.setOnClickListener(this);
        incandescentButton.setOnClickListener(this);
        cloudyButton.setOnClickListener(this);
        targetButton.setOnClickListener(this);
        compassButton.setOnClickListener(this);
        sunMoonButton.setOnClickListener(this);
        gridButton.setOnClickListener(this);


        findViewById(IdRes.btn_grid_alt).setOnClickListener(this);
        locationStatusText.setOnClickListener(this);
        locationStatusAltText.setOnClickListener(this);
        autoFocusButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);

        thumbnailView.setOnClickListener(this);
        findViewById(IdRes.btn_reset).setOnClickListener(this);


        titleText.setTypeface(TypefaceCache.loadTypeface(this, getString(StringIds.font_title)));
        subtitleText.setTypeface(TypefaceCache.loadTypeface(this, getString(StringIds.font_title)));


        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Created before the switch button is set up because its cameraCount decides whether that
        // button is shown.
        cameraManager = new CameraHolder(this);

        switchCameraButton = findViewById(IdRes.btn_switch_camera);
        switchCameraButton.setOnClickListener(this);

        // INVISIBLE rather than GONE keeps the button's space, so surrounding constraints stay as
        // laid out.
        if (cameraManager.cameraCount < 2) {
            switchCameraButton.setVisibility(View.INVISIBLE);
        }
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // ORIENTATION_UNKNOWN is reported when the device lies near flat, so such readings
                // are ignored.
                if (orientation == ORIENTATION_UNKNOWN) return;
                if (orientation < 315 && orientation >= 45) {
                    if (orientation >= 45 && orientation < 135) {
                        //landscape
                        orientationDegrees = 90;
                    } else if (orientation >= 135 && orientation < 225) {
                        //portrait reversed
                        orientationDegrees = 0;
                    } else if (orientation >= 225 && orientation < 315) {
                        //landscape reversed
                        orientationDegrees = 270;
                    }
                }
                orientationDegrees = 0;
            }
        };

        // Decides whether the flash button toggles the torch or shows the unsupported-device
        // toast.
        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        // One Timer for the activity's lifetime; each recording schedules a new TimerTask on it,
        // and onDestroy cancels it.
        recordTimer = new Timer();

        final RollerView rollerView = findViewById(IdRes.roller_view);
        // Horizontal drags on the roller change zoom: each move event's x delta since the previous
        // event is passed to adjustZoom.
        rollerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touchLastX = event.getX();
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        float dx = event.getX() - touchLastX;
                        touchLastX = event.getX();
                        // Sub-pixel moves are dropped and reported unhandled; touchLastX has
                        // already moved on, so such jitter never builds up into zoom.
                        if (Math.abs((dx)) < 1) return false;
                        adjustZoom(dx);
                        // The roller only turns strictly inside the zoom range, so it stops once
                        // adjustZoom has clamped zoomFactor at 1 or 45.
                        if (zoomFactor > 1 && zoomFactor < 45) {
                            rollerView.setStep(dx);
                            rollerView.invalidate();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true consumes the gesture so the roller keeps receiving the move
                // events.
                return true;
            }

        });
        brightnessSeekBar = findViewById(IdRes.brightness_seek_bar);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (brightnessFilter != null) {
                    // Exposure is progress / 20 - 2: progress 0 gives -2, 40 gives 0 (the reset
                    // value), 60 gives 1.
                    brightnessFilter.setExposure((progress / 20f) - 2f);
                }
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        contrastSeekBar = findViewById(IdRes.contrast_seek_bar);
        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (contrastFilter != null) {
                    // Saturation spans 0 to 2 over progress 0 to 100; the reset value 50 gives 1,
                    // the value the filter is created with.
                    contrastFilter.setSaturation(interpolate(progress, 0, 2));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Keys and defaults here must match savePreferences: zoom and scale default to 1,
        // autofocus, target and compass on, sun and moon off, white balance 1.
        zoomFactor = PrefsUtils.getFloat(this, "currentZoom", 1);
        zoomScale = PrefsUtils.getFloat(this, "currentScale", 1);
        autoFocusEnabled = PrefsUtils.getBoolean(this, "autoFocusEnabled", true);
        showTarget = PrefsUtils.getBoolean(this, "showTarget", true);
        showCompass = PrefsUtils.getBoolean(this, "showCompass", true);
        showSunMoon = PrefsUtils.getBoolean(this, "showSunMoon", false);
        whiteBalanceMode = PrefsUtils.getInt(this, "currentWhiteBalance", 1);
        // cameraManager restores its own saved settings alongside these, and savePreferences saves
        // them back.
        cameraManager.loadSettings(this);
        autoFocusButton.setSelected(autoFocusEnabled);
        targetButton.setSelected(showTarget);
        targetGroup.setVisibility(showTarget ? View.VISIBLE : View.GONE);
        compassButton.setSelected(showCompass);
        // The compass image and the sun and moon icons are hidden through alpha as well as through
        // their groups, and the toggles in onClick and toggleSunMoon change both together.
        compassOverlay.setAlpha(showCompass ? 1 : 0);
        compassGroup.setVisibility(showCompass ? View.VISIBLE : View.GONE);
        sunMoonButton.setSelected(showSunMoon);
        sunMoonGroup.setVisibility(showSunMoon ? View.VISIBLE : View.GONE);
        sunIcon.setAlpha(showSunMoon ? 1 : 0);
        moonIcon.setAlpha(showSunMoon ? 1 : 0);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the shared Timer stops any running record tick; a cancelled Timer cannot
        // schedule again.
        recordTimer.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the clock started in onResume; clockHandler is only created there, so this relies
        // on onResume having run first.
        stopClockTicks();
        overlayController.stop();
        // locationCallback is non-null only after requestLocationUpdates subscribed for live
        // fixes.
        if (locationCallback != null) locationClient.removeLocationUpdates(locationCallback);
        // Flash and recording are shut down while the camera is still held, since turnFlashOff
        // reads and writes camera parameters and releaseCamera comes after.
        turnFlashOff();
        sensorManager.unregisterListener(this);
        cancelAutoFocusTimer();
        stopRecording();
        cameraManager.releaseCamera();
        if (cameraView != null) {
            cameraView.onPause();
            // setupCameraView adds a new GPUImageView on every resume, so the old one is removed
            // here to keep a single preview in the container.
            cameraContainer.removeView(cameraView);
        }
        orientationListener.disable();
        // Saving on every pause keeps zoom, toggles and white balance for the next onCreate.
        savePreferences();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the coordinate text only when the GPS provider is on; lastLocation is handled
        // separately by refreshLocation below.
        if (isGpsEnabled()) requestLastLocation();
        startClockTicks();
        overlayController.start();
        focusIndicator.setVisibility(View.GONE);

        // Order matters: the view must exist before the camera starts and before initFilters sets
        // its filter group, and updateFilters needs those filters. Any exception skips the
        // remaining steps without a message.
        try {

            setupCameraView();
            cameraManager.startCamera();
            initFilters();
            updateFilters();
            updateWhiteBalance();

        } catch (Exception e) {

        }
        // When the device cannot report orientation the listener stays disabled.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
        // Recreated here because onPause cancels and nulls it.
        startAutoFocusTimer();
        // Accelerometer samples drive motion-based autofocus in onSensorChanged; onPause
        // unregisters this listener.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        // Reloads the gallery's file list before refreshThumbnail reads its latest entry.
        PhotoGallery.getInstance().loadBinoculars();
        refreshThumbnail(false);
        // Without force, refreshLocation checks location settings only when no fix is known yet.
        refreshLocation(false);
    }

    /**
     * Checks the GPS provider alone; network location being on does not count.
     */
    private boolean isGpsEnabled() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Takes the activity explicitly and reads its private fields: sets both status labels to the
     * locating text and starts requestLocationUpdates.
     */
    public static void onLocationAvailable(final MainActivity mainActivity, LocationSettingsResponse locationSettingsResponse) {
        mainActivity.locationStatusText.setText(mainActivity.getString(StringIds.locating));
        mainActivity.locationStatusAltText.setText(mainActivity.getString(StringIds.locating));
        mainActivity.requestLocationUpdates();
    }

    /**
     * When success is false both labels show the location-off text and become visible. Otherwise a
     * ResolvableApiException starts the system resolution dialog under request code 104, answered
     * in onActivityResult; a SendIntentException is ignored.
     */
    public static void onLocationSettingsResult(MainActivity mainActivity, boolean success, Exception exception) {
        if (!success) {
            mainActivity.locationStatusText.setText(mainActivity.getString(StringIds.location_off));
            mainActivity.locationStatusAltText.setText(mainActivity.getString(StringIds.location_off));
            mainActivity.locationStatusText.setVisibility(View.VISIBLE);
            mainActivity.locationStatusAltText.setVisibility(View.VISIBLE);
            return;
        }
        if ((exception instanceof ResolvableApiException)) {
            try {
                ((ResolvableApiException) exception).startResolutionForResult(mainActivity, 104);
            } catch (IntentSender.SendIntentException ignored) {
            }
        }
    }

    /**
     * Records motion or a tap: the focus timer will autofocus once more than 1000 ms pass without
     * another call.
     */
    private void markUserActivity() {
        needsAutoFocus = true;
        lastMotionTime = new Date().getTime();
    }
    /**
     * The dialog appears only for a disabled GPS provider, and the fetch runs only on API 28 and
     * up, where isLocationEnabled exists.
     */
    public void checkLocationServices() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGpsDisabledDialog();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && lm.isLocationEnabled()) {
            // GPS is ON
            requestLastLocation();
        }
    }
    /**
     * Needs both fine and coarse location; if either is denied it requests both with code 102 and
     * returns, and onRequestPermissionsResult calls this again once both are granted, completing
     * the toggle.
     */
    private void toggleSunMoon() {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, permissions, 102);
            return;
        }
        this.showSunMoon = !this.showSunMoon;
        this.sunMoonButton.setSelected(this.showSunMoon);
        this.sunMoonGroup.setVisibility(this.showSunMoon ? View.VISIBLE : View.GONE);
        this.sunIcon.setAlpha(this.showSunMoon ? 1 : 0);
        this.moonIcon.setAlpha(this.showSunMoon ? 1 : 0);
        if (this.showSunMoon) {
            // Turning the panel on forces a location settings check, since the times need
            // lastLocation.
            refreshLocation(true);
        }
    }
    /**
     * Linear map of a 0 to 100 progress onto a to b: t 25 with a 0 and b 2 gives 0.5.
     */
    private float interpolate(int t, float a, float b) {
        return a + (b - a) * t / 100f;
    }

    /**
     * Finds one fix for lastLocation: uses the last known location if the provider has one,
     * otherwise subscribes to high-accuracy updates and unsubscribes at the first non-null
     * location. Both paths then update the overlay and the astronomy times.
     */
    private void requestLocationUpdates() {
        int fineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Either location permission being denied ends the request silently.
        if (fineLocation == PackageManager.PERMISSION_DENIED || coarseLocation == PackageManager.PERMISSION_DENIED)
            return;

        // A known fix is kept for the activity's lifetime, so later calls do nothing.
        if (lastLocation != null)
            return;

        locationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location == null) {
                    LocationRequest request = new LocationRequest();
                    request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    request.setInterval(1000);
                    request.setFastestInterval(5000);
                    // The callback is stored in locationCallback so onPause can remove the
                    // subscription if no fix has arrived.
                    locationClient.requestLocationUpdates(request, locationCallback = new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult locationResult) {
                            if (locationResult == null) return;

                            for (Location location : locationResult.getLocations()) {
                                if (location != null) {
                                    lastLocation = location;
                                    // Unsubscribes at the first usable location and stops scanning
                                    // the rest of the batch.
                                    LocationServices.getFusedLocationProviderClient(MainActivity.this).removeLocationUpdates(this);
                                    showLocationInfo();
                                    updateAstronomyTimes();
                                    break;
                                }
                            }
                        }
                    }, Looper.myLooper());
                } else {
                    lastLocation = location;
                    showLocationInfo();
                    updateAstronomyTimes();
                }
            }
        }).addOnFailureListener(PrintingErrorHandler.INSTANCE);
    }

    /**
     * GeocodeTask runs with the coordinates and writes into titleText and subtitleText; the four
     * coordinate labels show the raw decimal degrees from String.valueOf.
     */
    private void updateCoordinates(double lat, double lng) {
        new GeocodeTask(this, titleText, subtitleText).execute(lat, lng);


        // 设置经纬度
        latitudeText.setText(String.valueOf(lat));
        latitudeDecimalText.setText(String.valueOf(lat));
        longitudeText.setText(String.valueOf(lng));
        longitudeDecimalText.setText(String.valueOf(lng));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Counterpart of the restore block in onCreate; the keys must stay identical there.
     */
    private void savePreferences() {
        PrefsUtils.putFloat(this, "currentZoom", zoomFactor);
        PrefsUtils.putFloat(this, "currentScale", zoomScale);
        PrefsUtils.putBoolean(this, "autoFocusEnabled", autoFocusEnabled);
        PrefsUtils.putBoolean(this, "showTarget", showTarget);
        PrefsUtils.putBoolean(this, "showSunMoon", showSunMoon);
        PrefsUtils.putBoolean(this, "showCompass", showCompass);
        PrefsUtils.putInt(this, "currentWhiteBalance", whiteBalanceMode);

        cameraManager.saveSettings(this);
    }

    /**
     * Filter order sets the pipeline: transform for the zoom scale, tint, saturation, exposure,
     * and the movie writer last so recordings receive fully filtered frames.
     */
    private void initFilters() {
        List filters = new LinkedList<>();
        filters.add(transformFilter = new GPUImageTransformFilter());
        filters.add(tintFilter = new TintFilter());
        filters.add(contrastFilter = new GPUImageSaturationFilter(1f));
        filters.add(brightnessFilter = new GPUImageExposureFilter(0));
        filters.add(videoRecorder = new GPUImageMovieWriter());
        cameraView.setFilter(new GPUImageFilterGroup(filters));
        // updateZoom uses transformFilter, so it can only run once the group is built.
        updateZoom();
        updateFilters();
    }

    /**
     * A new Handler on the UI thread for each resume; clockTick reposts itself every 1000 ms until
     * stopClockTicks removes it.
     */
    private void startClockTicks() {
        clockHandler = new Handler();
        clockHandler.post(clockTick);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Needs an open camera and a creatable file; the file comes from createOutputFile type 2, an
     * mp4 named to the second.
     */
    private void startRecording() {
        if (isRecording || getCamera() == null) return;
        videoFile = createOutputFile(2);
        if (videoFile == null) {
            Toast.makeText(this, "Unable to start recording. Could not create a file.", Toast.LENGTH_LONG).show();
            return;
        }
        recordButton.setSelected(true);
        isRecording = true;
        // The movie writer records at the full screen size read in readScreenSize.
        videoRecorder.startRecording(videoFile.getAbsolutePath(), screenWidth, screenHeight);
        // The gallery and camera switch are disabled while recording; stopRecording enables them
        // again.
        thumbnailView.setEnabled(false);
        switchCameraButton.setEnabled(false);
        startRecordTimer();
    }

    /**
     * The null check means only one timer runs; repeat calls do nothing.
     */
    private void startAutoFocusTimer() {
        if (autoFocusTimer == null) {
            autoFocusTimer = new Timer();
            // Runs at time 0 and then every 500 ms on the timer thread, hopping to the UI thread
            // for the check and the camera call.
            autoFocusTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long now = new Date().getTime();
                            // Focus fires only if motion was flagged and more than 1000 ms have
                            // passed: for motion at time T, a check at T+1000 still skips and the
                            // first check after it focuses.
                            if (!needsAutoFocus || now - lastMotionTime <= 1000)
                                return;
                            triggerAutoFocus();
                        }
                    });
                }
            }, 0, 500);
        }
    }

    private void stopClockTicks() {
        clockHandler.removeCallbacks(clockTick);
    }

    /**
     * Does nothing unless recording. Stops the writer, registers the file with PhotoGallery,
     * flashes and refreshes the thumbnail now and again after 1000 ms, resets the timer label,
     * re-enables the buttons, then adds a MediaStore video row.
     */
    private void stopRecording() {
        if (!isRecording) return;
        recordButton.setSelected(false);
        isRecording = false;
        videoRecorder.stopRecording();
        PhotoGallery.getInstance().addBinocularsFile(videoFile);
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


        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, PhotoGallery.binocularsFolder);
        values.put(MediaStore.Video.Media.DESCRIPTION, PhotoGallery.binocularsFolder);
        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());

        // BUCKET_ID is the hash of the lowercased full path, and BUCKET_DISPLAY_NAME the
        // lowercased file name.
        values.put(MediaStore.Video.Media.BUCKET_ID, videoFile.toString().toLowerCase(Locale.US).hashCode());
        values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, videoFile.getName().toLowerCase(Locale.US));
        // The _data column holds the absolute file path.
        values.put("_data", videoFile.getAbsolutePath());

        // insertMediaRecord falls back to a media scan if the insert throws.
        insertMediaRecord(videoFile, values);
    }

    /**
     * Cancels any previous task before scheduling, so one tick task runs at a time; the first tick
     * comes after 1000 ms and then every 1000 ms.
     */
    void startRecordTimer() {
        if (recordTimerTask != null) recordTimerTask.cancel();
        recordTimerTask = new TimerTask() {
            public void run() {
                recordSeconds++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Splits recordSeconds into hours, minutes and seconds; hours is
                        // multiplied back to seconds here and divided again for display. Example:
                        // 3700 gives hours 3600, minutes 1, seconds 40, shown as 01:01:40; 75
                        // shows 00:01:15.
                        long hours = recordSeconds / 3600;
                        hours = hours * 3600;
                        long minutes = (recordSeconds - hours) / 60;
                        long seconds = recordSeconds - (hours + minutes * 60);
                        String minuesStr = minutes < 10 ? String.format(Locale.US, "0%d", minutes) : String.valueOf(minutes);
                        String secondStr = seconds < 10 ? String.format(Locale.US, "0%d", seconds) : String.valueOf(seconds);
                        // The hour part is a literal 0 followed by the hour count.
                        recordTimerText.setText(String.format(Locale.US, "0%d:%s:%s", hours / 3600, minuesStr, secondStr));
                    }
                });
            }
        };
        recordTimer.schedule(recordTimerTask, 1000, 1000);

    }

    /**
     * Nulling the field after cancel lets startAutoFocusTimer create a new timer on the next
     * resume.
     */
    private void cancelAutoFocusTimer() {
        if (autoFocusTimer != null) {
            autoFocusTimer.cancel();
            autoFocusTimer = null;
        }
    }

    /**
     * Saves the filtered frame through GPUImageView at the view's size under a second-resolution
     * name, reloads it into captured_image, and after 1500 ms composites overlayLayout onto it
     * with saveBitmap and deletes the first file.
     */
    private void takePicture() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String dateTaken = dateFormat.format(new Date());

        cameraView.saveToPictures(PhotoGallery.binocularsFolder, dateTaken + ".jpg", cameraView.getWidth(), cameraView.getHeight(), new GPUImageView.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(Uri Uri) {
                final ImageView capturedView = findViewById(IdRes.captured_image);
                capturedView.setVisibility(View.VISIBLE);
                // Glide's blocking get has to run off the UI thread, so it runs in doInBackground;
                // any failure returns null and skips the overlay step.
                new AsyncTask<Void, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Void... voids) {
                        try {
                            return

                                    Glide.with(getApplicationContext())
                                            .asBitmap()
                                            .load(getRealPathFromUri(getApplication(), Uri))
                                            .submit()
                                            .get();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        if (bitmap != null) {
                            Bitmap rotatedBitmap = bitmap;
                            Log.e("TAG", "onPostExecute: " + getRealPathFromUri(getApplicationContext(), Uri));

                            Glide.with(getApplicationContext()).load(rotatedBitmap).into(capturedView);
                            final Handler handler = new Handler();

                            final Bitmap finalRotatedBitmap = rotatedBitmap;
                            // The overlay becomes visible here and stays so until saveBitmap or
                            // the failure branch below hides it.
                            overlayLayout.setVisibility(View.VISIBLE);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The first saved file is deleted only if it still exists and
                                    // saveBitmap succeeded; on IOException it is kept and the
                                    // overlay is hidden.
                                    File file = new File(getRealPathFromUri(getApplicationContext(), Uri));
                                    try {
                                        if (file.exists()) {
                                            saveBitmap(finalRotatedBitmap);
                                            file.delete();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        overlayLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 1500);


                        }
                    }
                }.execute();


                // The captured image takes the container's scale so it matches the on-screen
                // preview size.
                capturedView.setScaleX(cameraContainer.getScaleX());
                capturedView.setScaleY(cameraContainer.getScaleY());
            }


        });
    }

    /**
     * Draws overlayLayout onto the bitmap and writes a quality-100 JPEG named by the current
     * second into the binoculars folder under public Pictures, then registers the path and flashes
     * the thumbnail. Throws IOException when the folder cannot be created.
     */
    private void saveBitmap(Bitmap bitmap) throws IOException {
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), PhotoGallery.binocularsFolder);
        File myPath = null;
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("Could not create " + directory);
        } else {
            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
            String outputFileName = timeStampFormat.format(new Date());
            String dir = directory.getPath() + File.separator + outputFileName + ".jpg";

            // The Canvas draws into the bitmap itself, so the overlay is part of the pixels before
            // compression.
            Canvas canvas = new Canvas(bitmap);

            // 将叠加层绘制到画布上
            overlayLayout.draw(canvas);


            myPath = new File(String.valueOf(dir));

            // try-with-resources closes the stream even if compress or flush throws.
            try (FileOutputStream fileOutputStream = new FileOutputStream(myPath)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
            }

        }
        overlayLayout.setVisibility(View.GONE);
        PhotoGallery.getInstance().addBinocularsPath(String.valueOf(myPath));
        refreshThumbnail(true);


    }

    private void updateFlashButton() {
        flashButton.setSelected(flashOn);

    }

    /**
     * Hides the permission panel and opens this app's system details screen, where denied
     * permissions can be granted.
     */
    public void btnTurnOn_Click(View view) {
        permissionLayout.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Each pixel of drag changes zoom by 0.01: dx 50 raises 2.0 to 2.5. The result is clamped to 1
     * through 45 and copied to zoomScale before updateZoom recomputes the split.
     */
    public void adjustZoom(float dx) {
        zoomFactor += dx / 100.0f;
        if (zoomFactor > 45f) zoomFactor = 45f;
        else if (zoomFactor < 1f) zoomFactor = 1f;
        zoomScale = zoomFactor;
        updateZoom();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    private void toggleRecording() {
        if (isRecording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    /**
     * Tap-to-focus: area is in preview-view pixels, display in raw screen pixels for placing the
     * indicator. Cameras without focus-area support skip all but the activity mark.
     */
    private void focusAt(Rect area, Point display) {
        if (getCamera() == null) return;
        try {
            focusHandler.removeCallbacks(hideFocusRunnable);
            focusIndicator.setImageResource(DrawableIds.focus_indicator);
            Camera.Parameters parameters = getCamera().getParameters();
            // getMaxNumFocusAreas returns 0 when the camera accepts no focus areas.
            if (parameters.getMaxNumFocusAreas() != 0) {
                Rect focusArea = new Rect();
                // Camera.Area coordinates run from -1000 to 1000 across the preview, so each edge
                // is scaled by 2000 / view size and shifted by 1000. With width 1080, left 540
                // maps to 0 and right 1080 to 1000; integer division truncates.
                focusArea.set(
                        area.left * 2000 / cameraView.getWidth() - 1000,
                        area.top * 2000 / cameraView.getHeight() - 1000,
                        area.right * 2000 / cameraView.getWidth() - 1000,
                        area.bottom * 2000 / cameraView.getHeight() - 1000

                );
                ArrayList<Camera.Area> areas = new ArrayList<Camera.Area>();
                // A single area with the highest allowed weight, 1000.
                areas.add(new Camera.Area(focusArea, 1000));

                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                parameters.setFocusAreas(areas);
                getCamera().setParameters(parameters);

                //show focus indicator
                ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams)
                        focusIndicator.getLayoutParams();
                // Margins centre the indicator on the raw touch point.
                layoutParams.setMargins(display.x - focusIndicator.getWidth() / 2, display.y - focusIndicator.getHeight() / 2, 0, 0);
                focusIndicator.setVisibility(View.VISIBLE);
                focusIndicator.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            // On any failure the indicator switches to the failure image and hides after 1000 ms.
            e.printStackTrace();
            focusIndicator.setImageResource(DrawableIds.focus_failed);
            focusHandler.postDelayed(hideFocusRunnable, 1000);
        }
        // Marking activity makes the focus timer run triggerAutoFocus about a second later, now in
        // FOCUS_MODE_AUTO, whose callback sets the success or failure image.
        markUserActivity();
    }

    /**
     * Acts only while the torch is on; flashOn and the button change only if setParameters
     * succeeds.
     */
    private void turnFlashOff() {
        if (flashOn) {
            try {
                Camera.Parameters parameters = getCamera().getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                getCamera().setParameters(parameters);
                flashOn = false;
                updateFlashButton();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void turnFlashOn() {
        if (!flashOn) {
            try {
                Camera.Parameters parameters = getCamera().getParameters();
                // Torch mode keeps the LED lit continuously instead of firing only at capture.
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                getCamera().setParameters(parameters);
                flashOn = true;
                updateFlashButton();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-applies both seek bar values to the filters; needs initFilters to have created them.
     */
    private void updateFilters() {
        brightnessFilter.setExposure((brightnessSeekBar.getProgress() / 20f) - 2f);
        contrastFilter.setSaturation(interpolate(contrastSeekBar.getProgress(), 0, 2));
    }


    /**
     * Does nothing without lastLocation. Feeds the current UTC date and time with longitude and
     * latitude in radians into AstronomyCalculator, then writes rise, transit and set for sun and
     * moon plus the weekday.
     */
    private void updateAstronomyTimes() {
        if (lastLocation == null) return;

        AbstractDateTime now = DateTime.now(DateTimeZone.UTC);
        int year = now.getYear();
        int month = now.getMonthOfYear();
        int day = now.getDayOfMonth();
        int hour = now.getHourOfDay();
        int minute = now.getMinuteOfHour();
        int second = now.getSecondOfMinute();
        double lng = lastLocation.getLongitude();
        double lat = lastLocation.getLatitude();
        // Any exception, such as an out-of-range field in fromIntArray, stops filling the
        // remaining labels without a message.
        try {
            // Degrees become radians via PI / 180; longitude is passed before latitude.
            AstronomyCalculator astroCalculator = new AstronomyCalculator(
                    year, month, day, hour, minute, second,
                    lng * (Math.PI / 180f), lat * (Math.PI / 180f)
            );
            astroCalculator.calculate();
            // Each array is read by fromIntArray as year, month, day, hour, minute and second in
            // UTC.
            int[] sunRise = AstronomyCalculator.toIntArray(astroCalculator.sun.rise);
            int[] sunTransit = AstronomyCalculator.toIntArray(astroCalculator.sun.transit);
            int[] sunSet = AstronomyCalculator.toIntArray(astroCalculator.sun.set);
            int[] moonRise = AstronomyCalculator.toIntArray(astroCalculator.moon.rise);
            int[] moonTransit = AstronomyCalculator.toIntArray(astroCalculator.moon.transit);
            int[] moonSet = AstronomyCalculator.toIntArray(astroCalculator.moon.set);

            // 找到所有的 TextView
            TextView sunRiseText = findViewById(IdRes.sun_rise_text);
            TextView sunTransitText = findViewById(IdRes.sun_transit_text);
            TextView sunSetText = findViewById(IdRes.sun_set_text);
            TextView moonRiseText = findViewById(IdRes.moon_rise_text);
            TextView dayText = findViewById(IdRes.day_text);
            TextView moonTransitText = findViewById(IdRes.moon_transit_text);
            TextView moonSetText = findViewById(IdRes.moon_set_text);
            TextView dayShadowText = findViewById(IdRes.day_text_alt);


            // 设置太阳日出、太阳最大仰角、太阳日落时间
            DateTime sunRiseTime = fromIntArray(sunRise);
            sunRiseText.setText(String.format("%s LOC\n%s GMT",
                    copyDateTime(sunRiseTime).toString(hourMinuteFormat),
                    sunRiseTime.toString(hourMinuteFormat)));

            DateTime sunSetTime = fromIntArray(sunSet);
            sunSetText.setText(String.format("%s LOC\n%s GMT",
                    copyDateTime(sunSetTime).toString(hourMinuteFormat),
                    sunSetTime.toString(hourMinuteFormat)));

            DateTime sunTransitTime = fromIntArray(sunTransit);
            sunTransitText.setText(String.format("%s LOC\n%s GMT",
                    copyDateTime(sunTransitTime).toString(hourMinuteFormat),
                    sunTransitTime.toString(hourMinuteFormat)));

            // 设置月亮升起时间
            DateTime moonRiseTime = fromIntArray(moonRise);
            moonRiseText.setText(String.format("%s LOC\n%s GMT",
                    copyDateTime(moonRiseTime).toString(hourMinuteFormat),
                    moonRiseTime.toString(hourMinuteFormat)));

            // 今天是星期几
            String dayOfWeek = new SimpleDateFormat("EEEE", Locale.getDefault()).format(Calendar.getInstance().getTime());
            // The weekday uses the device's default locale and zone, not the UTC time above.
            dayText.setText(dayOfWeek);
            dayShadowText.setText(dayOfWeek);

            // 设置月亮落下时间
            DateTime moonSetTime = fromIntArray(moonSet);
            moonSetText.setText(String.format("%s LOC\n%s GMT",
                    copyDateTime(moonSetTime).toString(hourMinuteFormat),
                    moonSetTime.toString(hourMinuteFormat)));

            // 设置月亮最大仰角时间
            DateTime moonTransitTime = fromIntArray(moonTransit);
            moonTransitText.setText(String.format("%s LOC\n%s GMT",
                    copyDateTime(moonTransitTime).toString(hourMinuteFormat),
                    moonTransitTime.toString(hourMinuteFormat)));

        } catch (Exception ex) {
        }
    }


    /**
     * Reads the six fields as a UTC instant with zero milliseconds.
     */
    private DateTime fromIntArray(int[] array) {
        return new DateTime(array[0] /*年*/, array[1] /*月*/, array[2] /*日*/, array[3] /*时*/,
                array[4] /*分*/, array[5] /*秒*/, 0, DateTimeZone.UTC);
    }

    /**
     * Same instant in the default time zone, used for the LOC line.
     */
    private DateTime copyDateTime(DateTime dt) {
        return new DateTime(dt.getMillis());
    }


    /**
     * Does nothing without a fix; otherwise hides the status labels and hands the location to the
     * overlay controller's sun and moon update.
     */
    private void showLocationInfo() {
        if (lastLocation != null) {
            locationStatusText.setVisibility(View.GONE);
            locationStatusAltText.setVisibility(View.GONE);
            overlayController.updateSunAndMoon(lastLocation);
        }
    }


    /**
     * First selects only the button for whiteBalanceMode, then writes the matching camera white
     * balance. A mode outside 1 to 5 leaves every button deselected and sends the parameters
     * unchanged.
     */
    private void updateWhiteBalance() {
        autoWbButton.setSelected(false);
        daylightButton.setSelected(false);
        fluorescentButton.setSelected(false);
        incandescentButton.setSelected(false);
        cloudyButton.setSelected(false);

        switch (whiteBalanceMode) {
            case 1:
                autoWbButton.setSelected(true);
                break;
            case 2:
                daylightButton.setSelected(true);
                break;
            case 3:
                fluorescentButton.setSelected(true);
                break;
            case 4:
                incandescentButton.setSelected(true);
                break;
            case 5:
                cloudyButton.setSelected(true);
                break;
        }
        try {
            if (getCamera() != null) {
                Camera.Parameters parameters = getCamera().getParameters();
                if (parameters != null) {
                    switch (whiteBalanceMode) {
                        case 1:
                            parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
                            break;
                        case 2:
                            parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_DAYLIGHT);
                            break;
                        case 3:
                            parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_FLUORESCENT);
                            break;
                        case 4:
                            parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_INCANDESCENT);
                            break;
                        case 5:
                            parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT);
                            break;

                    }
                    getCamera().setParameters(parameters);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called each second from clockTick: sets the date lines in the device's zone and the two GMT
     * lines, one with the AM/PM marker inline and one split over two lines.
     */
    private void updateClockText() {
        Date today = new Date();
        String formattedDate = "" + dateFormat.format(today);
        String gmtTime = gmtHourFormat.format(today);
        String localTime = hourFormat.format(today);



        SpannableString gmtTimeSpan = new SpannableString(gmtTime);
        Typeface regularTypeface = TypefaceCache.loadTypeface(this, getString(StringIds.font_regular));
        gmtTimeSpan.setSpan(new CustomTypefaceSpan("", regularTypeface), 0, gmtTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString localTimeSpan = new SpannableString(localTime);
        localTimeSpan.setSpan(new CustomTypefaceSpan("", regularTypeface), 0, gmtTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dateText.setText(TextUtils.concat(formattedDate));
        dateShadowText.setText(TextUtils.concat(formattedDate));
        Calendar calendar = Calendar.getInstance();
        // HH:mma gives a 24-hour time followed by the default locale's AM/PM marker.
        SimpleDateFormat gmtFormat = new SimpleDateFormat("HH:mma", Locale.getDefault());
        SimpleDateFormat gmtTwoLineFormat = new SimpleDateFormat("HH:mm\na", Locale.getDefault());
        gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        gmtTwoLineFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String gmtTimeWithAmPm = gmtFormat.format(calendar.getTime());
        String gmtTwoLineTime = gmtTwoLineFormat.format(calendar.getTime());
        gmtTimeText.setText(TextUtils.concat(" GMT ", gmtTimeWithAmPm));
        gmtTimeAltText.setText(TextUtils.concat("GMT\n", gmtTwoLineTime));


    }

    /**
     * Branches that do not return fall through to the white balance step at the end, so any
     * clicked view carrying a tag sets whiteBalanceMode.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == IdRes.btn_capture) {
            // Continuous picture focus is requested first; focusThenCapture captures at once when
            // the camera reports that mode and otherwise autofocuses first.
            cameraManager.setContinuousPictureFocus();
            focusThenCapture();
            // Pasa_N_Ac.showAd is called 500 ms after the capture starts.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Pasa_N_Ac.showAd(MainActivity.this, null);
                }
            }, 500);
        } else if (id == IdRes.btn_record) {
            cameraManager.setContinuousVideoFocus();
            toggleRecording();
        } else if (id == IdRes.btn_reset) {
            // Reset restores zoom 1, exposure 0 at progress 40 and saturation 1 at progress 50;
            // the seek bar listeners apply the filter values.
            zoomFactor = 1;
            zoomScale = 1;
            brightnessSeekBar.setProgress(40);
            contrastSeekBar.setProgress(50);
            updateZoom();
        } else if (id == IdRes.btn_auto_focus) {
            // Only the flag and button change here; savePreferences stores it on pause.
            autoFocusEnabled = !autoFocusEnabled;
            autoFocusButton.setSelected(autoFocusEnabled);
        } else if (id == IdRes.btn_flash) {
            // 闪光灯切换
            if (hasFlash && !flashOn) {
                turnFlashOn();
            } else if (hasFlash && flashOn) {
                turnFlashOff();
            } else {
                Toast.makeText(Pasa_N_Ac.getAppContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
                // Returning here skips the white balance tag check.
                return;
            }

        } else if (id == IdRes.btn_grid || id == IdRes.btn_grid_alt) {
            //网格
            toggleGrid();
        } else if (id == IdRes.btn_sun_moon) {
            //太阳月亮
            toggleSunMoon();
        } else if (id == IdRes.btn_target) {
            //光圈
            showTarget = !showTarget;
            targetButton.setSelected(showTarget);
            // view now points to the group, so the tag check below reads the group's tag, not the
            // button's.
            view = targetGroup;
            view.setVisibility(showTarget ? View.VISIBLE : View.GONE);
        } else if (id == IdRes.btn_compass) {
            //指南针
            showCompass = !showCompass;
            compassButton.setSelected(showCompass);
            compassOverlay.setAlpha(showCompass ? 1 : 0);
            view = compassGroup;
            view.setVisibility(showCompass ? View.VISIBLE : View.GONE);
        } else if (id == IdRes.location_status || id == IdRes.location_status_alt) {
            //重连定位
            refreshLocation(true);
        } else if (id == IdRes.btn_switch_camera) {
            //前后置相机转换
            if (getCamera() != null) {
                // 关闭闪光灯如果开了的话
                if (flashOn) turnFlashOff();

                // The torch is turned off before switching, and zoom and filters are re-applied to
                // the new camera afterwards.
                cameraManager.switchCamera();
                updateZoom();
                updateFilters();
            }
        } else if (id == IdRes.thumbnail) {
            //所有照片
            if (PhotoGallery.getInstance().sizeOf(1) > 0) {
                // Opens the photo viewer at position 0 only when PhotoGallery has entries for type
                // 1.
                Intent intent = new Intent(this, PhotoViewActivitynew.class);
                intent.putExtra("pos",0);
                intent.putExtra("activity", "photoview");
                intent.putExtra("isNight", 1);
                startActivity(intent);
            }
        }

        //相机白平衡：每次点击最后都按视图标签读取白平衡模式
        try {
            // Views without a tag stop here; a tagged view's tag text is parsed as the new mode.
            if (view.getTag() == null) {
                return;
            }
            whiteBalanceMode = Integer.parseInt(String.valueOf(view.getTag()));
            updateWhiteBalance();
        } catch (NullPointerException e) {

        }

    }


    /**
     * With a known fix it only hides the status labels. Otherwise it checks whether device
     * settings satisfy a high-accuracy request; success goes to MainActivityResultCallback and
     * failure to MainActivityErrorCallback, which also receives force.
     */
    private void refreshLocation(boolean force) {
        if (lastLocation != null) {
            locationStatusText.setVisibility(View.GONE);
            locationStatusAltText.setVisibility(View.GONE);
            return;
        }

        LocationRequest request = LocationRequest.create();
        request.setInterval(10000);
        request.setFastestInterval(5000);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);


        Task<LocationSettingsResponse> locationActivityTask = LocationServices.getSettingsClient(this)
                .checkLocationSettings(new LocationSettingsRequest.Builder().addLocationRequest(request).build());

        // Passing the activity scopes both listeners to its lifecycle, so they are dropped when it
        // stops.
        locationActivityTask.addOnSuccessListener(this, new MainActivityResultCallback(this));
        locationActivityTask.addOnFailureListener(this, new MainActivityErrorCallback(this, force));

    }

    /**
     * Loads the newest gallery entry into the thumbnail when one exists; with flash true, fades
     * shutterFlash to opaque over 500 ms and then snaps it back to transparent.
     */
    private void refreshThumbnail(boolean flash) {
        String latestUri = PhotoGallery.getInstance().latestBinocularsUri(1);
        if (latestUri!=null)
            Glide.with(getApplicationContext()).load(latestUri).into(thumbnailView);
        if (flash) {
            shutterFlash.animate()
                    .alpha(1.0f)
                    .setDuration(500)
                    .setInterpolator(new AccelerateInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            shutterFlash.setAlpha(0);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    })
                    .start();
        }

    }

    /**
     * Back first closes an open permission panel; only a second press leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (permissionLayout.getVisibility() == View.VISIBLE) {
            permissionLayout.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }


    public void readScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    /**
     * Only request code 104 is handled: OK restarts location with the locating text, cancel shows
     * the location-off text unless a fix already exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LocationSettingsStates.fromIntent(data);
        switch (requestCode) {
            case 104:
                switch (resultCode) {
                    case RESULT_OK:
                        locationStatusText.setText(getString(StringIds.locating));
                        locationStatusAltText.setText(getString(StringIds.locating));
                        requestLocationUpdates();
                        break;
                    case RESULT_CANCELED:
                        if (lastLocation == null) {
                            locationStatusText.setText(getString(StringIds.location_off));
                            locationStatusAltText.setText(getString(StringIds.location_off));
                            locationStatusText.setVisibility(View.VISIBLE);
                            locationStatusAltText.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                }
                break;
        }
    }

    /**
     * Starts a one-shot autofocus only in auto or macro mode and then clears needsAutoFocus; in
     * other modes the flag stays set and the timer retries every 500 ms. The result picks the
     * success or failure image and hides the indicator 1000 ms later.
     */
    private void triggerAutoFocus() {
        if (getCamera() == null) return;
        String mode;
        try {
            Camera.Parameters params = getCamera().getParameters();
            mode = params.getFocusMode();
            if (mode.equals(Camera.Parameters.FOCUS_MODE_AUTO) ||
                    mode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                getCamera().autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean b, Camera camera) {
                        focusIndicator.setImageResource(b ? DrawableIds.focus_success : DrawableIds.focus_failed);
                        focusHandler.postDelayed(hideFocusRunnable, 1000);
                    }
                });
                needsAutoFocus = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not cancelable: the user picks Yes, which opens the location source settings, or No, which
     * closes the dialog.
     */
    private void showGpsDisabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Captures at once while recording or in continuous-picture mode, otherwise after autofocus
     * completes whatever its outcome; an exception reading the mode also captures directly.
     */
    private void focusThenCapture() {
        if (getCamera() == null) return;
        if (isRecording) {
            takePicture();
            return;
        }
        try {
            Camera.Parameters params = getCamera().getParameters();
            String mode = params.getFocusMode();
            if (mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                takePicture();
            } else {
                getCamera().autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        takePicture();
                    }
                });
            }

        } catch (Exception e) {
            takePicture();
        }
    }

    /**
     * Proceeds if either fine or coarse location is granted; the result, tied to this activity,
     * only updates the coordinate and title texts, or shows a toast when no last location exists.
     */
    private void requestLastLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;

        lastLocationClient.getLastLocation().addOnSuccessListener(
                this,
                new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            double lat = location.getLatitude();
                            double lng = location.getLongitude();
                            updateCoordinates(lat, lng);
                        } else {
                            Toast.makeText(MainActivity.this, "Location not available", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Same permission gate as toggleSunMoon, with code 103. The grid state lives only in the
     * button's selection and is not saved; turning it on forces a location settings check.
     */
    private void toggleGrid() {

        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, permissions, 103);
            return;
        }
        gridButton.setSelected(!gridButton.isSelected());
        gridGroup.setVisibility(gridButton.isSelected() ? View.VISIBLE : View.GONE);
        if (gridButton.isSelected()) {
            refreshLocation(true);
        }
    }

    /**
     * Builds a timestamped path in the binoculars folder under public Pictures: type 1 ends in
     * .jpg, 2 in .mp4, any other type returns null, as does a failed mkdirs. Two calls in the same
     * second give the same name.
     */
    private File createOutputFile(int type) {
        File directory = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                PhotoGallery.binocularsFolder
        );
        if (!directory.exists()) {
            boolean result = directory.mkdirs();
            if (!result) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File mediaFile;
        switch (type) {
            case 1:
                mediaFile = new File(directory.getPath() + File.separator + "" + timeStamp + ".jpg");
                break;
            case 2:
                mediaFile = new File(directory.getPath() + File.separator + "" + timeStamp + ".mp4");
                break;
            default:
                mediaFile = null;
        }
        return mediaFile;
    }

    /**
     * Returns whatever cameraManager holds; callers check for null or wrap the use in try blocks.
     */
    private Camera getCamera() {
        return cameraManager.getCamera();
    }

    /**
     * Splits zoomFactor into a hardware zoom index and a digital scale, then applies the scale
     * through transformFilter and updates the label. If the camera is missing or throws, zoomScale
     * keeps its current value.
     */
    private void updateZoom() {
        try {
            Camera.Parameters parameters = getCamera().getParameters();
            if (parameters.isZoomSupported()) {
                List<Integer> zoomRatios = parameters.getZoomRatios();
                // An empty ratio list is treated as one ratio of 100, that is 1x.
                if (zoomRatios == null || zoomRatios.size() == 0) {
                    zoomRatios = new ArrayList<>();
                    zoomRatios.add(100);
                }
                int zoomIndex = findZoomIndex(zoomRatios);
                // setParameters is called only when the index changes.
                if (parameters.getZoom() != zoomIndex) {
                    parameters.setZoom(zoomIndex);
                    getCamera().setParameters(parameters);
                }
                // Below the last ratio no digital scale is applied; at the last ratio the rest is
                // scaled, so zoomFactor 10 with a top ratio of 400 gives zoomScale 2.5.
                if (zoomIndex < zoomRatios.size() - 1) {
                    zoomScale = 1;
                } else {
                    zoomScale = zoomFactor / (zoomRatios.get(zoomIndex) / 100f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        float[] matrix = new float[16];

        Matrix.setIdentityM(matrix, 0);
        // Scaling the identity matrix uniformly enlarges the preview by zoomScale on every axis.
        Matrix.scaleM(matrix, 0, zoomScale, zoomScale, zoomScale);
        transformFilter.setTransform3D(matrix);
        // One decimal, so zoomFactor 2.5 shows 2.5X.
        zoomLabelText.setText(String.format(Locale.US, "%.1fX", zoomFactor));
    }

    // index of the ratio pair that encloses the zoom factor, otherwise the last index
    private int findZoomIndex(List zoomRatios) {
        // Ratios are percentages. With 100, 200, 400: zoomFactor 3 fails 1 to 2, matches 2 to 4
        // and returns 1; zoomFactor 10 matches no pair and returns 2; a factor on a shared edge
        // such as 2 returns the earlier index 0.
        for (int i = 0; i < zoomRatios.size() - 1; i++) {
            double currentElement = ((Integer) zoomRatios.get(i)).intValue();
            double nextElement = ((Integer) zoomRatios.get(i + 1)).intValue();
            if (currentElement / 100f <= zoomFactor && zoomFactor <= nextElement / 100f)
                return i;
        }
        return zoomRatios.size() - 1;

    }

    /**
     * Resets only when a tick task exists: seconds go back to 0, the label to 00:00:00, and the
     * task is cancelled and dropped.
     */
    void stopRecordTimer() {
        if (recordTimerTask != null) {
            recordSeconds = 0;
            recordTimerText.setText("00:00:00");
            recordTimerTask.cancel();
            recordTimerTask = null;
        }
    }

    /**
     * Inserts the video row into external MediaStore; if that throws, asks the media scanner to
     * index the file instead, with an empty completion callback.
     */
    private void insertMediaRecord(File file, ContentValues values) {
        try {
            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            try {
                MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Updates the clock and reposts itself on clockHandler every 1000 ms; stopClockTicks removes
     * the pending post.
     */
    private final Runnable clockTick = new Runnable() {

        @Override
        public void run() {
            updateClockText();

            // 每秒重复一次
            clockHandler.postDelayed(this, 1000);
        }

    };

    /**
     * Flags activity when autofocus is on and any axis moved more than 0.5 since the last sample:
     * x going from 0.2 to 0.9 gives 0.7 and triggers, a 0.3 change on every axis does not. The
     * stored values update on every sample.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        if (!sensorReady) {
            lastAccelX = x;
            lastAccelY = y;
            lastAccelZ = z;
            sensorReady = true;
        }
        float deltaX = Math.abs(lastAccelX - x);
        float deltaY = Math.abs(lastAccelY - y);
        float deltaZ = Math.abs(lastAccelZ - z);
        if (autoFocusEnabled && (deltaX > 0.5 || deltaY > 0.5 || deltaZ > 0.5)) {
            markUserActivity();
        }
        lastAccelX = x;
        lastAccelY = y;
        lastAccelZ = z;
    }

    /**
     * Empty grantResults means the request was interrupted; codes 100 to 103 then show the
     * matching permission panel.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 让父类先处理
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length == 0) {
            switch (requestCode) {
                case 100:
                    permissionMessageText.setText(getString(StringIds.camera_permission_message));
                    permissionLayout.setVisibility(View.VISIBLE);
                    break;
                case 101:
                    permissionMessageText.setText(getString(StringIds.record_permission_message));
                    permissionLayout.setVisibility(View.VISIBLE);
                    break;
                case 102:
                case 103:
                    permissionMessageText.setText(getString(StringIds.location_permission_message));
                    permissionLayout.setVisibility(View.VISIBLE);
                    break;
            }
            return;
        }

        // Every requested permission must be granted for the request to count.
        boolean allGranted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }

        // On success the action that needed the permission runs again: codes 100 and 101 after
        // 1000 ms and only if the preview exists, 102 and 103 at once by toggling again.
        switch (requestCode) {
            case 100:
                if (!allGranted) {
                    permissionMessageText.setText(getString(StringIds.camera_permission_message));
                    permissionLayout.setVisibility(View.VISIBLE);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (cameraView != null)
                                focusThenCapture();
                        }
                    }, 1000);
                }
                break;
            case 101:
                if (!allGranted) {
                    permissionMessageText.setText(getString(StringIds.record_permission_message));
                    permissionLayout.setVisibility(View.VISIBLE);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (cameraView != null)
                                toggleRecording();
                        }
                    }, 1000);
                }
                break;
            case 102:
                if (!allGranted) {
                    permissionMessageText.setText(getString(StringIds.location_permission_message));
                    permissionLayout.setVisibility(View.VISIBLE);
                } else {
                    toggleSunMoon();
                }
                break;
            case 103:
                if (!allGranted) {
                    permissionMessageText.setText(getString(StringIds.location_permission_message));
                    permissionLayout.setVisibility(View.VISIBLE);
                } else {
                    toggleGrid();
                }
                break;
        }

        // 处理定位权限请求
        if (requestCode == 1) {
            // Code 1 comes from onCreate and checks only the first result.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLastLocation();
            } else {
                Toast.makeText(this, "Location permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Queries the DATA column for the content URI and returns the first row's file path.
     */
    public String getRealPathFromUri(Context context, Uri uri) {
        String filePath = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            filePath = cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * Adds a fresh GPUImageView at index 0, under the container's other children and filling it,
     * and hands it to cameraManager.
     */
    void setupCameraView() {
        cameraView = new GPUImageView(this);
        cameraContainer.addView(cameraView, 0, new RelativeLayout.LayoutParams
                (ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        cameraManager.setGpuImageHost(cameraView);
        cameraView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Tap-to-focus applies only while autofocus is disabled.
                    if (!autoFocusEnabled) {
                        float centerRawX = event.getRawX();
                        float centerRawY = event.getRawY();
                        float x = event.getX();
                        float y = event.getY();
                        // Half the touch major and minor axes size the rect: x 500, y 300, major
                        // 40, minor 20 gives 480, 290, 520, 310.
                        float diameter = event.getTouchMajor() / 2f;
                        float ellipse = event.getTouchMinor() / 2f;
                        Rect focusRect = new Rect(
                                (int) (x - diameter),
                                (int) (y - ellipse),
                                (int) (x + diameter),
                                (int) (y + ellipse)
                        );
                        focusAt(focusRect, new Point((int) centerRawX, (int) centerRawY));
                    }
                }
                // Returning false leaves the touch unconsumed.
                return false;
            }
        });
    }
}
