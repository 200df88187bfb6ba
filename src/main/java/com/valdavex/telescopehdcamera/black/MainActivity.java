/*
 * Runs a full-screen camera screen that shows the live preview through a GPUImage filter chain and
 * saves photos and videos into the folder PhotoGallery manages. The chain is transform (digital
 * zoom), exposure, an optional tint, then a movie writer that records the filtered frames.
 * onCreate binds views and restores preferences. onResume builds a fresh GPUImageView, starts the
 * camera through CameraHolder, rebuilds the chain and starts focus watching and the accelerometer;
 * onPause undoes all of that and saves settings. Motion or a tap marks focus as pending, and a 500
 * ms timer runs autofocus once no new request has come for over a second.
 */
package com.valdavex.telescopehdcamera.black;

import android.animation.Animator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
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
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.valdavex.telescopehdcamera.PhotoViewActivitynew;
import com.valdavex.telescopehdcamera.R;
import com.valdavex.telescopehdcamera.adhelper.Pasa_N_Ac;
import com.valdavex.telescopehdcamera.widgets.Mobiapps_My_ProgressBar;
import com.valdavex.telescopehdcamera.widgets.RollerView;

import app.res.AnimIds;
import app.res.BoolResIds;
import app.res.DrawableIds;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds;

import app.camera.CameraHolder;
import app.camera.PhotoGallery;
import app.camera.PrefsUtils;
import app.camera.TintFilter;
import app.camera.TypefaceCache;

import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

import config.AppConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, SensorEventListener {

	/**
	 * Request codes checked in onRequestPermissionsResult: a grant for the photo code retries a
	 * capture, and a grant for the video code toggles recording.
	 */
	private static final int PHOTO_REQUEST_CODE = 100;
	private static final int VIDEO_REQUEST_CODE = 200;
	/**
	 * Passed to createOutputFile to choose the file prefix and extension; any other value makes it
	 * return null.
	 */
	private static final int MEDIA_TYPE_IMAGE = 1;
	private static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * Exposure range for the seek bar's linear 0..100 mapping: progress 0 gives -2, 100 gives 5,
	 * and 50 gives 7*50/100-2 = 1.5. setExposure clamps to the same bounds with literals.
	 */
	private static final float MIN_EXPOSURE = -2.0f;
	private static final float MAX_EXPOSURE = 5.0f;
	/**
	 * Shared handler for hiding the focus ring. focusAt removes any pending hide before starting a
	 * new focus, so an older one-second hide cannot remove the new ring early.
	 */
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			focusRing.setVisibility(View.GONE);
		}
	};
	private ImageView photoButton, switchButton, recordButton, thumbnailView,
			recordDot, flashIcon;
	private ToggleButton autoFocusToggle;
	private ToggleButton compassToggle;
	private TextView infoText, zoomText, timeText, statusText, zoomValueText;
	/**
	 * Indexed by effectIndex in the order none, red, green, orange, as filled in onCreate; this
	 * matches the cases in applyEffect.
	 */
	private ImageView[] effectButtons = new ImageView[4];
	private View effectButton, flashOverlay, focusIndicator, compassView, permissionPanel;
	private Mobiapps_My_ProgressBar progressBar;
	/**
	 * clockTimer is created once in onCreate and cancelled in onDestroy. focusTimer is null
	 * whenever the focus watch is not running.
	 */
	private Timer clockTimer, focusTimer;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private RelativeLayout previewContainer;
	private ImageView focusRing;
	private CameraHolder cameraHolder;
	private GPUImageView previewView;
	/**
	 * These point at the filters of the chain now on screen. Each apply*Filter call replaces all
	 * three, so setZoom, setExposure and startRecording always act on the displayed chain.
	 */
	private GPUImageTransformFilter transformFilter;
	private GPUImageExposureFilter exposureFilter;
	private GPUImageMovieWriter frameRecorder;
	private TimerTask clockTask;
	AppConfig appConfig;
	/**
	 * zoomLevel is the requested magnification, kept in 1..45. zoomScale is the extra GPU scale
	 * applied on top of hardware zoom.
	 */
	private float exposure = 0f;
	private float zoomScale = 1.0f;
	private float zoomLevel = 1.0f;
	private File videoFile;
	/**
	 * Incremented on the timer thread and read on the UI thread by the recording clock.
	 */
	private long elapsedSeconds = 0;
	private boolean autoFocusEnabled;
	private boolean compassEnabled;
	/**
	 * Set by showFocusIndicator and cleared by triggerAutoFocus once an autofocus request has been
	 * made.
	 */
	private boolean focusPending;
	private boolean flashAvailable;
	private boolean flashOn;
	private long focusTime, lastFocusTime;
	/**
	 * The first accelerometer event seeds the last readings, so it produces zero deltas instead of
	 * a jump from 0.
	 */
	private boolean sensorInitialized;
	/**
	 * Set while a camera switch animation is running, so repeated taps on the switch button are
	 * ignored until the switch finishes.
	 */
	private boolean capturing;
	private boolean recording;
	private SeekBar exposureSeekBar;
	private int effectIndex;
	private float lastSensorX = 0;
	private float lastSensorY = 0;
	private float lastSensorZ = 0;
	private int[] effectIconsNormal = new int[4];
	private int[] effectIconsSelected = new int[4];
	/**
	 * Filled by readScreenSize and used as the video frame size.
	 */
	private int screenWidth, screenHeight;
	private float touchStartX;
	private int rotation = 0;
	private OrientationEventListener orientationListener;
	private long startTime;

	/**
	 * Does nothing if already recording or if no camera is open. It writes to a new timestamped
	 * VID_ file through the current movie writer, which is last in the chain and so records zoom,
	 * exposure and tint. The thumbnail and switch buttons stay disabled until stopRecording.
	 */
	private void startRecording() {
		if (recording) return;
		if (getCamera() == null) return;

		videoFile = createOutputFile(MEDIA_TYPE_VIDEO, 0);
		if (videoFile == null) {
			Toast.makeText(this, "Unable to start recording. Could not create a file.", Toast.LENGTH_LONG).show();
			return;
		}
		// The flag is set before the writer starts, so a second call returns at the guard above.
		recording = true;
		frameRecorder.startRecording(videoFile.getAbsolutePath(), screenWidth, screenHeight);
		thumbnailView.setEnabled(false);
		switchButton.setEnabled(false);
		startRecordingTimer();
	}

	/**
	 * Returns at once if a watch is already running, so repeated onResume calls do not stack
	 * timers. Every 500 ms it posts to the UI thread and autofocuses once a request has waited
	 * more than 1000 ms. With motion at time t, the first tick later than t+1000 fires, so focus
	 * follows within about 1.0 to 1.5 s of the last motion.
	 */
	private void scheduleFocusWatch() {
		if (focusTimer != null) return;
		focusTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						long time = new Date().getTime();
						if (focusPending && (time - focusTime) > 1000) {
							triggerAutoFocus();
						}
					}
				});
			}
		};
		focusTimer.schedule(task, 0, 500);
	}

	/**
	 * Stops the writer, registers the file with the gallery and refreshes the thumbnail twice: now
	 * with the overlay animation, and again one second later without it. It then re-enables the
	 * buttons, resets the clock and inserts a media store row describing the video.
	 */
	private void stopRecording() {
		if (!recording) return;
		recording = false;
		frameRecorder.stopRecording();

		PhotoGallery.getInstance().addThermalFile(videoFile);
		Handler handler = new Handler();
		Runnable myRunnable = new Runnable() {
			public void run() {
				updateThumbnail(false);
			}
		};
		handler.postDelayed(myRunnable, 1000);

		// creating new thumbnail
		updateThumbnail(true);
		stopRecordingTimer();
		thumbnailView.setEnabled(true);
		switchButton.setEnabled(true);

		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.TITLE, getString(StringIds.video_title));
		values.put(MediaStore.Video.Media.DESCRIPTION, getString(StringIds.video_title));
		values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
		// The bucket id is the hashCode of the lower-cased full path, and the display name is the
		// lower-cased file name.
		values.put(MediaStore.Video.Media.BUCKET_ID, videoFile.toString().toLowerCase(Locale.US).hashCode());
		values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, videoFile.getName().toLowerCase(Locale.US));
		values.put("_data", videoFile.getAbsolutePath());

		saveToMediaStore(videoFile, values);
	}

	/**
	 * Only acts while a watch exists. It nulls the timer so scheduleFocusWatch can start a fresh
	 * one, and hides the focus progress UI.
	 */
	private void stopFocusWatch() {
		if (focusTimer != null) {
			focusTimer.cancel();
			focusTimer = null;
			focusIndicator.setVisibility(View.INVISIBLE);
			progressBar.stop();
		}
	}

	/**
	 * GPUImageView renders the filtered frame at the view's size and saves it as <millis>.jpg
	 * under PhotoGallery.thermalFolder. The callback resolves the returned content Uri to a file
	 * path, adds that path to the gallery, shows the thumbnail flash and inserts a media store
	 * row.
	 */
	private void takePicture() {
		previewView.saveToPictures(PhotoGallery.thermalFolder, System.currentTimeMillis() + ".jpg", previewView.getWidth(), previewView.getHeight(), new GPUImageView.OnPictureSavedListener() {
			@Override
			public void onPictureSaved(Uri path) {

				PhotoGallery.getInstance().addThermalPath(getRealPathFromUri(getApplication(), path));

				updateThumbnail(true);

				ContentValues values = new ContentValues();
				values.put(MediaStore.Video.Media.TITLE, PhotoGallery.thermalFolder);
				values.put(MediaStore.Video.Media.DESCRIPTION, "quch be");
				values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
				values.put(MediaStore.Video.Media.BUCKET_ID, new File(path.getPath()).toString().toLowerCase(Locale.US).hashCode());
				values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, new File(path.getPath()).getName().toLowerCase(Locale.US));
				values.put("_data", new File(path.getPath()).getAbsolutePath());

				saveToMediaStore(new File(path.getPath()), values);
			}
		});
	}

	/**
	 * The icon's selected state mirrors flashOn.
	 */
	private void updateFlashIcon() {
		flashIcon.setSelected(flashOn);
	}

	private void toggleRecording() {
		if (recording) {
			stopRecording();
		} else {
			startRecording();
		}
	}

	/**
	 * Maps the touch rectangle from view pixels to the camera's focus coordinate space of
	 * -1000..1000 with x*2000/width-1000 in integer math. With width 1000 and left 250 this gives
	 * 250*2000/1000-1000 = -500. The area is set only when the camera reports at least one focus
	 * area. showFocusIndicator runs either way, so the watch timer still autofocuses later.
	 */
	private void focusAt(Rect touchRect, Point p) {
		if (getCamera() != null) {
			try {
				handler.removeCallbacks(runnable);
				focusRing.setImageResource(DrawableIds.focus_start);
				Camera.Parameters params = getCamera().getParameters();
				// A maximum of 0 focus areas means the camera takes no focus areas, so the
				// parameters and the ring are left unchanged.
				if (params.getMaxNumFocusAreas() != 0) {
					Rect focusArea = new Rect();
					focusArea.set(touchRect.left * 2000 / previewView.getWidth() - 1000,
							touchRect.top * 2000 / previewView.getHeight() - 1000,
							touchRect.right * 2000 / previewView.getWidth() - 1000,
							touchRect.bottom * 2000 / previewView.getHeight() - 1000);
					List<Camera.Area> focusList = new ArrayList<Camera.Area>();
					// A single area with weight 1000, and focus mode switched to auto so the later
					// autofocus call uses this area.
					Camera.Area focusArea2 = new Camera.Area(focusArea, 1000);
					focusList.add(focusArea2);
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					params.setFocusAreas(focusList);

					getCamera().setParameters(params);
					ViewGroup.MarginLayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					// The margins put the ring's top-left corner so that its centre lands on the
					// raw screen point p.
					layoutParams.setMargins(p.x - focusRing.getWidth() / 2,
							p.y - focusRing.getHeight() / 2, 0, 0);
					focusRing.setVisibility(View.VISIBLE);
					focusRing.setLayoutParams(layoutParams);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the ring shows the failed icon and is hidden one second later.
				focusRing.setImageResource(DrawableIds.focus_failed);
				handler.postDelayed(runnable, 1000);
			}
			showFocusIndicator();
		}
	}

	/**
	 * Turn OFF flashlight.
	 */
	private void turnOffFlash() {
		// Acts only when the torch is on. flashOn flips only after setParameters succeeds, so a
		// failed call leaves the state and the icon unchanged.
		if (flashOn) {
			try {
				Camera.Parameters p = getCamera().getParameters();
				p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				getCamera().setParameters(p);
				flashOn = false;
				updateFlashIcon();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}


	/**
	 * Turn ON flashlight.
	 */
	private void turnOnFlash() {
		// Uses torch mode for continuous light. As in turnOffFlash, the flag changes only after
		// the camera accepts the parameters.
		if (!flashOn) {
			try {
				Camera.Parameters p = getCamera().getParameters();
				p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				getCamera().setParameters(p);
				flashOn = true;
				updateFlashIcon();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden compass takes no layout space.
	 */
	private void updateCompassView() {
		if (compassEnabled) {
			compassView.setVisibility(View.VISIBLE);
		} else {
			compassView.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the whole filter chain for the current effect. An index outside 0..3, possible from
	 * a stored preference, leaves the existing chain in place.
	 */
	private void applyEffect() {
		switch (effectIndex) {
		case 0:
			applyNoFilter();
			break;
		case 1:
			applyRedFilter();
			break;
		case 2:
			applyGreenFilter();
			break;
		case 3:
			applyOrangeFilter();
			break;
		}
	}

	/**
	 * The inverse of the seek bar mapping: exposure 1.5 gives (3.5/7)*100 = 50. The result is
	 * truncated to an int.
	 */
	private void updateExposureBar() {
		exposureSeekBar.setProgress((int) (((exposure - MIN_EXPOSURE) / Math.abs(MAX_EXPOSURE - MIN_EXPOSURE)) * 100));
	}

	private void updateEffectButtons() {
		for (int i = 0; i < 4; i++) {
			if (effectIndex == i) {
				effectButtons[i].setImageResource(effectIconsSelected[i]);
			} else {
				effectButtons[i].setImageResource(effectIconsNormal[i]);
			}
		}
	}

	/**
	 * Uses hardware zoom where the camera covers the request and GPU scaling beyond it. Zoom
	 * ratios are percentages, so 100 means 1x. If zoomLevel falls inside a bracket, the lower
	 * ratio of that bracket is set with a GPU scale of 1. Past the last ratio, the maximum ratio
	 * is set and the GPU scales the rest: with a top ratio of 400 and zoomLevel 10, zoomScale
	 * becomes 10/4.0 = 2.5.
	 */
	private void applyZoom(){
		try {
			Camera.Parameters parameters = getCamera().getParameters();
			if (parameters.isZoomSupported()) {
				List<Integer> zoomlist=parameters.getZoomRatios();
				// An empty or missing ratio list is treated as a single 1x ratio, so index 0 is
				// the last entry and the GPU does all the zooming.
				if(zoomlist==null||zoomlist.size()==0) {
					zoomlist = new ArrayList<Integer>();
					zoomlist.add(100);
				}
				int index = findZoomIndex(zoomlist);
				if(parameters.getZoom()!=index){
					parameters.setZoom(index);
					getCamera().setParameters(parameters);
				}
				if(index < zoomlist.size()-1)
					zoomScale = 1.0f;
				else
					zoomScale = zoomLevel/(zoomlist.get(index).floatValue()/100);
			}

		}catch(Exception ex){ex.printStackTrace();}

		// Runs even when the camera call above threw or has no zoom support; zoomScale then keeps
		// the caller's value, which is zoomLevel when coming from setZoom or adjustZoom.
		float[] mat = new float[16];
		Matrix.setIdentityM(mat, 0);
		Matrix.scaleM(mat, 0, zoomScale, zoomScale, zoomScale);
		transformFilter.setTransform3D(mat);
		zoomValueText.setText(String.format(Locale.US, "%.3f", zoomLevel));
	}
	/**
	 * Inserts the metadata into the external images collection. If the insert throws, it falls
	 * back to a media scanner pass over the file, with an empty completion callback; the file
	 * argument is used only in that fallback.
	 */
	private void saveToMediaStore(File file, ContentValues values) {
		try {
			getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}catch(Exception ex){
			try {
				MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()},
						null, new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {

					}
				});
			}catch(Exception ex1){ex1.printStackTrace();}

		}
	}
	/**
	 * Runs autofocus only in auto or macro focus mode; in other modes it just hides the progress
	 * UI. focusPending is cleared right after the request is made, so the watch does not fire
	 * again until new motion or a tap. The callback swaps the ring image by success and hides it
	 * one second later.
	 */
	private void triggerAutoFocus() {
		if (getCamera() == null) return;
		try {
			String mode = getCamera().getParameters().getFocusMode();
			if (!(mode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || mode.equals(Camera.Parameters.FOCUS_MODE_MACRO))) {
				focusIndicator.setVisibility(View.INVISIBLE);
				progressBar.stop();
				return;
			}
			getCamera().autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					focusIndicator.setVisibility(View.INVISIBLE);
					progressBar.stop();
					focusRing.setImageResource(success ? R.drawable.bg_bottom_t : R.drawable.bg_bottom_sw);
					handler.postDelayed(runnable, 1000);
				}
			});
			focusPending = false;
		} catch (Exception e) {
			focusIndicator.setVisibility(View.INVISIBLE);
			progressBar.stop();
			e.printStackTrace();
		}
	}


	/**
	 * A capture during recording, or in continuous-picture focus mode, happens at once. Otherwise
	 * the shutter waits for an autofocus pass and captures whatever its result. Any exception also
	 * falls through to an immediate capture, so a press always tries to save a picture once a
	 * camera exists.
	 */
	private void takePictureAfterFocus() {
		if (getCamera() == null) return;
		lastFocusTime = System.currentTimeMillis();
		if (recording) {
			takePicture();
			return;
		}
		try {
			String mode = getCamera().getParameters().getFocusMode().toString();
			if (mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				takePicture();
				return;
			}
			getCamera().autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					takePicture();
				}
			});
		} catch (Exception e) {
			takePicture();
		}
	}

	/**
	 * latestThermalUri(0) gives the newest gallery entry, or null, which shows the empty
	 * placeholder. With animate set, the overlay fades to full opacity over 200 ms with
	 * acceleration and is then set back to transparent.
	 */
	private void updateThumbnail(boolean animate) {
		String last = PhotoGallery.getInstance().latestThermalUri(0);
		if (last == null) {
			thumbnailView.setImageResource(DrawableIds.thumbnail_empty);
		} else {
			Glide.with(getApplicationContext()).load(last).into(thumbnailView);
		}
		if (animate) {
			flashOverlay.animate().alpha(1f).setDuration(200)
					.setInterpolator(new AccelerateInterpolator())
					.setListener(new Animator.AnimatorListener() {
						public void onAnimationCancel(Animator animation) {
						}

						public void onAnimationEnd(Animator animation) {
							flashOverlay.setAlpha(0f);
						}

						public void onAnimationRepeat(Animator animation) {
						}

						public void onAnimationStart(Animator animation) {
						}
					}).start();
		}
	}

	/**
	 * Can return null when no camera is open; most callers check for that first.
	 */
	private Camera getCamera() {
		return cameraHolder.getCamera();
	}

	/**
	 * Returns the first i with ratio[i]/100 <= zoomLevel <= ratio[i+1]/100, or else the last
	 * index. For ratios [100,150,200]: 1.7 gives 1, exactly 1.5 gives 0 because the first bracket
	 * matches first, and 3.0 gives 2. A one-entry list skips the loop and returns 0.
	 */
	private int findZoomIndex(List zoomList) {

		for (int i = 0; i < zoomList.size() - 1; i++) {
			double val1= ((Integer)zoomList.get(i+1)).doubleValue()/100;
			double val= ((Integer)zoomList.get(i)).doubleValue()/100;
			if (val <= zoomLevel && zoomLevel <= val1)
				return i;
		}
		return zoomList.size()-1;
	}

	/**
	 * Creates Pictures/<PhotoGallery.thermalFolder> if it is missing and returns null if that
	 * fails or the type is unknown. Names are IMG_ or VID_ plus a yyyyMMdd_HHmmss stamp, with a
	 * non-zero index appended straight after the stamp. Two calls in the same second with index 0
	 * give the same name.
	 */
	private File createOutputFile(int type, int index) {
		// create folder on sdcard if not exist.
		File dir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				PhotoGallery.thermalFolder);
		if (!dir.exists() && !dir.mkdirs()) {
			Log.d("MyCameraApp", "failed to create directory");
			return null;
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		if (index != 0)
			timeStamp += index;
		File mediaFile;
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(dir.getPath() + File.separator + "IMG_"
					+ timeStamp + ".jpg");
		} else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(dir.getPath() + File.separator + "VID_"
					+ timeStamp + ".mp4");
		} else {
			return null;
		}
		return mediaFile;
	}

	/**
	 * Only records the request. Each call resets focusTime, so ongoing motion keeps postponing
	 * autofocus until the device has been still for over a second.
	 */
	private void showFocusIndicator() {
		focusPending = true;
		focusIndicator.setVisibility(View.VISIBLE);
		progressBar.start();
		focusTime = new Date().getTime();
	}

	/**
	 * The keys here match those read in onCreate. CameraHolder stores its own state, which
	 * onResume restores through loadSettings.
	 */
	private void saveSettings(){
		PrefsUtils.putFloat(this, "currentZoom", zoomLevel);
		PrefsUtils.putFloat(this, "currentScale", zoomScale);
		PrefsUtils.putBoolean(this, "autoFocusEnabled", autoFocusEnabled);
		PrefsUtils.putBoolean(this, "compassEnabled", compassEnabled);
		PrefsUtils.putInt(this, "currentEffect", effectIndex);
		PrefsUtils.putFloat(this, "currentExp", exposure);
		cameraHolder.saveSettings(this);
	}

	/**
	 * Builds a new group each time in the order transform, exposure, tint, movie writer. The
	 * exposure filter starts at 0, so setZoom and setExposure then push the current values into
	 * the new filters. The other three effect methods follow the same pattern and differ only in
	 * the tint colour or in having no tint.
	 */
	private void applyGreenFilter() {
		List fl = new LinkedList<>();
		transformFilter = new GPUImageTransformFilter();
		fl.add(transformFilter);
		exposureFilter = new GPUImageExposureFilter(0);
		fl.add(exposureFilter);

		fl.add(new TintFilter(1, new float[] {101f/255, 1f, 0f, 1f}));
        // The writer is last so that recorded frames include every earlier filter.
        frameRecorder = new GPUImageMovieWriter();
        fl.add(frameRecorder);
		previewView.setFilter(new GPUImageFilterGroup(fl));
		setZoom(zoomLevel);
		setExposure(exposure);
	}

	/**
	 * Same chain as the green effect, with a different tint colour.
	 */
	private void applyRedFilter() {
		List fl = new LinkedList<>();

		transformFilter = new GPUImageTransformFilter();
		fl.add(transformFilter);

		exposureFilter = new GPUImageExposureFilter(0);
		fl.add(exposureFilter);

		fl.add(new TintFilter(1, new float[] {1f, 0f, 0f, 1f}));

		frameRecorder = new GPUImageMovieWriter();
		fl.add(frameRecorder);

		previewView.setFilter(new GPUImageFilterGroup(fl));
		setZoom(zoomLevel);
		setExposure(exposure);
	}

	/**
	 * Same chain with no tint stage: only zoom, exposure and the writer.
	 */
	private void applyNoFilter() {
		List fl = new LinkedList<>();

		transformFilter = new GPUImageTransformFilter();
		fl.add(transformFilter);

		exposureFilter = new GPUImageExposureFilter(0);
		fl.add(exposureFilter);

		frameRecorder = new GPUImageMovieWriter();
		fl.add(frameRecorder);

		previewView.setFilter(new GPUImageFilterGroup(fl));
		setZoom(zoomLevel);
		setExposure(exposure);
	}

	/**
	 * Same chain as the other tinted effects, with its own colour array.
	 */
	private void applyOrangeFilter() {
		List fl = new LinkedList<>();

		transformFilter = new GPUImageTransformFilter();
		fl.add(transformFilter);

		exposureFilter = new GPUImageExposureFilter(0);
		fl.add(exposureFilter);
		TintFilter tf=new TintFilter(1, new float[] {255f/255, 210f/255, 0f/255, 1});
		fl.add(tf);

		frameRecorder = new GPUImageMovieWriter();
		fl.add(frameRecorder);

		previewView.setFilter(new GPUImageFilterGroup(fl));
		setZoom(zoomLevel);
		setExposure(exposure);
	}

	/**
	 * Cancels any earlier task, then ticks on the shared clockTimer every second after a
	 * one-second delay. The count goes up on the timer thread; formatting and the blinking record
	 * dot run on the UI thread. 3725 seconds gives hour 1, minute 2, second 5, shown as
	 * "01:02:05".
	 */
	void startRecordingTimer() {
		if (clockTask != null) {
			clockTask.cancel();
		}
		clockTask = new TimerTask() {

			@Override
			public void run() {
				elapsedSeconds++;
				runOnUiThread(new Runnable() {
					public void run() {
						long hour = elapsedSeconds / 3600;
						long minute = (elapsedSeconds - (hour * 3600)) / 60;
						long second = elapsedSeconds - (hour * 3600) - (minute * 60);
						String minuteDisp = minute < 10 ? String.format(Locale.US, "0%d", minute) : String.valueOf(minute);
						String secondDisp = second < 10 ? String.format(Locale.US, "0%d", second) : String.valueOf(second);
						if (hour == 0) {
							timeText.setText("00:" + minuteDisp + ":" + secondDisp);
						} else {
							timeText.setText("0" + hour + ":" + minuteDisp + ":"
									+ secondDisp);
						}
						if (recordDot.getVisibility() != View.VISIBLE) {
							recordDot.setVisibility(View.VISIBLE);
						} else {
							recordDot.setVisibility(View.GONE);
						}
					}
				});
			}
		};
		clockTimer.schedule(clockTask, 1000, 1000);
	}

	/**
	 * Only acts if a clock task exists. It resets the count, the display and the dot before
	 * cancelling.
	 */
	void stopRecordingTimer() {
		if (clockTask != null) {
			elapsedSeconds = 0;
			timeText.setText("00:00:00");
			recordDot.setVisibility(View.GONE);
			clockTask.cancel();
			clockTask = null;
		}
	}

	/**
	 * Adjust zoom level from current value by given delta.
	 */
	public void adjustZoom(float delta) {
        // The delta is in pixels from the zoom roller, scaled by 1/100, so a 50 px drag adds 0.5.
        // The result is clamped to 1..45, and zoomScale is reset to the full level before
        // applyZoom splits it between hardware and GPU.
        zoomLevel += delta / 100f;
		if (zoomLevel > 45.0f) {
            zoomLevel = 45.0f;
		} else if (zoomLevel < 1.0f) {
            zoomLevel = 1.0f;
		}
		zoomScale = zoomLevel;
		applyZoom();
	}

	/**
	 * Same clamp and split as adjustZoom, but sets an absolute level; the apply*Filter methods
	 * call it to carry zoom onto a new chain.
	 */
	public void setZoom(float zoom) {
        zoomLevel = zoom;
		if (zoomLevel > 45.0f) {
            zoomLevel = 45.0f;
		} else if (zoomLevel < 1.0f) {
            zoomLevel = 1.0f;
		}
		zoomScale = zoomLevel;
		applyZoom();
	}

	/**
	 * Hides the permission panel and opens the system settings page for this package, built from a
	 * package: Uri.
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
	 * Clamps to -2..5 and forwards the value to the current exposure filter. An apply*Filter call
	 * must have run first, because exposureFilter is not checked for null here.
	 */
	public void setExposure(float exposure) {
        this.exposure = exposure;
		if (exposure > 5.0f) {
            this.exposure = 5.0f;
		} else if (exposure < -2.0f) {
            this.exposure = -2.0f;
		}
        exposureFilter.setExposure(this.exposure);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Only delegates to the superclass; no request code is handled here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back first closes the permission panel if it is open, and only otherwise leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if (permissionPanel.getVisibility()==View.VISIBLE)
			permissionPanel.setVisibility(View.GONE);
		else
			super.onBackPressed();
	}

	/**
	 * Dispatches every click by view id. The photo button switches to continuous-picture focus
	 * before capturing and calls Pasa_N_Ac.showAd 500 ms later. The effect button cycles 0→1→2→3→0
	 * but is ignored while recording, because applying an effect replaces frameRecorder with a new
	 * writer.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == IdRes.btn_photo) {
			cameraHolder.setContinuousPictureFocus();
			takePictureAfterFocus();
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					Pasa_N_Ac.showAd(MainActivity.this, null);
				}
			}, 500);
		} else if (id == IdRes.btn_effect) {
			if (recording)
				return;
			effectIndex = (effectIndex + 1) % 4;
			updateEffectButtons();
			applyEffect();
		} else if (id == IdRes.btn_record) {
			// The record button switches to continuous-video focus, then starts or stops
			// recording.
			cameraHolder.setContinuousVideoFocus();
			toggleRecording();
		} else if (id == IdRes.btn_switch_camera) {
			// The switch turns off the torch first, then plays the animation. 100 ms after it
			// ends, it switches camera, reapplies zoom and the exposure bar to the new camera, and
			// clears capturing.
			if (capturing || getCamera() == null)
				return;
			capturing = true;
			if (flashOn) {
				turnOffFlash();
			}
			Animation hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), AnimIds.switch_camera);
			hideAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					switchButton.postDelayed(new Runnable() {

						@Override
						public void run() {
							cameraHolder.switchCamera();
							MainActivity.this.applyZoom();
							updateExposureBar();
							capturing = false;
						}
					}, 100);
				}
			});
			switchButton.startAnimation(hideAnimation);
		} else if (id == IdRes.toggle_compass) {
			compassEnabled = !compassEnabled;
			compassToggle.setChecked(compassEnabled);
			updateCompassView();
		} else if (id == IdRes.toggle_auto_focus) {
			autoFocusEnabled = !autoFocusEnabled;
			autoFocusToggle.setChecked(autoFocusEnabled);
		} else if (id == IdRes.img_thumbnail) {
			// Gallery 0 is the one thumbnails come from; the viewer opens only when it has at
			// least one item.
			int index = 0;
			if (PhotoGallery.getInstance().sizeOf(index) <= 0) return;
			Intent intent = new Intent(this, PhotoViewActivitynew.class);
			intent.putExtra("pos", 0);
			intent.putExtra("isNight", 0);
			intent.putExtra("activity", "photoview");
			startActivity(intent);
		} else if (id == IdRes.btn_flash) {
			// flashAvailable comes from the system flash feature check in onCreate, not from the
			// open camera.
			if (!flashAvailable) {
				Toast.makeText(this, "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (flashOn) {
				turnOffFlash();
			} else {
				turnOnFlash();
			}
		}
	}

	/**
	 * Locks landscape if the resource says so, binds every view and click listener, creates
	 * CameraHolder, sets up the orientation, zoom roller and exposure listeners, and restores
	 * saved settings. The preview and filter chain are not built here; onResume builds them, which
	 * also applies the restored zoom and exposure.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getResources().getBoolean(BoolResIds.landscape_only))		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// The window feature must be requested before setContentView, which the platform requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(LayoutIds.activity_black);
		readScreenSize();
		long current = System.currentTimeMillis();
		startTime = current;

		permissionPanel = this.findViewById(IdRes.layout_permission);

		statusText = findViewById(IdRes.txt_permission);
		zoomValueText = findViewById(IdRes.txt_zoom_value);
		infoText = findViewById(IdRes.txt_info);
		zoomText = findViewById(IdRes.txt_zoom);
		autoFocusToggle = findViewById(IdRes.toggle_auto_focus);
		effectButton = findViewById(IdRes.btn_effect);
		compassToggle = findViewById(IdRes.toggle_compass);
		compassView = findViewById(IdRes.compass_view);
		timeText = findViewById(IdRes.txt_time);
		flashOverlay = findViewById(IdRes.flash_overlay);
		previewContainer = findViewById(IdRes.preview_container);
		focusRing = findViewById(IdRes.img_focus);
		flashIcon = findViewById(IdRes.btn_flash);
		photoButton = findViewById(IdRes.btn_photo);
		recordButton = findViewById(IdRes.btn_record);
		thumbnailView = findViewById(IdRes.img_thumbnail);
		recordDot = findViewById(IdRes.img_record_dot);
		focusIndicator = findViewById(IdRes.focus_indicator);
		progressBar = findViewById(IdRes.progress_focus);
		effectButtons[0] = findViewById(IdRes.effect_none);
		effectButtons[1] = findViewById(IdRes.effect_red);
		effectButtons[2] = findViewById(IdRes.effect_green);
		effectButtons[3] = findViewById(IdRes.effect_orange);

		effectIconsNormal[0] = DrawableIds.effect_none;
		effectIconsNormal[1] = DrawableIds.effect_red;
		effectIconsNormal[2] = DrawableIds.effect_green;
		effectIconsNormal[3] = DrawableIds.effect_orange;

		effectIconsSelected[0] = DrawableIds.effect_none_selected;
		effectIconsSelected[1] = DrawableIds.effect_red_selected;
		effectIconsSelected[2] = DrawableIds.effect_green_selected;
		effectIconsSelected[3] = DrawableIds.effect_orange_selected;



		infoText.setTypeface(TypefaceCache.loadTypeface(this,
				"digital.ttf"));
		zoomText.setTypeface(TypefaceCache.loadTypeface(this,
				"digital.ttf"));

		autoFocusToggle.setOnClickListener(this);
		effectButton.setOnClickListener(this);
		compassToggle.setOnClickListener(this);
		flashIcon.setOnClickListener(this);
		photoButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		thumbnailView.setOnClickListener(this);

		appConfig = AppConfig.getInstance();

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		cameraHolder = new CameraHolder(this);

		switchButton = findViewById(IdRes.btn_switch_camera);
		switchButton.setOnClickListener(this);
		// With fewer than two cameras the switch button is hidden but keeps its layout space.
		if (cameraHolder.cameraCount < 2)
			switchButton.setVisibility(View.INVISIBLE);

		// Reduces the device orientation to 0, 90 or 270 degrees: the 135–225 range maps to 0, the
		// same as upright.
		orientationListener = new OrientationEventListener(this,
				SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int orientation) {
				if (orientation == ORIENTATION_UNKNOWN)
					return;

				if (orientation >= 315 || orientation < 45) {
					rotation = 0;
				} else if (orientation >= 45 && orientation < 135) {
					rotation = 90;
				} else if (orientation >= 135 && orientation < 225) {
					rotation = 0;
				} else if (orientation >= 225 && orientation < 315) {
					rotation = 270;
				}
			}
		};

		flashAvailable = getApplicationContext()
				.getPackageManager()
				.hasSystemFeature(
						PackageManager.FEATURE_CAMERA_FLASH);
		clockTimer = new Timer();

		final RollerView rollerView = findViewById(IdRes.roller_zoom);

		// ACTION_DOWN stores the x position. Each move uses the change since the previous event,
		// ignores moves under 1 px, and then adjusts zoom. The roller graphic advances only while
		// zoom is strictly between its limits, so it stops turning at 1 and 45. Returning true
		// keeps the move events coming.
		rollerView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						touchStartX = event.getX();
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						float deltaX = event.getX() - touchStartX;
						touchStartX = event.getX();
						if (Math.abs(deltaX) < 1)
							return false;

						adjustZoom(deltaX);
						if (zoomLevel > 1 && zoomLevel < 45.0) {
							rollerView.setStep(deltaX);
							rollerView.invalidate();
						}
					}
				} catch (Exception e){
					e.printStackTrace();
				}
				return true;
			}
		});

		exposureSeekBar = findViewById(IdRes.seek_exposure);
		// The listener actually attached to the bar; the activity's own seek bar methods are
		// empty. exposureFilter is null until the first onResume builds a chain, so early progress
		// changes are ignored.
		exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				if(exposureFilter!=null){
					exposure=(MAX_EXPOSURE-MIN_EXPOSURE)*progress/100+MIN_EXPOSURE;
					setExposure(exposure);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		// Missing keys fall back to the field defaults, except that auto focus and compass default
		// to true.
		zoomLevel= PrefsUtils.getFloat(this, "currentZoom", zoomLevel);
		zoomScale= PrefsUtils.getFloat(this, "currentScale", zoomScale);
		autoFocusEnabled= PrefsUtils.getBoolean(this, "autoFocusEnabled", true);
		compassEnabled= PrefsUtils.getBoolean(this, "compassEnabled", true);
		effectIndex= PrefsUtils.getInt(this, "currentEffect", effectIndex);
		exposure= PrefsUtils.getFloat(this, "currentExp", exposure);

		autoFocusToggle.setChecked(autoFocusEnabled);
		compassToggle.setChecked(compassEnabled);
		updateCompassView();
		updateEffectButtons();

	}

	/**
	 * Cancelling the timer ends its background thread; this is the only place the clock timer is
	 * stopped.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		clockTimer.cancel();
	}

	/**
	 * Turns the torch off while the camera is still open, ends any recording, stops sensors and
	 * the focus watch, and then releases the camera. The GPU view is paused and removed because
	 * onResume always adds a new one. The second stopRecording call returns at its guard once
	 * recording is false.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		turnOffFlash();
		if(recording){
			stopRecording();
		}
		sensorManager.unregisterListener(this);
		stopFocusWatch();
		stopRecording();
		cameraHolder.releaseCamera();

		if (previewView != null){
			previewView.onPause();
			previewContainer.removeView(previewView);
		}

		orientationListener.disable();
		saveSettings();
	}

	/**
	 * Empty; the bar uses the anonymous listener set in onCreate.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {
	}

	/**
	 * The request counts as granted only if every result is granted; an empty result array counts
	 * as granted because the loop never clears the flag. A grant retries the action after one
	 * second if a preview exists, and a denial shows the panel with the matching message.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		boolean permissionGrant = true;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				permissionGrant = false;
			}
		}
		switch (requestCode) {
			case PHOTO_REQUEST_CODE:
				if (permissionGrant) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							if (previewView != null)
								takePictureAfterFocus();
						}
					}, 1000);
				} else {
					statusText.setText(getString(StringIds.camera_permission_message));
					permissionPanel.setVisibility(View.VISIBLE);
				}
				break;
			case VIDEO_REQUEST_CODE:
				if (permissionGrant) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							if (previewView != null)
								toggleRecording();
						}
					}, 1000);
				} else {
					statusText.setText(getString(StringIds.permission_video));
					permissionPanel.setVisibility(View.VISIBLE);
				}
				break;
		}
	}

	/**
	 * applyEffect must follow setupPreview and startCamera, since it sets the new chain on the new
	 * view and pushes zoom and exposure to the open camera. Any exception is swallowed and skips
	 * every later step, including the focus watch and sensor registration.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		cameraHolder.loadSettings(this);
		focusRing.setVisibility(View.GONE);
		try{
			setupPreview();
			cameraHolder.startCamera();
			updateExposureBar();
			applyEffect();

			if (orientationListener.canDetectOrientation()) {
				orientationListener.enable();
			}
			scheduleFocusWatch();
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
			PhotoGallery.getInstance().loadThermal();
			updateThumbnail(false);
		}catch(Exception ex)
		{

		}

	}

	/**
	 * Asks for focus when auto focus is on and any axis changed by more than 0.5 since the
	 * previous event; x going from 0.2 to 0.9 gives a delta of 0.7 and qualifies. The last
	 * readings are updated on every event, so the comparison is always with the previous sample.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		if (!sensorInitialized) {
			lastSensorX = x;
			lastSensorY = y;
			lastSensorZ = z;
			sensorInitialized =true;
		}

		float deltaX = Math.abs(lastSensorX - x);
		float deltaY = Math.abs(lastSensorY - y);
		float deltaZ = Math.abs(lastSensorZ - z);

		if (autoFocusEnabled && (deltaX > 0.5 || deltaY > 0.5 || deltaZ > 0.5)) {
			showFocusIndicator();
		}

		lastSensorX = x;
		lastSensorY = y;
		lastSensorZ = z;
	}

    @Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}


	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Reads the DATA column of the first row that the resolver returns for the Uri. The cursor is
	 * closed in finally, including when reading it throws.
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
	 * Adds a new GPUImageView at child index 0 so it sits beneath the overlay views, and hands it
	 * to CameraHolder as the frame target. Tap-to-focus works only when the auto focus toggle is
	 * off. The listener returns false, so the touch is not consumed.
	 */
	void setupPreview() {
		previewView = new GPUImageView(this);
		previewContainer.addView(previewView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
		.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		cameraHolder.setGpuImageHost(previewView);
		previewView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
				if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN && !autoFocusEnabled) {

					float x=paramMotionEvent.getRawX();
					float y=paramMotionEvent.getRawY();
					float startX=paramMotionEvent.getX();
					float startY=paramMotionEvent.getY();
					float touchMajor=paramMotionEvent.getTouchMajor();
					float touchMinor=paramMotionEvent.getTouchMinor();

					// A box the size of the touch ellipse's axes, centred on the touch in view
					// coordinates. A touch at (300,400) with major 40 and minor 20 gives
					// (280,390,320,410).
					Rect touchRect=new Rect(
							(int)(startX-touchMajor/2),
							(int)(startY-touchMinor/2),
							(int)(startX+touchMajor/2),
							(int)(startY+touchMinor/2));

					Point point = new Point((int)x, (int)y);
					focusAt(touchRect, point);
				}
				return false;
			}
		});
	}

	/**
	 * Pixel size of the default display, later used as the recorded video size.
	 */
	public void readScreenSize(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth=dm.widthPixels;
		screenHeight=dm.heightPixels;

	}
}
