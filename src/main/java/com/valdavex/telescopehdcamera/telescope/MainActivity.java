/*
 * Runs a full-screen camera screen that shows the live preview through a GPU filter chain, takes
 * photos and records video from that rendered output, and registers the results with the media
 * store and an in-app gallery. Zoom is split between the camera's own zoom ratios and a GPU scale
 * transform: currentZoom is the requested level and currentScale is the part left for the
 * transform. Refocusing works through shared state. Accelerometer events and tap-to-focus set
 * focusPending and lastMotionTime, and a 500 ms polling timer fires autofocus once the device has
 * been still for over a second. onResume builds the preview, starts the camera and then the
 * filters in that order, and onPause tears them down and saves settings.
 */
package com.valdavex.telescopehdcamera.telescope;

import android.animation.Animator;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.valdavex.telescopehdcamera.PhotoViewActivitynew;
import com.valdavex.telescopehdcamera.adhelper.Pasa_N_Ac;
import com.valdavex.telescopehdcamera.telescope.whiteballance.CameraGridView;
import com.valdavex.telescopehdcamera.telescope.widgets.StartPointSeekBar;

import app.camera.CameraHolder;
import app.camera.PhotoGallery;
import app.camera.PrefsUtils;
import app.res.DrawableIds;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds;
import app.whitebalance.WhiteBalanceList;
import app.whitebalance.WhiteBalanceMenu;
import app.whitebalance.WhiteBalanceOption;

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
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;

public class 
MainActivity 
	extends AppCompatActivity
	implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, SensorEventListener {

	/**
	 * Tracks whether torch mode was set by this screen; turnFlashOn and turnFlashOff act only when
	 * it differs from the requested state, so it must match the camera or a toggle is skipped.
	 */
	private boolean             	flashOn;
	/**
	 * When true, refocus is driven by accelerometer motion and preview taps are ignored; when
	 * false, only taps on the preview request focus. Persisted under "autoFocusEnabled".
	 */
	private boolean             	autoFocusEnabled;        
	private boolean					recording;
	private boolean 				hasFlash;
	/**
	 * Target of the current recording, created by createMediaFile(2) in startRecording and read by
	 * stopRecording to register the finished file.
	 */
	private File videoFile = null;
	private TextView 				elapsedText;
	private StartPointSeekBar  		zoomSeekBar, exposureSeekBar;	
	private View            		permissionPanel, autoFocusPanel, recordingIndicator, blinkView,photoModeButton, videoModeButton, gridToggle, thumbnailFlash;
	private TextView 				permissionText, exposureText, zoomText, autoFocusToggle,flashText;	
	/**
	 * Exposure as a 0..100 percentage of the camera's compensation range, moved by the exposure
	 * bar and mapped to device units in applyExposure.
	 */
	private float 					exposurePercent;
	private float					zoomAccumulator;
	/**
	 * currentZoom is the requested zoom level in 1..35, and currentScale is the GPU scale applied
	 * on top of the camera's own zoom; both are persisted.
	 */
	private float					currentZoom = 1, currentScale = 1f;
	/**
	 * Last stage of the filter group, so recordings capture frames after the transform scale.
	 */
	private GPUImageMovieWriter 			videoRecorder;
	/**
	 * Display size in pixels, read once in onCreate and used as the recorded video's dimensions.
	 */
	private int 					screenWidth, screenHeight;

	/**
	 * Seconds since the recording clock started, incremented on the timer thread and formatted on
	 * the UI thread.
	 */
	private long					elapsedSeconds = 0;
	/**
	 * Set by requestFocusRefresh and cleared only once triggerAutoFocus actually starts an
	 * autofocus; the polling task keeps retrying while it stays set.
	 */
	private boolean 				focusPending;

	private ImageView whiteBalanceButton,photoModeIcon, videoModeIcon,thumbnailView;
	private RelativeLayout whiteBalanceContainer;
	private TimerTask elapsedTask;
	private CameraGridView 			gridView;
	private GPUImageView 	previewView;
	private RelativeLayout 			previewContainer;


	private ImageView focusIndicator;
	private CameraHolder cameraController;
	/**
	 * Main-thread handler that hides the focus indicator after a delay; its callbacks are removed
	 * before each new focus so an older hide doesn't cut the new one short.
	 */
	private Handler focusHandler = new Handler();

	/**
	 * Time in ms of the most recent motion or focus request; polling waits until more than 1000 ms
	 * have passed since it.
	 */
	private long 					lastMotionTime;
	private long 					lastFocusTime;

	private SensorManager 			sensorManager;
	private OrientationEventListener orientationListener;
	private Sensor 					accelerometer;

	/**
	 * elapsedTimer lives from onCreate to onDestroy and drives the recording clock; autoFocusTimer
	 * exists only between onResume and onPause.
	 */
	private Timer	elapsedTimer, autoFocusTimer;
	/**
	 * False until the first accelerometer event, which seeds the last readings so the first delta
	 * is zero instead of the full gravity vector.
	 */
	private boolean 		sensorInitialized;
	private float 					lastAccelX = 0f, lastAccelY = 0f, lastAccelZ = 0f;
	private int 					orientationDegrees = 0;
	private ImageView 				cameraSwitchButton;

	/**
	 * Persisted under "show_grid", defaulting to true.
	 */
	private boolean 				gridVisible = true;

	/**
	 * Scale stage of the preview filter group; applyZoom writes its matrix.
	 */
	private GPUImageTransformFilter 		transformFilter;
	private Runnable hideFocusRunnable = new Runnable() {
		@Override
		public void run() {
			focusIndicator.setVisibility(View.GONE);
		}
	};

	/**
	 * Saves the currently rendered preview frame at the view's size into the gallery folder, named
	 * by the current millisecond time, so any GPU zoom is part of the photo. The save is
	 * asynchronous. Its callback resolves the file path, adds it to the gallery, refreshes the
	 * thumbnail with a flash and writes a media store record.
	 */
	private void takePicture() {
		previewView.saveToPictures(PhotoGallery.thermalFolder,System.currentTimeMillis() + ".jpg", previewView.getWidth(), previewView.getHeight(), new GPUImageView.OnPictureSavedListener() {
			@Override
			public void onPictureSaved(Uri uri) {
				String path = getRealPathFromUri(MainActivity.this, uri);
				PhotoGallery.getInstance().addThermalPath(path);
				updateThumbnail(true);
					try {
						ContentValues dataVideo = new ContentValues();
						dataVideo.put(MediaStore.Video.Media.TITLE, PhotoGallery.thermalFolder);
						dataVideo.put(MediaStore.Video.Media.DESCRIPTION, PhotoGallery.thermalFolder);
						dataVideo.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
						// Bucket id is the hash of the lower-cased URI string; the display name is
						// the lower-cased last path segment.
						dataVideo.put(MediaStore.Video.Media.BUCKET_ID, uri.toString().toLowerCase(Locale.US).hashCode());
						dataVideo.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, new File(uri.getPath()).getName().toLowerCase(Locale.US));


						dataVideo.put("_data", new File(uri.getPath()).getAbsolutePath());
						ContentResolver contentResolver = getContentResolver();
						contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, dataVideo);
						insertMediaRecord(new File(uri.getPath()), dataVideo);
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		});
	}

	private void updateFlashButton() {
		flashText.setSelected(flashOn);
	}

	private void toggleRecording() {
		if (recording) {
			stopRecording();
		} else {
			startRecording();
		}
	}

	/**
	 * Tap-to-focus converts a view-space rectangle into the camera's focus-area coordinates,
	 * switches to auto focus mode with that single area, and moves the indicator to the touch
	 * point. The focus itself is not started here: requestFocusRefresh at the end lets the polling
	 * task call autoFocus about a second later. Devices reporting zero focus areas get no area and
	 * no indicator, but still get the refresh.
	 */
	private void focusAt(final Rect rect, Point pt) {
		if (getCamera() == null) return;
	
		try {
			
			// Cancels a pending hide so the indicator for this tap stays visible.
			focusHandler.removeCallbacks(hideFocusRunnable); 
			
		    focusIndicator.setImageResource(DrawableIds.default_focus);
			Camera.Parameters params = getCamera().getParameters();

			if (params.getMaxNumFocusAreas() != 0) {
				// map view coordinates to the camera's -1000..1000 focus area space
				Rect focusRect = new Rect();
				// Each edge uses integer math, x * 2000 / width - 1000. With a 1080-wide view, x =
				// 540 gives 0 (center) and x = 1080 gives 1000 (right edge).
				focusRect.set(rect.left * 2000 / previewView.getWidth() - 1000,
						rect.top * 2000 / previewView.getHeight() - 1000,
						rect.right * 2000 / previewView.getWidth() - 1000,
						rect.bottom * 2000 / previewView.getHeight() - 1000);
				ArrayList<Camera.Area> areaList = new ArrayList<Camera.Area>();
				// Weight 1000 is the top of the camera API's 1..1000 area weight range; with a
				// single area it has nothing to compete with.
				Camera.Area area = new Camera.Area(focusRect, 1000);
				areaList.add(area);
				
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				params.setFocusAreas(areaList);
				
				getCamera().setParameters(params);
			    
				RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

				
				// Centers the indicator on the raw screen touch point by offsetting it by half its
				// current size.
				layout.setMargins(pt.x - focusIndicator.getWidth()/2, 
						pt.y - focusIndicator.getHeight()/2, 0, 0);


				focusIndicator.setVisibility(View.VISIBLE);
				focusIndicator.setLayoutParams(layout);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure, shows the blur image and hides it after one second.
			focusIndicator.setImageResource(DrawableIds.default_blur_image);
			focusHandler.postDelayed(hideFocusRunnable, 1000);
		}
		requestFocusRefresh();

	}



	/**
	 * Sets FLASH_MODE_OFF and then updates the flag and label; if the camera throws, the old state
	 * and label are kept.
	 */
	private void turnFlashOff() {
		if (flashOn) {
			try {
				Camera.Parameters params = getCamera().getParameters();
				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				getCamera().setParameters(params);
				flashOn = false;
				updateFlashButton();
				flashText.setText("OFF");
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	private void turnFlashOn() {
		if (!flashOn) {
			try {
				Camera.Parameters params = getCamera().getParameters();
				 
				// Torch keeps the LED lit continuously rather than firing only at capture, so it
				// stays on through preview and video.
				params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				getCamera().setParameters(params);
				 
				flashOn = true;
				updateFlashButton();
				flashText.setText("ON");
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the white balance button only when the camera controller reports support; called after
	 * the camera starts or switches.
	 */
	private  void updateOverlayIcon()
	{
		if(cameraController.supportsWhiteBalance())
		{
			whiteBalanceButton.setVisibility(View.VISIBLE);
		}
		else
		{
			whiteBalanceButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Converts the camera's current exposure compensation to a percentage of its range and stores
	 * it in exposurePercent, so later slider steps start from the device value. Example: range
	 * -12..12 with current 0 gives (0 + 12) / 24 * 100 = 50%.
	 */
	private void updateExposureText()
	{
		if(cameraController.supportsExposure())
		{
			Camera.Parameters params = getCamera().getParameters();

			float currentExposure = cameraController.getExposure();
			float minExposure = params.getMinExposureCompensation();
			float maxExposure = params.getMaxExposureCompensation();

			int value = (int) ((currentExposure - minExposure) / Math.abs(maxExposure - minExposure) * 100);
			exposureText.setText(String.format(Locale.US, "%d%%", value));
			exposurePercent = value;
		}
	}
	
	private void updateGridVisibility() {
		gridView.setShowOnlyTarget(gridVisible);
		gridToggle.setSelected(gridVisible);
	}

	/**
	 * Splits currentZoom between the camera and the GPU. findZoomIndex picks the zoom ratio index
	 * that brackets currentZoom. Below the last index the camera does the zoom and the transform
	 * scale is 1; at the last index the camera sits at its maximum and the transform covers the
	 * rest. Example: ratios ending at 400 (4.0x) with currentZoom 10 give a scale of 10 / 4 = 2.5.
	 * If zoom is unsupported or the camera throws, currentScale keeps its previous value, which
	 * adjustZoom presets to currentZoom.
	 */
	private void applyZoom() {
		try {
			Camera.Parameters cp = getCamera().getParameters();
			if (cp.isZoomSupported()) {

				List zoomRatios = cp.getZoomRatios();
				// A missing or empty ratio list is treated as a single 1.0x entry, making index 0
				// the last one and putting all zoom on the GPU.
				if (zoomRatios == null || zoomRatios.size() == 0) {
					zoomRatios = new ArrayList();
					zoomRatios.add(100);
				}

				int zoomDevice = findZoomIndex(zoomRatios);

				int d = cp.getZoom();
				// Parameters are written only when the index changes, avoiding a camera round trip
				// on every small slider step.
				if (d != zoomDevice) {
					cp.setZoom(zoomDevice);
					getCamera().setParameters(cp);
				}

				if (zoomDevice < zoomRatios.size() - 1)
					currentScale = 1;
				else {
					float deviceValue = (Integer) zoomRatios.get(zoomDevice);
					deviceValue /= 100f;
					currentScale = currentZoom / deviceValue;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		// Builds a uniform scale from a fresh identity matrix; it is applied even when the camera
		// part failed.
		float[] mMatrix = new float[16];
		Matrix.setIdentityM(mMatrix, 0);
		Matrix.scaleM(mMatrix, 0, currentScale, currentScale, currentScale);

		transformFilter.setTransform3D(mMatrix);

		zoomText.setText(String.format(Locale.US, "%.1fx", currentZoom));
	}

	/**
	 * Inserts the record into the image media store. If the insert throws, it falls back to asking
	 * the media scanner to index the file path, with an empty completion callback.
	 */
	private void insertMediaRecord(File videoFile, ContentValues data) {
		try {
			ContentResolver contentResolver = getContentResolver();
			contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, data);
		}catch (Exception e){
			try {
				MediaScannerConnection.scanFile(this, new String[]{videoFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {

					public void onScanCompleted(String path, Uri uri) {

					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Starts a one-shot autofocus only when the camera is in auto or macro focus mode. In other
	 * modes focusPending stays set, so the polling task retries every 500 ms. The callback shows
	 * an OK or blur icon and hides the indicator one second later.
	 */
	private void triggerAutoFocus() {
		if (getCamera() == null) return;
	
		try {
			Camera.Parameters cp = getCamera().getParameters();
			String focus = cp.getFocusMode();
			if (focus.equals(Camera.Parameters.FOCUS_MODE_AUTO) ||
					focus.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
				getCamera().autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						if (success) {
							focusIndicator.setImageResource(DrawableIds.default_focus_ok);
						} else {
							focusIndicator.setImageResource(DrawableIds.default_blur_image);
						}

						focusHandler.postDelayed(hideFocusRunnable, 1000);
					}
				});

				focusPending = false;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses when to snap. During recording, or in continuous-picture focus, the frame is saved
	 * at once. Otherwise an autofocus runs first and the photo is saved in its callback whether
	 * focus succeeded or not. If reading the parameters fails, the photo is still taken.
	 */
	private void capturePhoto() {
		if (getCamera() == null) return;
	
		lastFocusTime = System.currentTimeMillis();
		if(recording){
			takePicture();
		}else {
			try {
				Camera.Parameters params = getCamera().getParameters();
				String focus = params.getFocusMode();
				if (focus.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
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

	}


	/**
	 * Loads the newest gallery item (index 0) into the thumbnail with Glide when one exists. With
	 * flash true, thumbnailFlash fades to full opacity over 200 ms and snaps back to transparent
	 * when the animation ends.
	 */
	private void updateThumbnail(boolean flash) {
		PhotoGallery gallery = PhotoGallery.getInstance();

		String path = gallery.latestThermalUri(0);

		if (path!=null) {
			Glide.with(getApplicationContext()).
					load(path).into(thumbnailView);
		}

		if (flash) {
			thumbnailFlash.animate()
				.alpha(1.0f)
				.setDuration(200)
				.setInterpolator(new AccelerateInterpolator())
				.setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {
					}

					@Override
					public void onAnimationEnd(Animator animator) {
						thumbnailFlash.setAlpha(0.0f);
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


	private Camera getCamera() {
		return cameraController.getCamera();
	}

	/**
	 * Returns the first index i whose pair ratio[i]/100 .. ratio[i+1]/100 contains currentZoom,
	 * and otherwise the last index. Example: ratios 100, 150, 200 with zoom 1.7 give 1; zoom 3.0
	 * falls outside every pair and gives 2. The camera is therefore set to the lower bracket, not
	 * to the exact level.
	 */
	private int findZoomIndex(List zoomRatios) {
		for (int i=0; i<zoomRatios.size()-1; ++i) {
			double g1 = ((Integer)zoomRatios.get(i+1)).intValue() / 100.0;
			double g0 = ((Integer)zoomRatios.get(i)).intValue() / 100.0;
			if (g0 <= currentZoom && currentZoom <= g1) {
				return i;
			}
		}

		return zoomRatios.size() - 1;
	}

	/**
	 * Builds a timestamped path in the gallery folder under public Pictures: type 1 gives
	 * IMG_yyyyMMdd_HHmmss.jpg, type 2 gives VID_yyyyMMdd_HHmmss.mp4, and any other type gives
	 * null. It also returns null if the folder is missing and cannot be created. The file itself
	 * is not created here.
	 */
	private File createMediaFile(int type) {
		// make sure the directory exists
		File  mediaDirectory = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), PhotoGallery.thermalFolder);

		if (!mediaDirectory.exists()) {
			// create the path
			if (!mediaDirectory.mkdirs()) {
				Log.d("MyCameraApp", "failed to create directory");
				return null;
			}
		}

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());

		if (type == 1) {
			return new File(mediaDirectory.getPath() + File.separator +
					"IMG_"+ timeStamp + ".jpg");
		} else if (type == 2) {
			return new File(mediaDirectory.getPath() + File.separator +
					"VID_"+ timeStamp + ".mp4");
		} else {
			return null;
		}
	}

	/**
	 * Marks that a refocus is wanted and restarts the one-second stillness window the polling task
	 * waits for.
	 */
	private void requestFocusRefresh() {
		focusPending = true;
		lastMotionTime = new Date().getTime();
	}

	/**
	 * Persists the zoom, grid and autofocus fields under the same keys onCreate reads, then lets
	 * the camera controller save its own state. Called from onPause.
	 */
	private void saveSettings() {
		PrefsUtils.putFloat(this, "currentZoom", currentZoom);
		PrefsUtils.putFloat(this, "currentScale", currentScale);
		PrefsUtils.putBoolean(this, "autoFocusEnabled", autoFocusEnabled);
		PrefsUtils.putBoolean(this, "show_grid", gridVisible);

		// save camera state
		cameraController.saveSettings(this);
	}

	/**
	 * Maps exposurePercent onto the camera's integer compensation range and applies it when it
	 * differs from the current value. Example: range -12..12 at 50% gives 23 * 0.5 - 12 = -0.5,
	 * truncated to 0, and since 0 > -1 it becomes 1. The controller is told the new value before
	 * the parameters are written.
	 */
	private void applyExposure() {
		exposureText.setText(String.format(Locale.US, "%d%%", (int) exposurePercent));
		
		try {
			Camera.Parameters cp = getCamera().getParameters();
			int min = cp.getMinExposureCompensation();
			int max = cp.getMaxExposureCompensation();
			int exposure = cp.getExposureCompensation();
			int newExposure = (int) (Math.abs(max - min - 1) * (exposurePercent / 100.0f) + min);
			if(newExposure > -1) newExposure++;
			
			if (exposure != newExposure && newExposure != 0) {
				cp.setExposureCompensation(newExposure);
				
				cameraController.setExposure(newExposure);
				try {
					getCamera().setParameters(cp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the preview chain as transform then movie writer, so recorded frames include the zoom
	 * scale, and installs it on the preview view. applyZoom then runs so the transform gets a
	 * matrix at once; it must follow the camera start because it reads camera parameters.
	 */
	private void setupFilters() {
		List filterList = new LinkedList();

		transformFilter = new GPUImageTransformFilter();
		filterList.add(transformFilter);

		videoRecorder = new GPUImageMovieWriter();
		filterList.add(videoRecorder);

		GPUImageFilterGroup chain = new GPUImageFilterGroup(filterList);
		previewView.setFilter(chain);

		applyZoom();
	}



	 
	 /**
	  * Toggles a dropdown of the camera's supported white balance modes inside
	  * whiteBalanceContainer. A non-empty container means the menu is open, so the next call
	  * closes it and clears the button highlight.
	  */
	 private void toggleWhiteBalanceMenu() {
		 if (whiteBalanceContainer.getChildCount() > 0) {
			 whiteBalanceContainer.removeAllViews();
			 // unhighlight button
			 whiteBalanceButton.setBackgroundColor(Color.TRANSPARENT);
		 } else {
			 if (getCamera() != null) {
				 whiteBalanceButton.setBackgroundColor(0xFF24292D);
				 try {
					 final Camera.Parameters params = getCamera().getParameters();
					 List<String> wb = params.getSupportedWhiteBalance();
					 String current = params.getWhiteBalance();
					 if (wb != null && wb.size() > 0) {
						 List<WhiteBalanceOption> list = new ArrayList<>();
						 for (String w : wb) {
							 // A mode such as "cloudy-daylight" is looked up as a string resource
							 // named with underscores; an id of 0 means no such resource exists,
							 // and the raw mode name is shown.
							 String value = w.replace('-', '_');
							 int id = getResources().getIdentifier(value, "string", getPackageName());
							 if (id==0) {
								 list.add(new WhiteBalanceOption(w,w));
							 }
							 else {
								 list.add(new WhiteBalanceOption(w,getResources().getString(id)));
							 }
						 }
						 // Is -1 when the current mode is not in the supported list.
						 int selected = wb.indexOf(current);
						 WhiteBalanceList whiteBalanceList = new WhiteBalanceList(list, selected);
						 WhiteBalanceMenu menu = new WhiteBalanceMenu();
						 menu.show(whiteBalanceContainer, whiteBalanceList);
						 menu.setListener(new WhiteBalanceMenu.Listener() {
							 @Override
							 public void onSelected(WhiteBalanceOption option) {
								 whiteBalanceButton.setBackgroundColor(Color.TRANSPARENT);
								 try {
									 params.setWhiteBalance(option.getValue());
									 cameraController.setWhiteBalance(option.getValue());
									 getCamera().setParameters(params);
								 } catch (Exception e) {
									 e.printStackTrace();
								 }
							 }
						 });
					 }
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
			 }
		 }
	 }
	  

	/**
	 * Creates the mp4 target, starts the GPU movie writer at screen size, and disables the
	 * thumbnail and camera switch while recording. Does nothing if already recording or if no
	 * camera is open.
	 */
	private void startRecording() {
		if (recording || getCamera() == null) return;
		videoFile = createMediaFile(2);
		// If the video file could not be created, then the current the video cannot be recorded.
		if (videoFile == null) {
			Toast.makeText(this, "Unable to start recording. Could not create a file.",
					Toast.LENGTH_LONG).show();
			return;
		}

		recording = true;
		videoRecorder.startRecording(videoFile.getAbsolutePath(), screenWidth,
				screenHeight);
		 
		thumbnailView.setEnabled(false);

		cameraSwitchButton.setEnabled(false);

		startElapsedTimer();
		videoModeIcon.setSelected(true);

	}
   

	/**
	 * Creates at most one polling timer. Every 500 ms it hops to the UI thread and checks the
	 * pending flag against lastMotionTime, so each new motion pushes the refocus back.
	 */
	private void startFocusPolling() {
		if (autoFocusTimer == null) {
			autoFocusTimer = new Timer();
			autoFocusTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							 
		
							// refocus once more than a second has passed since the last motion
							long now = new Date().getTime();
							if (focusPending && (now - lastMotionTime) > 1000) {
								triggerAutoFocus();
							}
						}
					});
				}
			}, 0, 500);
		}
	}


	/**
	 * Stops the writer and adds the file to the gallery. It then refreshes the thumbnail now with
	 * a flash and again without one a second later, resets the clock, re-enables the controls and
	 * registers the video in the media store. Returns immediately when not recording, so repeated
	 * calls have no effect.
	 */
	private void stopRecording() {
		if (!recording) return;

		recording = false;

		videoRecorder.stopRecording();
		PhotoGallery.getInstance().addThermalFile(videoFile);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				updateThumbnail(false);
			}
		}, 1000);

		updateThumbnail(true);
		 
		resetElapsedTimer();
		thumbnailView.setEnabled(true);
		cameraSwitchButton.setEnabled(true);
		
		recordingIndicator.setVisibility(View.INVISIBLE);
		ContentValues dataVideo = new ContentValues();
		dataVideo.put(MediaStore.Video.Media.DESCRIPTION, getString(StringIds.app_name));
		dataVideo.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
		// Bucket id is the hash of the lower-cased file path.
		dataVideo.put(MediaStore.Video.Media.BUCKET_ID, videoFile.toString().toLowerCase(Locale.US).hashCode());
		dataVideo.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, videoFile.getName().toLowerCase(Locale.US));
		dataVideo.put("_data", videoFile.getAbsolutePath());

		insertMediaRecord(videoFile, dataVideo);

		videoModeIcon.setSelected(false);
	}

	/**
	 * Setting the timer to null lets startFocusPolling create a new one on the next resume.
	 */
	private void stopFocusPolling() {
		if (autoFocusTimer != null) {
			autoFocusTimer.cancel();
			autoFocusTimer = null;
		}
	}

	/**
	 * Clears the clock display and indicator and cancels the tick task; it acts only while a task
	 * exists. elapsedTimer itself keeps running for the next recording.
	 */
	void resetElapsedTimer() {
		if(elapsedTask != null) {
			elapsedSeconds = 0;

			elapsedText.setText("00:00:00");
			 
			 
			recordingIndicator.setVisibility(View.INVISIBLE);
			elapsedTask.cancel();
			elapsedTask = null;
		}
	}

	/**
	 * Slider steps arrive in hundredths of a zoom level, so a step of 50 adds 0.5x. The result is
	 * clamped to 1..35, and currentScale is preset to currentZoom so the GPU covers everything
	 * when the camera cannot zoom; applyZoom then corrects the split.
	 */
	public void adjustZoom(float amount) {
		currentZoom += amount / 100;

		 //trim to 1x or 35x
		if (currentZoom > 35) {
			currentZoom = 35;
		}
		else if (currentZoom < 1) {
			currentZoom = 1;
		}

		currentScale = currentZoom;

		applyZoom();
	}



	/**
	 * Hides the permission panel and opens this app's system settings page, where denied
	 * permissions can be granted.
	 */
	public void btnTurnOn_Click(View v){
		permissionPanel.setVisibility(View.GONE);
		Intent i = new Intent();
		i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		i.setData(Uri.fromParts("package", getPackageName(), null));
		startActivity(i);
	}




	/**
	 * Looks up the file system path of a media store URI through its DATA column, reading the
	 * first row; the cursor is closed in the finally block.
	 */
	public String getRealPathFromUri(Context context, Uri contentUri) {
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


	/**
	 * Creates a fresh GPU preview view at the back of the container (index 0), so the overlay
	 * controls stay on top, and hands it to the camera controller before the camera starts. A
	 * touch starts tap-to-focus only while sensor autofocus is off. The focus rectangle is the
	 * touch ellipse's bounding box in view coordinates, while the indicator uses raw screen
	 * coordinates. Returning false leaves the touch to other handlers.
	 */
	void setupPreview() {
		previewView = new GPUImageView(this);
		previewContainer.addView(previewView, 0, new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		cameraController.setGpuImageHost(previewView);
		previewView.setOnTouchListener(new View.OnTouchListener() {
			@Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && !autoFocusEnabled) 
                {
                    float x = motionEvent.getRawX();
                    float y = motionEvent.getRawY();

                    float touchX = motionEvent.getX();
                    float touchY = motionEvent.getY();

                    float touchMajor = motionEvent.getTouchMajor();
                    float touchMinor = motionEvent.getTouchMinor();

                    Rect touchRect = new Rect(
                            (int)(touchX - touchMajor / 2),
                            (int)(touchY - touchMinor / 2),
                            (int)(touchX + touchMajor / 2),
                            (int)(touchY + touchMinor / 2));

					focusAt(touchRect, new Point(((int) x), ((int) y)));
                }

                return false;
            }
        });
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int acc) {
	}

	@Override
	public void onBackPressed() {
		// Back first closes the permission panel if it is shown; otherwise it finishes the
		// activity.
		if (permissionPanel.getVisibility() == View.VISIBLE) {
			permissionPanel.setVisibility(View.GONE);
		} else {
			this.finish();
		}
	}

	@Override
	public void onClick(View view) {
		// Single click dispatcher. bt4 takes a photo, bt2 starts or stops recording, bt3 switches
		// camera, and bt5 and bt6 select photo or video focus modes.
		int id = view.getId();
		if (id == IdRes.bt4) {
			capturePhoto();

			final Handler handler = new Handler();
		}
		else if (id == IdRes.gridswich) {
			gridVisible = !gridVisible;
			updateGridVisibility();
		}
		else if (id == IdRes.bt2) {
			toggleRecording();
		}
		else if (id == IdRes.bt3)
		{
			if (getCamera() != null)
			{
				// Flash is turned off before switching, so flashOn isn't left true for a camera
				// that never got torch mode.
				if(flashOn)
				{
					turnFlashOff();
				}
				cameraController.switchCamera();
				// Zoom, white balance visibility and exposure text are refreshed for the new
				// camera's capabilities.
				applyZoom();
				updateOverlayIcon();
				updateExposureText();
			}
		}
		else if (id == IdRes.btAutoFocus) {
			autoFocusEnabled = !autoFocusEnabled;
			autoFocusToggle.setSelected(autoFocusEnabled);
			autoFocusToggle.setText(autoFocusEnabled ? "ON" : "OFF");
			if (autoFocusEnabled) {
				// The panel appears one second later, and only if autofocus is still on then, so
				// quick toggling doesn't leave it visible.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(autoFocusEnabled) {
							autoFocusPanel.setVisibility(View.VISIBLE);
						}
					}
				}, 1000);
			} else {
				autoFocusPanel.setVisibility(View.GONE);
			}
		}
		else if (id == IdRes.thumbnailView) {
			// Opens the viewer at the newest item (position 0) only when the gallery has at least
			// one entry.
			PhotoGallery gallery = PhotoGallery.getInstance();
			if (gallery.sizeOf(0) > 0) {
				Intent i = new Intent(MainActivity.this, PhotoViewActivitynew.class);
				i.putExtra("pos", 0);
				i.putExtra("activity", "photoview");
				i.putExtra("isNight", 0);
				startActivity(i);
			}
		}
		else if (id == IdRes.bt5) {
			 		photoModeButton.setSelected(true);
			 		videoModeButton.setSelected(false);

			 
			 		cameraController.setContinuousPictureFocus();
			 
			 		photoModeIcon.setVisibility(View.VISIBLE);
			 		videoModeIcon.setVisibility(View.INVISIBLE);
		}
		else if (id == IdRes.bt1) {
			// hasFlash comes from the device feature check in onCreate.
			if(!hasFlash){
				Toast.makeText(Pasa_N_Ac.getAppContext(),"Sorry, your device doesn't support flash light!"
	, Toast.LENGTH_SHORT).show();
			}
			else if(flashOn) {
				turnFlashOff();
			} else {
				turnFlashOn();
			}
		}
		else if (id == IdRes.ivWhiteBalance) {
			toggleWhiteBalanceMenu();
		}
		else if (id == IdRes.bt6) {
					videoModeButton.setSelected(true);
					photoModeButton.setSelected(false);
	 
					cameraController.setContinuousVideoFocus();
	 
					photoModeIcon.setVisibility(View.INVISIBLE);
					videoModeIcon.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Wires up views and listeners, creates the camera controller and restores saved settings; the
	 * camera and preview themselves start in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);		
	
		setContentView(LayoutIds.activity_telescope_main);
		
		readScreenSize();
	
		gridView = findViewById(IdRes.grid_view);
		zoomSeekBar =  findViewById(IdRes.start_point_seek_bar);
		exposureSeekBar = findViewById(IdRes.start_point_seek_bar_exposure);
		permissionPanel = findViewById(IdRes.permission_panel);
		photoModeButton = findViewById(IdRes.bt5);
		videoModeButton = findViewById(IdRes.bt6);
		autoFocusPanel = findViewById(IdRes.ap);
		autoFocusToggle = findViewById(IdRes.btAutoFocus);
		recordingIndicator = findViewById(IdRes.recordingIndicator);
		blinkView = findViewById(IdRes.blinkView);
		exposureText = findViewById(IdRes.end_point_text_view_exposure);
		permissionText = findViewById(IdRes.textView4);
		zoomText = findViewById(IdRes.end_point_text_view);
		whiteBalanceButton =findViewById(IdRes.ivWhiteBalance);
		elapsedText = findViewById(IdRes.timerTextView);
		whiteBalanceContainer = findViewById(IdRes.whiteBalanceContainer);
		thumbnailFlash =findViewById(IdRes.thumbnailFlash);
		previewContainer = findViewById(IdRes.preview_container);
		focusIndicator = findViewById(IdRes.focus_indicator);
		flashText =  findViewById(IdRes.bt1);
		gridToggle = findViewById(IdRes.gridswich);
		photoModeIcon = findViewById(IdRes.bt4);
		videoModeIcon = findViewById(IdRes.bt2);
		thumbnailView = findViewById(IdRes.thumbnailView);

		// One-shot listener that runs after the first layout. It aligns the white balance
		// container's left edge and width with the button so the menu lines up under it, then
		// removes itself.
		whiteBalanceButton.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				whiteBalanceButton.removeOnLayoutChangeListener(this);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) whiteBalanceContainer.getLayoutParams();
				layoutParams.leftMargin = left;
				layoutParams.width = right - left;
				whiteBalanceContainer.requestLayout();
			}
		});
		whiteBalanceButton.setOnClickListener(this);
		gridToggle.setOnClickListener(this);
		flashText.setOnClickListener(this);photoModeIcon.setOnClickListener(this);videoModeIcon.setOnClickListener(this);thumbnailView.setOnClickListener(this);


		photoModeButton.setOnClickListener(this);
		videoModeButton.setOnClickListener(this);
		autoFocusToggle.setOnClickListener(this);

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		// get the accelerometer
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); 

		cameraController = new CameraHolder(this);
		
		cameraSwitchButton = findViewById(IdRes.bt3);
		cameraSwitchButton.setOnClickListener(this);
		// Hides the switch button when fewer than two cameras exist.
		if(cameraController.cameraCount < 2) {
			cameraSwitchButton.setVisibility(View.INVISIBLE);
		}

		orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

			// Buckets the device angle into 0, 90 or 270; both the upright band (315..45) and the
			// upside-down band (135..225) map to 0.
			public void onOrientationChanged(int orientation) {
				if (orientation == ORIENTATION_UNKNOWN) return;

				if (orientation >= 315 || orientation < 45) {
					orientationDegrees = 0;
				} else if (orientation >= 45 && orientation < 135) {
					orientationDegrees = 90;
				} else if (orientation >= 135 && orientation < 225) {
					orientationDegrees = 0;
				} else if (orientation >= 225 && orientation < 315) {
					orientationDegrees = 270;
				}
			}
		};		
		hasFlash = getApplicationContext().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		
		photoModeButton.setSelected(true);
		
		elapsedTimer = new Timer();

		zoomSeekBar.setOnSeekBarChangeListener(new StartPointSeekBar.OnStartPointChangeListener() {
			@Override
			public void onPointChanged(StartPointSeekBar bar, double value) {

			}

			@Override
			public void onStep(double step) {
				if (zoomAccumulator >= 1 && zoomAccumulator <= 35)
				{
					zoomAccumulator += step;
				}

				// The raw step goes to adjustZoom, which turns it into a fraction of a zoom level.
				adjustZoom((float)step);
			}
		});
		exposureSeekBar.setOnSeekBarChangeListener(new StartPointSeekBar.OnStartPointChangeListener() {
			@Override
			public void onPointChanged(StartPointSeekBar bar, double value) {

			}

			@Override
			public void onStep(double step) {
				// Each step moves exposure by a tenth of its size, and the value is clamped to
				// 0..100 before being applied.
				if(step > 0 && exposurePercent < 100){
					exposurePercent += step/10;
				}
				if(step < 0 && exposurePercent > 0){
					exposurePercent -= -step/10;
				}
				if(exposurePercent > 100){
					exposurePercent = 100;
				}
				if(exposurePercent < 0){
					exposurePercent = 0;
				}

				applyExposure();
			}
		});

		// Restores the values saveSettings wrote; the defaults are grid on, 1x zoom, scale 1 and
		// autofocus on.
		gridVisible = PrefsUtils.getBoolean(this, "show_grid", true);
		currentZoom = PrefsUtils.getFloat(this, "currentZoom", 1);
		currentScale = PrefsUtils.getFloat(this, "currentScale", 1);
		autoFocusEnabled = PrefsUtils.getBoolean(this, "autoFocusEnabled", true);
		cameraController.loadSettings(this);
		autoFocusToggle.setSelected(autoFocusEnabled);
		autoFocusToggle.setText(autoFocusEnabled ? "ON" : "OFF");
		if (autoFocusEnabled) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(autoFocusEnabled ) {
						autoFocusPanel.setVisibility(View.VISIBLE);
					}
				}
			}, 1000);
		} else {
			autoFocusPanel.setVisibility(View.GONE);
		}
		updateGridVisibility();
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the recording clock's timer, which cannot be scheduled again afterwards.
		elapsedTimer.cancel();
	}

	/**
	 * Teardown runs in order. Flash is turned off and recording stopped while the camera is still
	 * open. Then the sensor and focus polling are stopped, the camera is released, and the preview
	 * view is removed so onResume can add a fresh one. Settings are saved last. The second
	 * stopRecording call returns at once because recording is already false.
	 */
	protected  void onPause() {
		super.onPause();

		turnFlashOff();


		// stop video recording
		if (recording) {
			stopRecording();
		}

		sensorManager.unregisterListener(this);

		stopFocusPolling();
		stopRecording();

		cameraController.releaseCamera();
		if(previewView != null){
			previewView.onPause();
			previewContainer.removeView(previewView);
		}

		orientationListener.disable();

		saveSettings();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}



	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// The request counts as granted only if every result is PERMISSION_GRANTED; an empty
		// result array counts as granted. Code 100 retries the photo and 200 retries recording
		// after one second, once the preview exists. A denial shows the permission panel with the
		// matching message.
		boolean granted = true;
		for (int r : grantResults) {
			if (r != PackageManager.PERMISSION_GRANTED) {
				granted = false;
				break;
			}
		}

		switch (requestCode) {
			case 100:
				if (granted) {
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(previewView!=null) {
								capturePhoto();
							}
						}
					}, 1000);

				} else {
					permissionText.setText(getString(StringIds.expPermission4));
					permissionPanel.setVisibility(View.VISIBLE);
				}
				break;
			case 200:
				if (granted) {
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(previewView!=null) {
								toggleRecording();
							}
						}
					}, 1000);
				} else {
					permissionText.setText(getString(StringIds.exp4));
					permissionPanel.setVisibility(View.VISIBLE);
				}
				break;
		}
	}

	/**
	 * Returns exposure to 50% and zoom to 1x; applyZoom recomputes the GPU scale from currentZoom.
	 */
	public void onResetClicked(View v) {

		exposurePercent = 50;
		currentZoom = 1;
		applyZoom();
		applyExposure();
	}

	
	/**
	 * Startup order matters: the preview view must exist before the controller starts the camera
	 * on it, and setupFilters must follow the camera start because applyZoom reads camera
	 * parameters. Any exception silently skips the remaining steps.
	 */
	@Override
	protected  void onResume() {
		super.onResume();

		focusIndicator.setVisibility(View.GONE);

		
		try{
			setupPreview();
			cameraController.startCamera();
			updateOverlayIcon();
			updateExposureText();
			setupFilters();
			
			if(orientationListener.canDetectOrientation()) {
				orientationListener.enable();
			}

			startFocusPolling();

			// Registered at the SENSOR_DELAY_UI rate and removed again in onPause.
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);

			PhotoGallery.getInstance().loadThermal();
			updateThumbnail(false);

		} catch(Exception e) {
		}
	}

	/**
	 * Compares each axis with the previous reading. A change above 0.5 (m/s², the accelerometer's
	 * unit) on any axis counts as motion and, with autofocus on, requests a refocus. The baseline
	 * is updated on every event, so only change between consecutive readings counts, not drift
	 * from a starting pose.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		if (!sensorInitialized) {
			lastAccelX = x;
			lastAccelY = y;
			lastAccelZ = z;
			sensorInitialized = true;
		}

		float deltaX = Math.abs(lastAccelX - x);
		float deltaY = Math.abs(lastAccelY - y);
		float deltaZ = Math.abs(lastAccelZ - z);

		if (autoFocusEnabled && (deltaX > 0.5 || deltaY > 0.5 || deltaZ > 0.5)) {
			requestFocusRefresh();
		}

		lastAccelX = x;
		lastAccelY = y;
		lastAccelZ = z;
	}




	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}	
	
	/**
	 * Reads the default display's size in pixels once; it is used later as the video dimensions.
	 */
	public void readScreenSize() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;

		screenWidth = width;
		screenHeight = height;

	}


	/**
	 * Shows the recording indicator and schedules a tick every second, starting after one second,
	 * on the shared elapsedTimer; any earlier tick task is cancelled first. Each tick counts up on
	 * the timer thread, then formats hh:mm:ss and blinks blinkView on the UI thread.
	 */
	void   startElapsedTimer() {
		recordingIndicator.setVisibility(View.VISIBLE);
		if(elapsedTask != null) {
			elapsedTask.cancel();
		}
		elapsedTask = new TimerTask() {
			@Override
			public void run() {
				elapsedSeconds++;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String second, minute, hour;
						long hourNum, minuteNum, secondNum;
						// Example: 3725 seconds gives 1 hour, (3725 - 3600) / 60 = 2 minutes and 5
						// seconds, shown as 01:02:05.
						hourNum = (elapsedSeconds / 3600);
						minuteNum = ((elapsedSeconds - 3600 * hourNum) / 60);
						secondNum = (elapsedSeconds - 3600 * hourNum - 60 * minuteNum);

						if (minuteNum < 10) {
							minute = String.format(Locale.US, "0%d", minuteNum);
						} else {
							minute = String.valueOf(minuteNum);
						}

						if (secondNum < 10) {
							second = String.format(Locale.US, "0%d", secondNum);
						} else {
							second = String.valueOf(secondNum);
						}

						if (hourNum == 0) {
							elapsedText.setText("00" + ":" + minute + ":" + second);
						} else {
							hour = "0" + hourNum;
							elapsedText.setText(hour + ":" + minute + ":" + second);
						}

						blinkView.setVisibility(blinkView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
					}
				});
			}
		};

		elapsedTimer.schedule(elapsedTask, 1000, 1000);

	}



	 
}
