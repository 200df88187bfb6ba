package com.valdavex.telescopehdcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.time.Duration;
import java.util.List;

import app.camera.PhotoGallery;
import app.res.GalleryFragment;
import app.res.IdRes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import testsupport.Device;
import testsupport.Fields;
import testsupport.Photos;

@RunWith(RobolectricTestRunner.class)
public class SavedPhotosTest {

    private File older;
    private File newer;

    @Before
    public void setUp() throws Exception {
        Device.likeAPhone();
        older = Photos.write(PhotoGallery.binocularsFolder, "IMG_20240101.png", 8, 8);
        newer = Photos.write(PhotoGallery.binocularsFolder, "IMG_20250101.png", 8, 8);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
    }

    private static MyCreation open(int page) {
        MyCreation creation = Robolectric.buildActivity(MyCreation.class,
                new Intent().putExtra("isNight", page)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return creation;
    }

    private static View page(MyCreation creation, int page) {
        for (androidx.fragment.app.Fragment fragment : creation.getSupportFragmentManager().getFragments()) {
            if (((GalleryFragment) fragment).nightMode == page) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + page);
    }

    private static int color(MyCreation creation, int id) {
        return creation.getResources().getColor(id);
    }

    @Test
    public void opensOnTheGivenPageAndTheTabsMoveThePager() {
        MyCreation creation = open(1);
        assertEquals(1, creation.binding.pager.getCurrentItem());
        creation.binding.titleText.performClick();
        assertEquals(2, creation.binding.pager.getCurrentItem());
        assertEquals(color(creation, R.color.shutter_clr), creation.binding.titleText.getCurrentTextColor());
        assertEquals(color(creation, R.color.white), creation.binding.dateText.getCurrentTextColor());
        creation.binding.subtitleText.performClick();
        assertEquals(0, creation.binding.pager.getCurrentItem());
        assertEquals(color(creation, R.color.shutter_clr), creation.binding.subtitleText.getCurrentTextColor());
        creation.binding.dateText.performClick();
        assertEquals(1, creation.binding.pager.getCurrentItem());
        assertEquals(color(creation, R.color.shutter_clr), creation.binding.dateText.getCurrentTextColor());
    }

    @Test
    public void aPageListsItsFolderNewestFirstInTwoColumnsAndAnEmptyOneShowsTheEmptyImage() {
        MyCreation creation = open(1);
        RecyclerView grid = page(creation, 1).findViewById(IdRes.id_photo_grid);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(List.of(newer.getPath(), older.getPath()), Fields.read(grid.getAdapter(), "paths"));
        assertEquals(View.GONE, page(creation, 1).findViewById(IdRes.id_empty_image).getVisibility());

        creation.binding.subtitleText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page(creation, 0).findViewById(IdRes.id_empty_image).getVisibility());
        assertEquals(View.GONE, page(creation, 0).findViewById(IdRes.id_content_layout).getVisibility());
    }

    @Test
    public void tappingAnItemOpensTheViewerOnItOnce() {
        MyCreation creation = open(1);
        RecyclerView grid = page(creation, 1).findViewById(IdRes.id_photo_grid);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        grid.getChildAt(1).performClick();
        grid.getChildAt(0).performClick();
        Intent viewer = shadowOf(creation).getNextStartedActivity();
        assertEquals(PhotoViewActivitynew.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("pos", -1));
        assertEquals(1, viewer.getIntExtra("isNight", -1));
        assertEquals("create", viewer.getStringExtra("activity"));
        assertNull(shadowOf(creation).getNextStartedActivity());
        assertTrue(creation.isFinishing());
    }

    private static PhotoViewActivitynew viewer(int pos) {
        PhotoGallery.getInstance().loadBinoculars();
        return Robolectric.buildActivity(PhotoViewActivitynew.class, new Intent()
                .putExtra("pos", pos).putExtra("isNight", 1).putExtra("activity", "create")).setup().get();
    }

    private static Object shownModel(PhotoViewActivitynew viewer) {
        ImageView image = viewer.photoImage;
        return Fields.read(image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag), "model");
    }

    @Test
    public void viewerShowsDeletesAndEditsTheItemAndGoesBackToItsPage() {
        PhotoViewActivitynew viewer = viewer(1);
        assertEquals(older.getPath(), shownModel(viewer));

        viewer.findViewById(R.id.deleteButton).performClick();
        assertFalse(older.exists());
        assertEquals(List.of(newer.getPath()), PhotoGallery.getInstance().listFor(1));
        assertEquals(newer.getPath(), shownModel(viewer));

        viewer.findViewById(R.id.editButton).performClick();
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        assertEquals(EditPhotoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(0, edit.getIntExtra("pos", -1));
        assertEquals(1, edit.getIntExtra("isNight", -1));

        viewer.findViewById(R.id.backButton).performClick();
        Intent back = shadowOf(viewer).getNextStartedActivity();
        assertEquals(MyCreation.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("isNight", -1));
        assertTrue(viewer.isFinishing());
    }
}
