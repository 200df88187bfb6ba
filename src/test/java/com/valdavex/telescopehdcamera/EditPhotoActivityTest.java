/*
 * Drives EditPhotoActivity under Robolectric, with GPUImageView replaced by a shadow that records
 * saves. Each test opens the editor on position 0 of the binoculars list. The tests check that
 * four tabs share one seek bar while each writes its own filter in filterGroup, and that a crop
 * result swaps in a new photo view. They also check that saving finishes the screen and names the
 * file, and that recreation keeps the values and the selected tab.
 */
package com.valdavex.telescopehdcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.time.Duration;

import app.camera.PhotoGallery;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import testsupport.Device;
import testsupport.Fields;
import testsupport.Photos;
import testsupport.ShadowGPUImageView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGPUImageView.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class EditPhotoActivityTest {

    private File photo;

    @Before
    public void setUp() throws Exception {
        Device.likeAPhone();
        Photos.write(PhotoGallery.binocularsFolder, "1.png", 40, 30);
        // Two photos of different widths show which one position 0 opened: the tests expect 2.png,
        // which is 64 pixels wide.
        photo = Photos.write(PhotoGallery.binocularsFolder, "2.png", 64, 48);
        PhotoGallery.getInstance().loadBinoculars();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
    }

    private ActivityController<EditPhotoActivity> open() {
        Intent intent = new Intent(Robolectric.setupActivity(Activity.class), EditPhotoActivity.class)
                .putExtra("pos", 0).putExtra("isNight", 1);
        return Robolectric.buildActivity(EditPhotoActivity.class, intent).setup();
    }

    /**
     * Reads a private float by reflection from the filter at that index of filterGroup; the tests
     * use 0 for brightness, 1 for contrast, 2 for saturation and 3 for hue.
     */
    private static float value(EditPhotoActivity editor, int filter, String field) {
        GPUImageFilter target = editor.filterGroup.getFilters().get(filter);
        return (Float) Fields.read(target, field);
    }

    @Test
    public void opensThePhotoAtPosOfTheListWithBrightnessSelected() {
        EditPhotoActivity editor = open().get();
        assertTrue(editor.sourceUri.getPath().endsWith(photo.getName()));
        assertEquals(64, editor.sourceBitmap.getWidth());
        assertTrue(editor.photoView.getParent() == editor.photoContainer);
        assertTrue(editor.brightnessTab.isSelected());
        assertEquals(50, editor.seekBar.getProgress());
    }

    @Test
    public void eachTabDrivesItsOwnFilterAndResetRestoresItsDefault() {
        EditPhotoActivity editor = open().get();
        // Brightness follows (progress - 50) / 50: progress 0 gives -1 here, and 70 gives 0.4
        // after recreation.
        editor.seekBar.setProgress(0);
        assertEquals(-1f, value(editor, 0, "brightness"), 1e-6);

        editor.contrastTab.performClick();
        assertTrue(editor.contrastTab.isSelected());
        assertFalse(editor.brightnessTab.isSelected());
        // Contrast follows progress / 25: the tab opens at 25 for a value of 1, progress 100 gives
        // 4, and reset writes 1 back.
        assertEquals(25, editor.seekBar.getProgress());
        editor.seekBar.setProgress(100);
        assertEquals(4f, value(editor, 1, "contrast"), 1e-6);
        editor.resetButton.performClick();
        assertEquals(1f, value(editor, 1, "contrast"), 1e-6);

        editor.saturationTab.performClick();
        // Saturation is progress / 50, so 100 gives 2; hue is progress * 3.6 degrees, so 50 gives
        // 180.
        editor.seekBar.setProgress(100);
        assertEquals(2f, value(editor, 2, "saturation"), 1e-6);
        editor.hueTab.performClick();
        assertEquals(0, editor.seekBar.getProgress());
        editor.seekBar.setProgress(50);
        assertEquals(180f, value(editor, 3, "hue"), 1e-6);

        editor.brightnessTab.performClick();
        // The bar shows the 0 stored for brightness, not the 50 left by hue, so each tab reloads
        // its own value.
        assertEquals(0, editor.seekBar.getProgress());
    }

    @Test
    public void cropResultReplacesThePhotoBeingEdited() {
        EditPhotoActivity editor = open().get();
        GPUImageView before = editor.photoView;
        editor.cropButton.performClick();
        Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
        Uri destination = crop.getParcelableExtra("com.yalantis.ucrop.OutputUri");
        // The crop output path must lie inside the binoculars folder.
        assertTrue(destination.getPath().contains("/" + PhotoGallery.binocularsFolder + "/"));

        // Creating UCropActivity from the same intent yields RESULT_OK, and its result intent is
        // handed back to the editor's result handler.
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());

        assertEquals(destination, editor.sourceUri);
        assertTrue(new File(destination.getPath()).length() > 0);
        // The crop result must bring a new GPUImageView and a bitmap reloaded from the
        // destination.
        assertNotSame(before, editor.photoView);
        assertEquals(64, editor.sourceBitmap.getWidth());
    }

    @Test
    public void saveDialogOkClosesTheEditorAndFinalSaveGoesToItsFolder() {
        EditPhotoActivity editor = open().get();
        editor.saveOptionsButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.okButton).performClick();
        assertTrue(editor.isFinishing());

        // The shadow's record of the last save holds the folder first, then a name of eight
        // digits, an underscore, six digits and .jpg.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        editor.saveButton.performClick();
        assertEquals(PhotoGallery.binocularsFolder, ShadowGPUImageView.lastSavedBy(editor.photoView)[0]);
        assertTrue(ShadowGPUImageView.lastSavedBy(editor.photoView)[1].matches("\\d{8}_\\d{6}\\.jpg"));
    }

    @Test
    public void recreateKeepsTheValuesAndTheSelectedTab() {
        ActivityController<EditPhotoActivity> controller = open();
        controller.get().seekBar.setProgress(70);
        controller.get().saturationTab.performClick();
        controller.get().seekBar.setProgress(80);
        EditPhotoActivity editor = controller.recreate().get();
        assertTrue(editor.saturationTab.isSelected());
        assertEquals(80, editor.seekBar.getProgress());
        // Saturation 80 gives 2 * 0.8, and brightness, set to 70 before the tab switch, still
        // gives 0.4.
        assertEquals(2 * 0.8f, value(editor, 2, "saturation"), 1e-6);
        assertEquals(0.4f, value(editor, 0, "brightness"), 1e-6);
    }
}
