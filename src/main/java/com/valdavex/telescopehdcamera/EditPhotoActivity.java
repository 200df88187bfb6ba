/*
 * Edits one gallery photo with four GPU colour adjustments (brightness, contrast, saturation and
 * hue), plus cropping and saving. A single seek bar drives whichever adjustment's tab is selected.
 * onCreate binds the views and builds one shared filter group, then setupListeners loads the
 * source image and shows it in a freshly created GPUImageView. The per-tab progress fields keep
 * each adjustment's slider value across tab switches and configuration changes. Cropping goes out
 * to UCrop and comes back through onActivityResult, which swaps in the cropped image and keeps the
 * filters; saving writes the filtered image to Pictures, records it, then finishes.
 */
package com.valdavex.telescopehdcamera;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import ui.dialogs.SaveOptionsDialog;
import app.camera.FilterIntensityController;
import app.camera.PhotoGallery;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

public class EditPhotoActivity extends AppCompatActivity implements SaveOptionsDialog.SaveOptionsListener {

    /**
     * Shared by the save-options and save buttons, so a tap on either within 1000 ms of the last
     * accepted tap on either is ignored.
     */
    public long lastClickTime = 0;
    FilterIntensityController brightnessController;
    FilterIntensityController contrastController;
    FilterIntensityController saturationController;
    FilterIntensityController hueController;
    /**
     * Chains all four filters; each controller keeps a reference to its own filter, so changing an
     * intensity alters what the group renders without rebuilding it.
     */
    GPUImageFilterGroup filterGroup;
    /**
     * Selects the PhotoGallery folder: 0 thermal, 1 binoculars, 2 GPS. Read from the "isNight"
     * extra.
     */
    int galleryIndex;
    /**
     * Index of the photo within that folder, taken from the "pos" extra; 0 when absent.
     */
    int position;


    SeekBar seekBar;
    ImageView saveOptionsButton;
    TextView saveButton;
    ImageView resetButton;

    ImageView brightnessTab;
    ImageView contrastTab;
    ImageView saturationTab;
    ImageView hueTab;
    ImageView cropButton;

    GPUImageView photoView;
    int screenWidth;
    int screenHeight;
    /**
     * Value the reset button restores for the current tab; each tab click sets it to that tab's
     * starting progress below.
     */
    int seekBarDefault;
    /**
     * Last slider value per adjustment. The starting values equal the defaults the tab handlers
     * put in seekBarDefault, so a fresh editor and a reset agree.
     */
    int brightnessProgress = 50;
    int contrastProgress = 25;
    int saturationProgress = 50;
    int hueProgress = 0;
    /**
     * 0 brightness, 1 contrast, 2 saturation, 3 hue; saved and restored so the same tab is
     * reselected after recreation.
     */
    int selectedTab = 0;

    RelativeLayout photoContainer;
    RelativeLayout controlsLayout;


    LinearLayout toolsLayout;
    View divider;
    ProgressDialog progressDialog;


    Bitmap sourceBitmap;
    /**
     * Points at the image being edited; after a crop it is the crop output. It is saved across
     * recreation so a cropped image is not replaced by the gallery original.
     */
    Uri sourceUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_edit);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        position = 0;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Data Loading....");
        if (getIntent() != null && getIntent().getExtras() != null)
            position = getIntent().getIntExtra("pos", 0);


        // Restored values must be in place before setupListeners runs, because it builds a gallery
        // URI only when sourceUri is still null.
        if (savedInstanceState != null) {
            brightnessProgress = savedInstanceState.getInt("brightnessProgress", brightnessProgress);
            contrastProgress = savedInstanceState.getInt("contrastProgress", contrastProgress);
            saturationProgress = savedInstanceState.getInt("saturationProgress", saturationProgress);
            hueProgress = savedInstanceState.getInt("hueProgress", hueProgress);

            selectedTab = savedInstanceState.getInt("selectedButtonTag", selectedTab);
            sourceUri = savedInstanceState.getParcelable("sourceUri");
        }
        galleryIndex = getIntent().getIntExtra("isNight", 0);
        initScreenMetrics();
        bindViews();

        // Must run before setupListeners, which shows the bitmap and attaches filterGroup to the
        // new view.
        initFilters();
        setupListeners();
        // Clicking the saved tab moves the seek bar to that tab's stored value, which reaches only
        // that tab's filter through the listener. The four explicit applyIntensity calls bring
        // every filter back to its restored value.
        if (savedInstanceState != null) {
            switch (selectedTab) {
                case 0:
                    brightnessTab.performClick();
                    break;
                case 1:
                    contrastTab.performClick();
                    break;
                case 2:
                    saturationTab.performClick();
                    break;
                case 3:
                    hueTab.performClick();
                    break;
            }
            brightnessController.applyIntensity(brightnessProgress);
            contrastController.applyIntensity(contrastProgress);
            saturationController.applyIntensity(saturationProgress);
            hueController.applyIntensity(hueProgress);
            // photoView stays null when the image failed to load, so there is nothing to render.
            if (photoView == null) {
                finish();
                return;
            }
            photoView.requestRender();
        } else {
            // A fresh start selects brightness, which sets the bar to 50.
            brightnessTab.performClick();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match those read back in onCreate.
        outState.putInt("brightnessProgress", brightnessProgress);
        outState.putInt("contrastProgress", contrastProgress);
        outState.putInt("saturationProgress", saturationProgress);
        outState.putInt("hueProgress", hueProgress);
        outState.putInt("selectedButtonTag", selectedTab);
        if (sourceUri != null) outState.putParcelable("sourceUri", sourceUri);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void bindViews() {

        saveOptionsButton = findViewById(R.id.btnSaveImage);
        saveButton = findViewById(R.id.btnFinalSave);
        resetButton = findViewById(R.id.btnReset);

        brightnessTab = findViewById(R.id.tabBrightness);
        contrastTab = findViewById(R.id.tabContrast);
        saturationTab = findViewById(R.id.tabSaturation);
        hueTab = findViewById(R.id.tabHue);
        cropButton = findViewById(R.id.cropButton);
        seekBar = findViewById(R.id.seekBar);

        photoContainer = findViewById(R.id.photoContainer);
        controlsLayout = findViewById(R.id.control_layout);

        divider = findViewById(R.id.divider);
        toolsLayout = findViewById(R.id.tools_layout);
    }

    private void initFilters() {
        GPUImageBrightnessFilter brightnessFilter = new GPUImageBrightnessFilter();
        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter(1.0f);
        GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter();
        GPUImageHueFilter hueFilter = new GPUImageHueFilter(0.0f);

        brightnessController = new FilterIntensityController(brightnessFilter);
        contrastController = new FilterIntensityController(contrastFilter);
        saturationController = new FilterIntensityController(saturationFilter);
        hueController = new FilterIntensityController(hueFilter);

        // List order is the order the group runs the filters: brightness first, hue last.
        LinkedList filters = new LinkedList<>();
        filters.add(brightnessFilter);
        filters.add(contrastFilter);
        filters.add(saturationFilter);
        filters.add(hueFilter);

        filterGroup = new GPUImageFilterGroup(filters);
    }

    /**
     * Returns null when the URI cannot be opened or decoded; the exception is printed and
     * swallowed, and try-with-resources closes the stream.
     */
    private Bitmap loadBitmap(Uri selectedImage) {
        Bitmap bitmap = null;
        try (InputStream input = getContentResolver().openInputStream(selectedImage)) {
            bitmap = BitmapFactory.decodeStream(input, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void showBitmap(Bitmap bitmap) {

        // A null bitmap leaves any current view untouched, and leaves photoView null if none was
        // ever created.
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Removing the previous view before adding the new one keeps a single photo view in
            // the container after a crop.
            if (photoView != null)
                photoContainer.removeView(photoView);

            // The view is sized to the bitmap's pixels, e.g. 4000 by 3000, centred horizontally
            // and placed between the controls bar and the tools bar; CENTER_INSIDE fits the image
            // within the view.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.BELOW, controlsLayout.getId());
            params.addRule(RelativeLayout.ABOVE, toolsLayout.getId());
            photoView = new GPUImageView(this);
            photoView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
            // Index 0 puts the photo beneath the container's other children in drawing order.
            photoContainer.addView(photoView, 0, params);
            photoView.setImage(bitmap);
            // Reusing the same filter group keeps the current adjustments on a replaced image.
            photoView.setFilter(filterGroup);


        }
    }

    private void setupListeners() {


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Progress goes to whichever tab is selected and is stored in that tab's field, so
            // switching back later restores it. This also runs for programmatic setProgress calls
            // from tab clicks and reset, not only for drags.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (brightnessTab.isSelected()) {
                    brightnessController.applyIntensity(progress);
                    brightnessProgress = progress;
                } else if (contrastTab.isSelected()) {
                    contrastController.applyIntensity(progress);
                    contrastProgress = progress;
                } else if (saturationTab.isSelected()) {
                    saturationController.applyIntensity(progress);
                    saturationProgress = progress;
                } else if (hueTab.isSelected()) {
                    hueController.applyIntensity(progress);
                    hueProgress = progress;
                }

                // A missing view means no image was shown, so the activity closes instead of
                // rendering.
                if (photoView == null) {
                    finish();
                    return;
                }
                photoView.requestRender();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        saveOptionsButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                } else {
                    lastClickTime = SystemClock.elapsedRealtime();

                    final Dialog dia = new SaveOptionsDialog(EditPhotoActivity.this, EditPhotoActivity.this);
                    dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dia.show();
                }


            }
        });


        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resets only the selected tab. The change passes through onProgressChanged; on
                // the contrast tab, for example, it sets contrastProgress back to 25.
                seekBar.setProgress(seekBarDefault);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {

                } else {
                    lastClickTime = SystemClock.elapsedRealtime();

                    saveImage();


                }

            }
        });


        // A restored or cropped sourceUri is kept. Otherwise the photo's file path from
        // PhotoGallery becomes a content URI through the app's FileProvider authority.
        try {
            if (sourceUri == null) {
                sourceUri = FileProvider.getUriForFile(EditPhotoActivity.this, "com.valdavex.telescopehdcamera.provider", new File(PhotoGallery.getInstance().getPath(position, galleryIndex)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sourceBitmap = loadBitmap(sourceUri);
        showBitmap(sourceBitmap);

        brightnessTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tab handler marks only itself selected, sets the reset default and moves
                // the bar to its saved value, which the seek-bar listener then applies to this
                // tab's filter.
                brightnessTab.setSelected(true);
                contrastTab.setSelected(false);
                saturationTab.setSelected(false);
                hueTab.setSelected(false);
                seekBarDefault = 50;
                seekBar.setProgress(brightnessProgress);
                selectedTab = 0;
            }
        });

        contrastTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                brightnessTab.setSelected(false);
                contrastTab.setSelected(true);
                saturationTab.setSelected(false);
                hueTab.setSelected(false);
                seekBarDefault = 25;
                seekBar.setProgress(contrastProgress);
                selectedTab = 1;
            }
        });

        saturationTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                brightnessTab.setSelected(false);
                contrastTab.setSelected(false);
                saturationTab.setSelected(true);
                hueTab.setSelected(false);
                seekBarDefault = 50;
                seekBar.setProgress(saturationProgress);
                selectedTab = 2;
            }
        });

        hueTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                brightnessTab.setSelected(false);
                contrastTab.setSelected(false);
                saturationTab.setSelected(false);
                hueTab.setSelected(true);
                seekBarDefault = 0;
                seekBar.setProgress(hueProgress);
                selectedTab = 3;
            }
        });


        cropButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The crop output path is Pictures, then the gallery folder, then the current time
                // in milliseconds plus ".jpg"; for galleryIndex 1 that is the binoculars folder.
                // Any other index leaves out the folder and writes directly into Pictures.
                String imagesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator) + File.separator;
                Log.e("TAG", "onClick: " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator));
                if (galleryIndex == 0) {
                    imagesDirectory += PhotoGallery.thermalFolder;
                } else if (galleryIndex == 1) {
                    imagesDirectory += PhotoGallery.binocularsFolder;
                } else if (galleryIndex == 2) {
                    imagesDirectory += PhotoGallery.gpsFolder;
                }
                imagesDirectory += File.separator + System.currentTimeMillis() + ".jpg";
                Uri destinationUri = Uri.fromFile(new File(imagesDirectory));

                UCrop.Options options = new UCrop.Options();
                options.setActiveControlsWidgetColor(ContextCompat.getColor(getApplicationContext(), R.color.shutter_clr));
                options.setToolbarColor(ContextCompat.getColor(getApplicationContext(), R.color.dashboard_back_clr));
                options.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.dashboard_back_clr));
                options.setToolbarWidgetColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

                // UCrop starts its own activity and reports back to onActivityResult with
                // UCrop.REQUEST_CROP.
                UCrop.of(sourceUri, destinationUri)
                        .withOptions(options)
                        .start(EditPhotoActivity.this);
            }
        });
    }

    /**
     * Stores the default display's size in pixels.
     */
    public void initScreenMetrics() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;

    }

    /**
     * Reads the "_data" column of the first row. Returns the URI's own path when the resolver
     * gives no cursor, and null when the cursor has no rows.
     */
    public String getPathFromUri(Uri uri) {
        final Cursor cursor = getContentResolver()
                .query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        } else {
            String s = null;
            if (cursor.moveToFirst()) {
                s = cursor.getString(cursor.getColumnIndex("_data"));
            }
            cursor.close();
            return s;
        }
    }

    /**
     * Like getPathFromUri, but throws when the DATA column is absent; the finally block closes the
     * cursor in every case.
     */
    public String getDataColumn(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] projection = {
                    MediaStore.Images.Media.DATA
            };
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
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
     * The folder is chosen by galleryIndex as in the crop handler, with an empty name for any
     * other index. The file name follows the yyyyMMdd_HHmmss pattern, and Locale.US keeps its
     * digits ASCII.
     */
    public void saveImage() {

        photoView.saveToPictures(galleryIndex == 0 ? PhotoGallery.thermalFolder : galleryIndex == 1 ? PhotoGallery.binocularsFolder : galleryIndex == 2 ? PhotoGallery.gpsFolder : ""
                , new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg", new GPUImageView.OnPictureSavedListener() {


                    @Override
                    public void onPictureSaved(Uri uri) {
                        // Runs once GPUImage has written the file, with its media URI.
                        File image = new File(getPathFromUri(uri));

                        // Adds the saved file's path to the list for the matching folder so the
                        // in-app gallery includes it.
                        if (galleryIndex == 0) {
                            PhotoGallery.getInstance().addThermalPath(getDataColumn(getApplicationContext(), uri));
                        } else if (galleryIndex == 1) {
                            PhotoGallery.getInstance().addBinocularsPath(getDataColumn(getApplicationContext(), uri));
                        } else if (galleryIndex == 2) {
                            PhotoGallery.getInstance().addGpsPath(getDataColumn(getApplicationContext(), uri));
                        }

                        try {
                            ContentValues values = new ContentValues();

                            values.put(MediaStore.Images.ImageColumns.TITLE, getString(R.string.app_name));
                            values.put(MediaStore.Images.ImageColumns.DESCRIPTION, getString(R.string.app_name));
                            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                            // BUCKET_ID is the hash of the lowercased full path and
                            // BUCKET_DISPLAY_NAME is the lowercased file name. Insert failures are
                            // printed and ignored, so the save still completes.
                            values.put(MediaStore.Images.ImageColumns.BUCKET_ID, image.toString().toLowerCase(Locale.US).hashCode());
                            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, image.getName().toLowerCase(Locale.US));
                            values.put("_data", image.getAbsolutePath());

                            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // RESULT_OK tells the caller a new image exists; finishing is delayed by
                        // 1500 ms.
                        setResult(RESULT_OK);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                finish();
                            }
                        }, 1500);
                    }


                });

    }

    @Override
    public void onDismiss() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful crop is handled; a cancelled crop keeps the current image.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);

            try {
                sourceBitmap = loadBitmap(resultUri);
                showBitmap(sourceBitmap);
                // sourceUri follows the cropped file, so a second crop starts from it and it
                // survives recreation.
                sourceUri = resultUri;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

    }
}
