/*
 * Runs a full-screen camera screen whose live preview passes through a GPUImage filter chain of
 * digital scale, colour tint, saturation, exposure and a video writer. The user can zoom with a
 * roller, move two sliders, pick a tint and a white balance, toggle the torch, take photos and
 * record video. onCreate binds views, listeners and saved settings. onResume builds a fresh
 * preview view, filter chain and camera; onPause tears them down and saves settings, so the camera
 * and filters exist only between those two calls. Accelerometer movement or a preview tap sets
 * autoFocusPending with a timestamp, and a 500 ms timer runs autofocus once that mark is more than
 * a second old.
 */
package com.valdavex.telescopehdcamera.safwdtelescope;

import android.animation.Animator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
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
import android.provider.MediaStore;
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
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.valdavex.telescopehdcamera.PhotoViewActivitynew;
import com.valdavex.telescopehdcamera.adhelper.Pasa_N_Ac;
import com.valdavex.telescopehdcamera.utils.CompassView_sw;
import com.valdavex.telescopehdcamera.widgets.RollerView_sw;
import com.valdavex.telescopehdcamera.widgets.VerticalSeekBar;

import app.res.BoolResIds;
import app.res.DrawableIds;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ThumbnailRes;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import app.camera.CameraHolder;
import app.camera.CompassController;
import app.camera.PhotoGallery;
import app.camera.PrefsUtils;
import app.camera.TintFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

/**
 * The activity's own SeekBar callbacks are empty, because each slider gets its own listener in
 * onCreate. onClick routes most buttons, and onSensorChanged feeds the autofocus trigger.
 */
public class MainActivity extends AppCompatActivity implements
        SeekBar.OnSeekBarChangeListener, View.OnClickListener, SensorEventListener {
  private SensorManager sensorManager;
  private Sensor mAccelerometer;
  private ImageView flashButton;
  private ImageView captureButton;
  private ImageView recordButton;
  private VerticalSeekBar contrastSeekBar;
  private VerticalSeekBar brightnessSeekBar;
  private ImageView switchCameraButton;
  private ImageView thumbnailView;
  /**
   * When true, accelerometer movement schedules autofocus; when false, tapping the preview focuses
   * on the touched spot instead. It is persisted under "autoFocusEnabled".
   */
  private boolean autoFocusEnabled;
  /**
   * This is the first filter in the chain. It applies zoomScale as a uniform scale, giving digital
   * zoom beyond what the camera's hardware zoom ratios reach.
   */
  private GPUImageTransformFilter scaleFilter;
  /**
   * After each capture this view fades to fully opaque over 200 ms and is then reset to
   * transparent, producing the shutter flash.
   */
  private View shutterOverlay;
  private boolean hasFlash;
  private RelativeLayout previewContainer;
  private ImageView focusIndicator;

  // effects
  private ImageView noneEffectButton;
  private ImageView redEffectButton;
  private ImageView greenEffectButton;
  private ImageView amberEffectButton;
  private TintFilter tintFilter;

  // white balance
  private ImageView autoWbButton;
  private ImageView daylightWbButton;
  private ImageView fluorescentWbButton;
  private ImageView incandescentWbButton;
  private ImageView cloudyWbButton;
  private boolean flashOn;
  /**
   * Set by markFocusActivity and read by the preview timer; runAutoFocus clears it once it has
   * started a focus pass. lastAutoFocusTime holds the moment it was last set.
   */
  private boolean autoFocusPending;
  private OrientationEventListener orientationListener;
  private int orientationDegrees = 0;
  /**
   * Naming is crossed: brightnessFilter is the exposure filter driven by contrastSeekBar (0..5),
   * and contrastFilter is the saturation filter driven by brightnessSeekBar (0..2).
   */
  private GPUImageExposureFilter brightnessFilter;
  private GPUImageSaturationFilter contrastFilter;
  // used for motion detection
  private float lastAccelX = 0;
  private float lastAccelY = 0;
  private float lastAccelZ = 0;
  /**
   * False until the first accelerometer event, which seeds lastAccelX/Y/Z so that the first
   * comparison yields zero movement.
   */
  private boolean sensorInitialized;
  /**
   * The display size read by readScreenMetrics, which is also used as the recorded video size.
   */
  private int screenWidth;
  private int screenHeight;
  /**
   * 0 means no tint, 1 red, 2 green and 3 amber; it is persisted under "currentEffect".
   */
  private int effectMode;
  /**
   * 1 means auto, 2 daylight, 3 fluorescent, 4 incandescent and 5 cloudy; any other value selects
   * no button and sets no white balance.
   */
  private int whiteBalanceMode;
  private GPUImageView cameraView;
  private CameraHolder cameraHolder;
  /**
   * The last filter in the chain. It is recreated by every initFilters call, so a writer from
   * before a pause is not reused.
   */
  private GPUImageMovieWriter videoRecorder;
  private File recordingFile;
  /**
   * Guards startRecording and stopRecording so that a repeated start or stop does nothing.
   */
  private boolean recording;
  private float lastTouchX;
  private ToggleButton autoFocusToggle;
  /**
   * The GPU scale factor left over after hardware zoom; applyZoom usually recomputes it from
   * zoomLevel.
   */
  private float zoomScale = 1;
  private TextView zoomText;
  /**
   * The user's requested zoom, kept between 1 and 45 by adjustZoom and persisted under
   * "currentZoom".
   */
  private float zoomLevel = 1;
  private long lastAutoFocusTime;
  private long lastFocusTime;
  private TextView elapsedText;
  /**
   * Incremented on the Timer thread and formatted on the UI thread inside each elapsed-time tick.
   */
  private long elapsedSeconds = 0;
  /**
   * Created once in onCreate and cancelled in onDestroy; each recording schedules a new TimerTask
   * on it.
   */
  private Timer elapsedTimer;
  private TimerTask elapsedTask;
  /**
   * Null while no focus poll is running, which lets startPreviewTimer tell whether it must create
   * one.
   */
  private Timer previewTimer;
  private TextView permissionText;
  private View permissionPanel;
  private CompassController compassController;
  /**
   * Constructed on the main thread along with the activity, so runnables posted through it run on
   * the UI thread.
   */
  private Handler uiHandler = new Handler();
  /**
   * Hides the focus marker. focusAtPoint removes any pending post of it, so an earlier hide cannot
   * hide a new marker.
   */
  private Runnable hideFocusRunnable = new Runnable() {
    @Override
    public void run() {
      focusIndicator.setVisibility(View.GONE);
    }
  };

  /**
   * Saves the filtered preview frame at the view's current size into PhotoGallery.thermalFolder,
   * named by the current millisecond time. Once saved, it registers the file with the gallery,
   * flashes the thumbnail and inserts a media store row.
   */
  private void takePicture() {
    getString(StringIds.captureName);
    cameraView.saveToPictures(PhotoGallery.thermalFolder, System.currentTimeMillis() + ".jpg", this.cameraView.getWidth(), this.cameraView.getHeight(),
        new GPUImageView.OnPictureSavedListener() {
          @Override
          public void onPictureSaved(Uri uri) {
            // Resolves the saved content Uri to a file path through the MediaStore DATA column
            // before adding it to the thermal list.
            PhotoGallery.getInstance().addThermalPath(getPathFromUri(getApplicationContext(), uri));
            updateThumbnail(true);

            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.ImageColumns.TITLE, MainActivity.this.getString(StringIds.imageTitle));
            image.put(MediaStore.Images.ImageColumns.DESCRIPTION, "quch be");
            image.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
            // BUCKET_ID is the hash of the lower-cased path, and BUCKET_DISPLAY_NAME is the
            // lower-cased file name.
            image.put(MediaStore.Images.ImageColumns.BUCKET_ID,
                new File(uri.getPath()).toString().toLowerCase(Locale.US).hashCode());
            image.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                new File(uri.getPath()).getName().toLowerCase(Locale.US));
            // The raw "_data" column carries the absolute file path for the media store row.
            image.put("_data", new File(uri.getPath()).getAbsolutePath());
            saveToMediaStore(new File(uri.getPath()), image);
          }
        });

  }

  /**
   * The selected state of the button mirrors flashOn, so it must be called after every change to
   * flashOn.
   */
  private void updateFlashButton() {
    flashButton.setSelected(flashOn);
  }

  /**
   * A single entry point for the record button and for the permission callback with request code
   * 200.
   */
  private void toggleRecording() {
    if (this.recording) {
      stopRecording();
    } else {
      startRecording();
    }
  }


  /**
   * Sets a single focus area around the touched rectangle, places the marker at the raw touch
   * point, and then marks focus activity so the preview timer runs the actual focus pass.
   */
  private void focusAtPoint(Rect touchRect, Point touchPoint) {
    if (getCamera() == null) {
      return;
    }

    try {
      // Cancels any pending hide first, so the previous tap's timer cannot hide the marker for
      // this tap.
      uiHandler.removeCallbacks(hideFocusRunnable);
      focusIndicator.setImageResource(DrawableIds.focusPending);
      Camera.Parameters params = getCamera().getParameters();
      // When the camera reports no focus-area support, only the pending icon is set and the
      // marker's visibility is not changed.
      if (params.getMaxNumFocusAreas() != 0) {
        Rect newRect = new Rect();
        // Maps view pixels to the camera's -1000..1000 area space using integer maths. For
        // example, with a view width of 1000 and left = 250: 250*2000/1000 - 1000 = -500.
        newRect.set(((touchRect.left * 2000) / cameraView.getWidth()) - 1000,
            ((touchRect.top * 2000) / cameraView.getHeight()) - 1000,
            ((touchRect.right * 2000) / cameraView.getWidth()) - 1000,
            ((touchRect.bottom * 2000) / cameraView.getHeight()) - 1000);

        ArrayList<Camera.Area> newFocusAreas = new ArrayList<Camera.Area>();
        // A weight of 1000 is given to this only area.
        newFocusAreas.add(new Camera.Area(newRect, 1000));
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        params.setFocusAreas(newFocusAreas);
        getCamera().setParameters(params);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Offsets the margins by half the marker's current size so the marker is centred on the
        // raw screen point.
        layoutParams.setMargins(touchPoint.x - focusIndicator.getWidth() / 2,
            touchPoint.y - focusIndicator.getHeight() / 2, 0, 0);

        focusIndicator.setVisibility(View.VISIBLE);
        focusIndicator.setLayoutParams(layoutParams);
      }

    } catch (Exception error) {
      error.printStackTrace();
      // On any failure it shows the failed icon and hides it one second later.
      focusIndicator.setImageResource(DrawableIds.focusFailed);
      uiHandler.postDelayed(hideFocusRunnable, 1000);
    }

    // Runs on every path past the null-camera check, so the preview timer calls runAutoFocus just
    // over a second later, and that call reports the result on the marker.
    markFocusActivity();
  }

  /**
   * flashOn is cleared only after the camera accepts the parameters; on an exception the flag and
   * button stay as they were.
   */
  private void turnFlashOff() {
    if (flashOn) {
      try {
        Camera.Parameters p = getCamera().getParameters();
        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        getCamera().setParameters(p);
        flashOn = false;
        updateFlashButton();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Uses torch mode, which keeps the light on continuously rather than only at capture. flashOn
   * becomes true only after setParameters succeeds.
   */
  private void turnFlashOn() {
    if (!flashOn) {
      try {
        Camera.Parameters p = getCamera().getParameters();
        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        getCamera().setParameters(p);
        flashOn = true;
        updateFlashButton();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Maps effectMode to a tint; any value outside 0..3 leaves the tint filter unchanged.
   */
  private void applyEffect() {
    switch (effectMode) {
      case 0:
        clearTint();
        break;
      case 1:
        applyRedTint();
        break;
      case 2:
        applyGreenTint();
        break;
      case 3:
        applyAmberTint();
        break;
    }
  }

  /**
   * Reapplies both slider positions to freshly created filters, which start at saturation 1 and
   * exposure 0. It uses the same mappings as the slider listeners in onCreate.
   */
  private void updateFilterLevels() {
    // contrast
    brightnessFilter.setExposure(this.progressToValue(contrastSeekBar.getProgress(), 0, 5));
    // brightness
    contrastFilter.setSaturation(this.progressToValue(brightnessSeekBar.getProgress(), 0, 2));
  }

  /**
   * Deselects all four buttons and then selects the one matching effectMode, so exactly one is
   * selected for modes 0..3.
   */
  private void updateEffectButtons() {
    noneEffectButton.setSelected(false);
    redEffectButton.setSelected(false);
    greenEffectButton.setSelected(false);
    amberEffectButton.setSelected(false);

    switch (effectMode) {
      case 0:
        noneEffectButton.setSelected(true);
        break;
      case 1:
        redEffectButton.setSelected(true);
        break;
      case 2:
        greenEffectButton.setSelected(true);
        break;
      case 3:
        amberEffectButton.setSelected(true);
        break;
    }
  }

  /**
   * Syncs the five button states to whiteBalanceMode, then writes the matching white balance to
   * the camera if one is open. Failures are only printed.
   */
  private void updateWhiteBalance() {
    // deselect all
    autoWbButton.setSelected(false);
    daylightWbButton.setSelected(false);
    fluorescentWbButton.setSelected(false);
    incandescentWbButton.setSelected(false);
    cloudyWbButton.setSelected(false);

    switch (whiteBalanceMode) {
      case 1:
        autoWbButton.setSelected(true);
        break;
      case 2:
        daylightWbButton.setSelected(true);
        break;
      case 3:
        fluorescentWbButton.setSelected(true);
        break;
      case 4:
        incandescentWbButton.setSelected(true);
        break;
      case 5:
        cloudyWbButton.setSelected(true);
        break;
    }

    // apply
    try {
      // With no open camera, only the buttons change. onResume calls this again after startCamera
      // so the stored mode is applied.
      if (getCamera() != null) {
        Camera.Parameters params = getCamera().getParameters();
        if (params != null) {
          Log.e("current", "updateWhiteBalance: " + whiteBalanceMode);
          switch (whiteBalanceMode) {
            case 1:
              params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
              Log.e("current_auto", "updateWhiteBalance: " + whiteBalanceMode);
              break;
            case 2:
              params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_DAYLIGHT);

              Log.e("current_daylight", "updateWhiteBalance: " + whiteBalanceMode);

              break;
            case 3:
              params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_FLUORESCENT);
              Log.e("current_floroscent", "updateWhiteBalance: " + whiteBalanceMode);
              break;
            case 4:
              params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_INCANDESCENT);
              Log.e("current_incadescnt", "updateWhiteBalance: " + whiteBalanceMode);
              break;
            case 5:
              params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT);
              Log.e("current_cloudy-daylight", "updateWhiteBalance: " + whiteBalanceMode);
              break;
          }

          // Parameters are written back even when the mode matched no case, which resends them
          // unchanged.
          getCamera().setParameters(params);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Picks the hardware zoom index for zoomLevel. Only when that index is the last ratio does it
   * put the remainder into the GPU scale. It then applies the scale matrix and shows the level
   * with two decimals, with a space inserted before every "1" digit (1.50 becomes " 1.50").
   */
  private void applyZoom() {
    try {
      Camera.Parameters params = getCamera().getParameters();
      if (params.isZoomSupported()) {
        List<Integer> zoomRatios = params.getZoomRatios();
        // An empty ratio list is replaced by a single 100. Index 0 is then the last index, so
        // zoomScale becomes zoomLevel / 1.
        if (zoomRatios == null || zoomRatios.size() == 0) {
          zoomRatios = new ArrayList<Integer>();
          zoomRatios.add(100);
        }
        int index = this.findZoomIndex(zoomRatios);
        // Skips setParameters when the camera is already at that index, since a roller drag calls
        // this on every move.
        if (params.getZoom() != index) {
          params.setZoom(index);
          getCamera().setParameters(params);
        }

        // Example: with ratios [100, 200, 400] and zoomLevel 6, the index is 2, the last one, so
        // zoomScale = 6 / 4.0 = 1.5. Below the last index the hardware step alone is used and the
        // scale stays 1.
        if (index < zoomRatios.size() - 1) {
          zoomScale = 1;
        } else {
          zoomScale = zoomLevel / ((float) zoomRatios.get(index) / 100f);
        }
      }
    } catch (Exception ex) {
      // If the parameters fail or zoom is unsupported, zoomScale keeps its earlier value, which
      // adjustZoom sets equal to zoomLevel.
      ex.printStackTrace();
    }

    // apply scale
    float[] mat = new float[16];
    // Builds an identity matrix scaled equally on all three axes by zoomScale and hands it to the
    // transform filter.
    Matrix.setIdentityM(mat, 0);
    Matrix.scaleM(mat, 0, zoomScale, zoomScale, zoomScale);
    this.scaleFilter.setTransform3D(mat);

    // show text
    zoomText.setText(String.format(Locale.US, "%.2f", zoomLevel).replace("1", " 1"));
  }

  /**
   * Inserts the prepared row into the external images table. Video rows also pass through here
   * with video column names.
   */
  private void saveToMediaStore(File f, ContentValues image) {
    try {
      this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
    } catch (Exception e) {
      // HACK: failed to insert in media store, so try to make a new scan
      try {
        // Fallback path: asks the media scanner to index the file instead, with an empty
        // completion callback.
        MediaScannerConnection.scanFile(this, new String[]{f.getAbsolutePath()}, null,
            new MediaScannerConnection.OnScanCompletedListener() {
              public void onScanCompleted(String path, Uri uri) {
              }
            });
      } catch (Exception scanFileException) {
        scanFileException.printStackTrace();
      }
    }
  }

  /**
   * Triggers a focus pass only in auto or macro focus mode. In any other mode autoFocusPending
   * stays set, so every later 500 ms tick checks again.
   */
  private void runAutoFocus() {
    if (getCamera() == null) {
      return;
    }

    try {
      String focusMode = getCamera().getParameters().getFocusMode();
      if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
        getCamera().autoFocus(new Camera.AutoFocusCallback() {
          @Override
          public void onAutoFocus(boolean success, Camera camera) {
            // The callback swaps the marker to the success or failure icon and hides it after one
            // second.
            focusIndicator.setImageResource(success ? DrawableIds.focusSucceeded : DrawableIds.focusFailed);
            uiHandler.postDelayed(hideFocusRunnable, 1000);
          }
        });

        // The flag is cleared as soon as the request is made, not in the callback, so the timer
        // does not start a second pass while one is running.
        this.autoFocusPending = false;
      }
    } catch (Exception error) {
      error.printStackTrace();
    }
  }

  /**
   * Captures a photo, running an autofocus pass first unless the camera is already in
   * continuous-picture mode or a recording is under way.
   */
  private void takePictureAfterFocus() {
    if (getCamera() == null) {
      return;
    }

    lastFocusTime = System.currentTimeMillis();
    // While recording, the photo is taken at once without an autofocus call.
    if (this.recording) {
      takePicture();
      return;
    }

    try {
      // if already in a good focus mode, just take picture
      String focusMode = getCamera().getParameters().getFocusMode();
      // Continuous-picture mode focuses by itself, so the capture goes ahead without waiting.
      if (focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
        takePicture();
        return;
      }

      getCamera().autoFocus(new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
          // always take picture even if focus fails
          takePicture();
        }
      });
    } catch (Exception error) {
      // just in case if something happen and
      // auto focus callback is not called, take a picture
      takePicture();
    }
  }

  /**
   * Shows the newest entry from PhotoGallery.latestThermalUri(0), or the placeholder when there is
   * none. The Glide load is skipped once the activity is finishing.
   */
  private void updateThumbnail(boolean changeVisibility) {
    String path = PhotoGallery.getInstance().latestThermalUri(0);
    if (path == null) {
      thumbnailView.setImageResource(ThumbnailRes.placeholder);
    } else {
      if (!isFinishing())
        Glide.with(this).load(path).into(thumbnailView);

    }

    if (changeVisibility) {
      // The overlay animates to opaque over 200 ms with acceleration, and the end listener snaps
      // it back to transparent.
      shutterOverlay.animate().alpha(1).setDuration(200).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
          shutterOverlay.setAlpha(0);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
      }).start();
    }
  }

  /**
   * Several callers treat a null result as "no open camera" and return early.
   */
  private Camera getCamera() {
    return cameraHolder.getCamera();
  }

  /**
   * Returns the first index i where ratio[i]/100 <= zoomLevel <= ratio[i+1]/100, or the last index
   * when none matches. Example: with [100, 150, 200] and zoomLevel 1.7, i=0 fails (1.0..1.5) and
   * i=1 matches (1.5..2.0), so the result is 1; with zoomLevel 3 the result is 2.
   */
  private int findZoomIndex(List ratios) {
    for (int index = 0; index < ratios.size() - 1; index++) {
      double lowerZoom = ((Integer) ratios.get(index + 1)) / 100.0;
      double upperZoom = ((Integer) ratios.get(index)) / 100.0;

      if (upperZoom <= zoomLevel && zoomLevel <= lowerZoom) {
        return index;
      }
    }

    return ratios.size() - 1;
  }

  private File createOutputFile(int mediaType) {
    // To be safe, you should check that the SDCard is mounted
    // using Environment.getExternalStorageState() before doing this.
    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_PICTURES), PhotoGallery.thermalFolder);

    // Create the storage directory if it does not exist
    if (!mediaStorageDir.exists()) {
      // Returns null when the folder can neither be found nor created; startRecording reports this
      // with a toast.
      if (!mediaStorageDir.mkdirs()) {
        Log.d("MyCameraApp", "failed to create directory");
        return null;
      }
    }

    // Create a media file name
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    // Type 1 gives a .jpg and type 2 an .mp4; any other type returns null. Names have one-second
    // resolution from the yyyyMMdd_HHmmss stamp.
    File mediaFile;
    if (mediaType == 1) {
      mediaFile = new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".jpg");
    } else if (mediaType == 2) {
      mediaFile = new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".mp4");
    } else {
      return null;
    }

    return mediaFile;
  }

  /**
   * Marks that focus is wanted now. The preview timer acts only once the mark is more than 1000 ms
   * old, so repeated calls during motion keep pushing the focus pass back.
   */
  private void markFocusActivity() {
    this.autoFocusPending = true;
    this.lastAutoFocusTime = new Date().getTime();
  }

  /**
   * Treats progress as a percent of the min..max range. For example, progress 40 over 0..5 gives 0
   * + 5*40/100 = 2.0.
   */
  private float progressToValue(int progress, float min, float max) {
    return min + ((max - min) * progress / 100f);
  }

  /**
   * Writes the same keys that onCreate reads back, plus the camera holder's own settings.
   */
  private void savePreferences() {
    PrefsUtils.putFloat(this, "currentZoom", zoomLevel);
    PrefsUtils.putFloat(this, "currentScale", zoomScale);
    PrefsUtils.putBoolean(this, "autoFocusEnabled", autoFocusEnabled);
    PrefsUtils.putInt(this, "currentEffect", effectMode);
    PrefsUtils.putInt(this, "currentWhiteBalance", whiteBalanceMode);
    cameraHolder.saveSettings(this);
  }

  /**
   * Builds the chain in the order scale, tint, saturation, exposure, movie writer, so recorded
   * video receives frames after every effect.
   */
  private void initFilters() {
    List filters = new LinkedList();
    filters.add(scaleFilter = new GPUImageTransformFilter());
    filters.add(tintFilter = new TintFilter());
    filters.add(contrastFilter = new GPUImageSaturationFilter(1));
    filters.add(brightnessFilter = new GPUImageExposureFilter(0));
    filters.add(videoRecorder = new GPUImageMovieWriter());
    cameraView.setFilter(new GPUImageFilterGroup(filters));

    // These two calls must follow the assignments above, because both use the filter fields
    // created here.
    applyZoom();
    updateFilterLevels();
  }

  /**
   * Colours are RGBA arrays; intensity 1 applies the tint fully.
   */
  private void applyGreenTint() {
    this.tintFilter.setIntensity(1);
    this.tintFilter.setColor(new float[]{0, 1, 0, 1});
  }

  private void applyRedTint() {
    this.tintFilter.setIntensity(1);
    this.tintFilter.setColor(new float[]{1, 0, 0, 1});
  }

  /**
   * Only sets intensity to 0, leaving the last colour in place for the next tint.
   */
  private void clearTint() {
    this.tintFilter.setIntensity(0);
  }

  private void applyAmberTint() {
    this.tintFilter.setIntensity(1);
    this.tintFilter.setColor(new float[]{1, 0.8235294f, 0, 1});
  }

  ///******************* recording video ***************/////
  private void startRecording() {
    // Refuses to start a second recording or to start without an open camera.
    if (this.recording || getCamera() == null) {
      return;
    }
    // Uses an .mp4 path under the public Pictures thermal folder.
    recordingFile = createOutputFile(2);
    if (recordingFile == null) {
      Toast.makeText(this, "Unable to start recording. Could not create a file.",
          Toast.LENGTH_LONG).show();
      return;
    }
    recordButton.setSelected(true);

    // start recording
    this.recording = true;
    // Records at the screen size read in onCreate, not at the preview view's size.
    this.videoRecorder.startRecording(recordingFile.getAbsolutePath(),this.screenWidth, this.screenHeight);
    // The thumbnail and camera switch stay disabled until stopRecording turns them back on.
    thumbnailView.setEnabled(false);
    switchCameraButton.setEnabled(false);
    // start timer to update elapsed time
    startElapsedTimer();
  }

  /**
   * Schedules a fixed-delay task every 500 ms starting at once. Each tick hops to the UI thread
   * because it reads the focus flags and calls the camera.
   */
  private void startPreviewTimer() {
    if (previewTimer == null) {
      previewTimer = new Timer();
      previewTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              long now = new Date().getTime();
              // Example: a mark at t = 0 is acted on by the first tick after t = 1000 ms, so with
              // 500 ms ticks that is around t = 1500 ms.
              if (autoFocusPending && (now - lastAutoFocusTime) > 1000) {
                runAutoFocus();
              }
            }
          });
        }
      }, 0, 500);
    }
  }

  private void stopRecording() {
    // This makes it safe to call unconditionally, as onPause does.
    if (!recording) return;

    recordButton.setSelected(false);
    this.recording = false;
    // The writer is stopped before the file is added to the gallery and the media store.
    videoRecorder.stopRecording();
    PhotoGallery.getInstance().addThermalFile(recordingFile);
    Handler handler = new Handler();
    // Refreshes the thumbnail once immediately with the shutter flash and again one second later
    // without it.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        updateThumbnail(false);
      }
    }, 1000);
    updateThumbnail(true);
    resetElapsedTimer();
    thumbnailView.setEnabled(true);
    switchCameraButton.setEnabled(true);
    // add the video to media store
    ContentValues video = new ContentValues();
    video.put(MediaStore.Video.Media.TITLE, PhotoGallery.thermalFolder);
    video.put(MediaStore.Video.Media.DESCRIPTION, PhotoGallery.thermalFolder);
    video.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
    video.put(MediaStore.Video.Media.BUCKET_ID,
        this.recordingFile.toString().toLowerCase(Locale.US).hashCode());
    video.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
        this.recordingFile.getName().toLowerCase(Locale.US));
    video.put("_data", this.recordingFile.getAbsolutePath());
    saveToMediaStore(this.recordingFile, video);
  }

  /**
   * Setting the field back to null lets the next onResume create a new Timer, since a cancelled
   * Timer cannot take new tasks.
   */
  private void cancelPreviewTimer() {
    if (previewTimer != null) {
      previewTimer.cancel();
      previewTimer = null;
    }
  }


  /**
   * Acts only while a task exists: it zeroes the counter, shows "00:00:00" and cancels the task.
   */
  void resetElapsedTimer() {
    if (elapsedTask != null) {
      elapsedSeconds = 0;
      elapsedText.setText("00:00:00");
      elapsedTask.cancel();
      elapsedTask = null;
    }
  }

  // changes the zoom level by a roller drag distance, clamped to 1..45
  public void adjustZoom(float delta) {
    // A delta of 250 px moves the level by 2.5, for example from 1 to 3.5.
    zoomLevel = zoomLevel + delta / 100f;
    if (zoomLevel > 45) {
      zoomLevel = 45;
    } else if (zoomLevel < 1) {
      zoomLevel = 1;
    }
    // zoomScale is set equal to zoomLevel before applyZoom, which replaces it when the camera
    // supports zoom.
    zoomScale = zoomLevel;
    applyZoom();
  }

  /**
   * Hides the permission panel and opens the system's app-details settings page for this package.
   */
  public void btnTurnOn_Click(View view) {
    permissionPanel.setVisibility(View.GONE);
    Intent intent = new Intent();
    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
    intent.setData(Uri.fromParts("package", getPackageName(), null));
    startActivity(intent);
  }

  /**
   * Replaces any earlier task and ticks once per second, starting one second after the call.
   */
  void startElapsedTimer() {
    if (elapsedTask != null) {
      elapsedTask.cancel();
    }

    elapsedTask = new TimerTask() {
      @Override
      public void run() {
        // increment elapsed
        elapsedSeconds++;
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // show human readable elapsed time
            long hours = elapsedSeconds / 3600;
            // Example: 3725 s gives hours 1, mins (3725-3600)/60 = 2 and secs 5, so the label
            // shows "01:02:05".
            long mins = (elapsedSeconds - hours * 3600) / 60;
            long secs = elapsedSeconds - hours * 3600 - mins * 60;
            String minutes = mins < 10 ? String.format(Locale.US, "0%d", mins) : String.valueOf(mins);
            String seconds = secs < 10 ? String.format(Locale.US, "0%d", secs) : String.valueOf(secs);
            if (hours == 0) {
              elapsedText.setText("00:" + minutes + ":" + seconds);
            } else {
              elapsedText.setText("0" + hours + ":" + minutes + ":" + seconds);
            }
          }
        });
      }
    };

    elapsedTimer.schedule(elapsedTask, 1000, 1000);
  }

  @Override
  public void onBackPressed() {
    // The first back press closes the permission panel; only a press while the panel is hidden
    // leaves the screen.
    if (permissionPanel.getVisibility() == View.VISIBLE) {
      permissionPanel.setVisibility(View.GONE);
      return;
    }
    super.onBackPressed();
  }

  /**
   * Most buttons are routed here by view id. Any branch that does not return falls through to the
   * tag parsing at the end.
   */
  @Override
  public void onClick(View view) {
    int viewId = view.getId();
    // The auto white-balance button has its own listener from onCreate, so it skips the id chain
    // and reaches only the tag parsing.
    if (viewId != IdRes.wbAuto) {
      if (viewId == IdRes.captureButton) {
        // Puts the camera holder in continuous-picture focus before capturing.
        this.cameraHolder.setContinuousPictureFocus();
        takePictureAfterFocus();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            // Calls Pasa_N_Ac.showAd with this activity 500 ms after the capture is started.
            Pasa_N_Ac.showAd(MainActivity.this, null);
          }
        }, 500);
      } else if (viewId == IdRes.autoFocusToggle) {
        autoFocusEnabled = !autoFocusEnabled;
        autoFocusToggle.setChecked(autoFocusEnabled);
      } else if (viewId == IdRes.thumbnail && PhotoGallery.getInstance().sizeOf(0) > 0) {
        // The gallery opens only when the thermal list is non-empty. The return stops the tag
        // parsing below from running for this click.
        Intent intent = new Intent(this, PhotoViewActivitynew.class);
        intent.putExtra("pos", 0);
        intent.putExtra("isNight", 0);
        intent.putExtra("activity", "photoview");
        startActivity(intent);
        return;
      }

      // white balance
      if (viewId == IdRes.wbFluorescent) {
        // Fluorescent and cloudy return directly; incandescent and daylight below fall through to
        // the tag parsing.
        whiteBalanceMode = 3;
        updateWhiteBalance();
        return;
      }
      if (viewId == IdRes.wbCloudy) {
        whiteBalanceMode = 5;
        updateWhiteBalance();
        return;
      }
      if (viewId == IdRes.wbIncandescent) {
        whiteBalanceMode = 4;
        updateWhiteBalance();
      } else if (viewId == IdRes.wbDaylight) {
        whiteBalanceMode = 2;
        updateWhiteBalance();
      } else if (viewId == IdRes.wbAuto) {
        whiteBalanceMode = 1;
        updateWhiteBalance();
      } else if (viewId == IdRes.flashButton) {
        // Without a flash feature, a toast is shown and nothing else happens.
        if (!hasFlash) {
          Toast.makeText(Pasa_N_Ac.getAppContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
          return;
        }
        if (!flashOn) {
          turnFlashOn();
        } else {
          turnFlashOff();
        }
      } else if (viewId == IdRes.effectGreen) {
        // Green applies its tint first and then fixes the button states by hand instead of calling
        // updateEffectButtons.
        effectMode = 2;
        applyEffect();
        redEffectButton.setSelected(false);
        noneEffectButton.setSelected(false);
        amberEffectButton.setSelected(false);
        view.setSelected(true);
      } else {
        if (viewId == IdRes.effectNone) {
          effectMode = 0;
          redEffectButton.setSelected(false);
          greenEffectButton.setSelected(false);
          amberEffectButton.setSelected(false);
          view.setSelected(true);
          applyEffect();
          return;
        }
        if (viewId == IdRes.effectRed) {
          effectMode = 1;
          greenEffectButton.setSelected(false);
          noneEffectButton.setSelected(false);
          amberEffectButton.setSelected(false);
          view.setSelected(true);
          applyEffect();
          return;
        }
        if (viewId == IdRes.recordButton) {
          // Puts the camera holder in continuous-video focus before starting or stopping.
          this.cameraHolder.setContinuousVideoFocus();
          toggleRecording();
        } else {
          // The torch is turned off before the switch. Zoom and filter levels are then reapplied
          // for the newly opened camera.
          if (viewId == IdRes.switchCamera) {
            if (getCamera() != null) {
              if (flashOn) {
                turnFlashOff();
              }

              this.cameraHolder.switchCamera();
              applyZoom();
              updateFilterLevels();
            }
          } else if (viewId == IdRes.effectAmber) {
            // Amber deselects all four buttons, including itself, and then reselects the clicked
            // view.
            effectMode = 3;
            applyEffect();

            noneEffectButton.setSelected(false);
            redEffectButton.setSelected(false);
            greenEffectButton.setSelected(false);
            amberEffectButton.setSelected(false);
            view.setSelected(true);
          }
        }
      }
    }

    // A numeric view tag sets whiteBalanceMode for any click that reaches here. A missing tag
    // becomes "null", which fails to parse and is ignored.
    try {
      String str = String.valueOf(view.getTag());
      whiteBalanceMode = Integer.parseInt(str);
      updateWhiteBalance();
    } catch (NumberFormatException nfe) {
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // set activity orientation based on screen orientation of device
    if (getResources().getBoolean(BoolResIds.forceLandscape)) {
      // Landscape is forced only when the boolean resource is true; otherwise the default
      // orientation handling stays.
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    // fullscreen
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // The no-title feature is requested before setContentView, which Android requires.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

    this.setContentView(LayoutIds.mainActivity);

    // read screen metrics
    readScreenMetrics();
    // The compass view is set up with a 270-degree visible range and no marker, then handed to the
    // controller that onResume starts and onPause stops.
    CompassView_sw compassView = findViewById(IdRes.compassView);
    compassView.setDegrees(0f);
    compassView.setBackgroundColor(Color.parseColor("#232323"));
    compassView.setLineColor(Color.WHITE);
    compassView.setTextColor(Color.WHITE);
    compassView.setShowMarker(false);
    compassView.setRangeDegrees(270f);

    compassController = new CompassController(this);
    compassController.setCompassView(compassView);
    compassController.setLabel(findViewById(IdRes.compassText), true);


    // init views
    this.permissionPanel = this.findViewById(IdRes.permissionPanel);
    this.permissionText = this.findViewById(IdRes.permissionText);
    this.zoomText = this.findViewById(IdRes.zoomText);
    this.autoFocusToggle = this.findViewById(IdRes.autoFocusToggle);
    this.elapsedText = this.findViewById(IdRes.elapsedText);
    this.shutterOverlay = this.findViewById(IdRes.shutterOverlay);
    this.previewContainer = this.findViewById(IdRes.previewContainer);
    this.focusIndicator = this.findViewById(IdRes.focusIndicator);
    this.flashButton = this.findViewById(IdRes.flashButton);
    this.captureButton = this.findViewById(IdRes.captureButton);
    this.recordButton = this.findViewById(IdRes.recordButton);
    this.thumbnailView = this.findViewById(IdRes.thumbnail);

    /* Effect buttons */
    this.noneEffectButton = this.findViewById(IdRes.effectNone);
    this.redEffectButton = this.findViewById(IdRes.effectRed);
    this.greenEffectButton = this.findViewById(IdRes.effectGreen);
    this.amberEffectButton = this.findViewById(IdRes.effectAmber);

    /* White balance buttons */
    this.autoWbButton = this.findViewById(IdRes.wbAuto);
    this.daylightWbButton = this.findViewById(IdRes.wbDaylight);
    this.fluorescentWbButton = this.findViewById(IdRes.wbFluorescent);
    this.incandescentWbButton = this.findViewById(IdRes.wbIncandescent);
    this.cloudyWbButton = this.findViewById(IdRes.wbCloudy);
    // The auto white-balance button is handled here rather than in onClick.
    autoWbButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        whiteBalanceMode = 1;
        updateWhiteBalance();
      }
    });
    daylightWbButton.setOnClickListener(this);
    fluorescentWbButton.setOnClickListener(this);
    incandescentWbButton.setOnClickListener(this);
    cloudyWbButton.setOnClickListener(this);

    noneEffectButton.setOnClickListener(this);
    redEffectButton.setOnClickListener(this);
    greenEffectButton.setOnClickListener(this);
    amberEffectButton.setOnClickListener(this);
    autoFocusToggle.setOnClickListener(this);
    flashButton.setOnClickListener(this);
    captureButton.setOnClickListener(this);
    recordButton.setOnClickListener(this);
    thumbnailView.setOnClickListener(this);

    // init camera holder
    sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    // The accelerometer is registered in onResume and unregistered in onPause.
    mAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    this.cameraHolder = new CameraHolder(this);
    this.switchCameraButton = this.findViewById(IdRes.switchCamera);
    this.switchCameraButton.setOnClickListener(this);

    // The camera switch is hidden, not removed, when the device reports fewer than two cameras.
    if (this.cameraHolder.cameraCount < 2) {
      // hide
      this.switchCameraButton.setVisibility(View.INVISIBLE);
    }
    orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
      @Override
      public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN)
          return;
        if (orientation < 315 && orientation >= 45) {
          if (orientation >= 45 && orientation < 135) {
            orientationDegrees = 90;
          } else if (orientation >= 135 && orientation < 225) {
            orientationDegrees = 0;
          } else if (orientation >= 225 && orientation < 315) {
            orientationDegrees = 270;
          }
        }
        orientationDegrees = 0;

      }
    };
    // This flag decides whether the flash button toggles the torch or shows a toast.
    this.hasFlash = getApplicationContext().getPackageManager().hasSystemFeature
        (PackageManager.FEATURE_CAMERA_FLASH);

    // A single Timer serves every recording's elapsed-time tasks until onDestroy.
    elapsedTimer = new Timer();

    // init roller view
    final RollerView_sw rollerView = this.findViewById(IdRes.zoomRoller);
    // Converts horizontal drags into zoom changes. ACTION_DOWN stores the start x, and each MOVE
    // uses the change since the previous event.
    rollerView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent ev) {
        try {
          if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = ev.getX();
          } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - lastTouchX;
            lastTouchX = ev.getX();
            // Moves under one pixel are ignored and not consumed.
            if (Math.abs(dx) < 1) {
              return false;
            }

            // 100 px of drag changes the zoom by 1.0.
            adjustZoom(dx);
            // The roller graphic moves only while the zoom is strictly inside its 1..45 clamp, so
            // it stays still at either end.
            if (zoomLevel <= 1 || zoomLevel >= 45) {
              // do nothing
            } else {
              rollerView.setStep(dx);
              rollerView.invalidate();
            }
          }
        } catch (Exception error) {
          error.printStackTrace();
        }

        return true;
      }
    });

    // contrast
    contrastSeekBar = this.findViewById(IdRes.contrastSeekBar);
    // Maps this slider to the exposure filter over 0..5.
    contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        brightnessFilter.setExposure(progressToValue(progress, 0, 5));
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });

    brightnessSeekBar = this.findViewById(IdRes.brightnessSeekBar);
    // Maps this slider to the saturation filter over 0..2.
    brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        contrastFilter.setSaturation(progressToValue(progress, 0, 2));
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });

    // read settings
    this.zoomLevel = PrefsUtils.getFloat(this, "currentZoom", 1);
    // Saved settings are restored here; without saved values the defaults are zoom 1, scale 1,
    // autofocus on, no tint and auto white balance.
    this.zoomScale = PrefsUtils.getFloat(this, "currentScale", 1);
    this.autoFocusEnabled = PrefsUtils.getBoolean(this, "autoFocusEnabled", true);
    this.effectMode = PrefsUtils.getInt(this, "currentEffect", 0);
    this.whiteBalanceMode = PrefsUtils.getInt(this, "currentWhiteBalance", 1);

    cameraHolder.loadSettings(this);
    autoFocusToggle.setChecked(autoFocusEnabled);
  }

  @Override
  protected void onDestroy() {

    super.onDestroy();
    // Cancelling the shared Timer also ends any elapsed-time task still scheduled on it.
    elapsedTimer.cancel();
  }

  @Override
  /** Lifecycle methods **/
  protected void onPause() {

    super.onPause();
    // Stops the compass, turns off the torch, stops sensors and the focus poll, and stops and
    // saves any recording, all before the camera is released.
    compassController.stop();
    this.turnFlashOff();
    sensorManager.unregisterListener(this);
    this.cancelPreviewTimer();
    this.stopRecording();
    this.cameraHolder.releaseCamera();

    if (cameraView != null) {
      this.cameraView.onPause();
      // The preview view is removed so that the next setupCameraView adds a fresh one instead of
      // stacking views.
      previewContainer.removeView(cameraView);
    }

    this.orientationListener.disable();
    this.savePreferences();
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // An empty result array is treated as a denial and shows the permission panel.
    if (grantResults.length == 0) {
      // no permission granted
      permissionText.setText(getString(StringIds.permissionDenied));
      permissionPanel.setVisibility(View.VISIBLE);
      return;
    }

    // Every requested permission must be granted for the request to count as granted.
    boolean granted = true;
    for (int result : grantResults) {
      if (result != PackageManager.PERMISSION_GRANTED) {
        granted = false;
        break;
      }
    }

    switch (requestCode) {
      // Code 100 takes a photo and code 200 toggles recording. Each runs one second later, and
      // only if a preview view exists.
      case 100:
        if (granted) {
          Handler handler = new Handler();
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              if (cameraView != null) {
                takePictureAfterFocus();
              }
            }
          }, 1000);
        } else {
          permissionText.setText(getString(StringIds.permissionDenied));
          permissionPanel.setVisibility(View.VISIBLE);
        }
        break;

      case 200:
        if (granted) {
          Handler handler = new Handler();
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              if (cameraView != null) {
                toggleRecording();
              }
            }
          }, 1000);
        } else {
          permissionText.setText(getString(StringIds.permissionDenied));
          permissionPanel.setVisibility(View.VISIBLE);
        }
        break;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Settings are reloaded, the compass is started and any old focus marker is hidden before the
    // camera is rebuilt.
    this.cameraHolder.loadSettings(this);
    compassController.start();
    this.focusIndicator.setVisibility(View.GONE);

    try {

      // setup camera view
      setupCameraView();
      // Order matters: initFilters needs the new preview view, and updateWhiteBalance needs the
      // camera that startCamera opens.
      initFilters();
      updateEffectButtons();
      cameraHolder.startCamera();
      updateWhiteBalance();
      updateFilterLevels();
      applyEffect();
      if (orientationListener.canDetectOrientation()) {
        orientationListener.enable();
      }
      startPreviewTimer();
      sensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
      PhotoGallery.getInstance().loadThermal();
      updateThumbnail(false);


    } catch (Exception e) {
      // Any failure skips the remaining steps, such as the focus poll and the sensor registration,
      // and logs only the message.
      Log.e("camera", "" + e.getMessage());
    }

  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    // Reads the accelerometer's x, y and z values.
    float x = event.values[0];
    float y = event.values[1];
    float z = event.values[2];

    if (!sensorInitialized) {
      lastAccelX = x;
      lastAccelY = y;
      lastAccelZ = z;
      sensorInitialized = true;
    }

    // check if the phone moves too much
    float dx = Math.abs(lastAccelX - x);
    // Compares each axis with the previous sample, not with a fixed baseline.
    float dy = Math.abs(lastAccelY - y);
    float dz = Math.abs(lastAccelZ - z);
    // A change above 0.5 on any axis between two samples counts as movement, but only while
    // autofocus is enabled.
    if (this.autoFocusEnabled && (dx > 0.5 || dy > 0.5 || dz > 0.5)) {
      this.markFocusActivity();
    }

    lastAccelX = x;
    lastAccelY = y;
    lastAccelZ = z;
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {

  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {

  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {

  }

  /**
   * Queries the DATA column for the Uri and returns the first row's value. The cursor is closed in
   * every case.
   */
  public String getPathFromUri(Context context, Uri contentUri) {
    Cursor cursor = null;
    try {
      String[] proj = { MediaStore.Images.Media.DATA };
      cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
      int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
      cursor.moveToFirst();
      return cursor.getString(column_index);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  void setupCameraView() {
    cameraView = new GPUImageView(this);
    // Inserted at index 0 so it sits behind every other child of the container.
    previewContainer.addView(cameraView, 0, new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    // The camera holder renders into this view, so it must be set before startCamera.
    this.cameraHolder.setGpuImageHost(cameraView);
    cameraView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent ev) {
        // Tap-to-focus works only when automatic focus is off.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && !autoFocusEnabled) {
          float x = ev.getRawX();
          float y = ev.getRawY();
          float px = ev.getX();
          float py = ev.getY();
          float touchMajor = ev.getTouchMajor();
          float touchMinor = ev.getTouchMinor();
          // The rectangle is centred on the view-relative touch point and sized by the touch
          // ellipse's major and minor axes. The marker instead uses raw screen coordinates.
          Rect touchRect = new Rect(
              (int) (px - touchMajor / 2), (int) (py - touchMinor / 2),
              (int) (px + touchMajor / 2), (int) (py + touchMinor / 2));
          focusAtPoint(touchRect, new Point((int) x, (int) y));
        }

        // Returning false leaves the touch unconsumed.
        return false;
      }
    });
  }

  // read screen metrics
  public void readScreenMetrics() {
    // Reads the default display's size in pixels into screenWidth and screenHeight.
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    screenWidth = metrics.widthPixels;
    screenHeight = metrics.heightPixels;
  }

}
