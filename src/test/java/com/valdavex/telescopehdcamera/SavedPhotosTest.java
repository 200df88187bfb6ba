/*
 * Drives the saved-photos screens through Robolectric: the gallery activity MyCreation, its grid
 * pages, the full-screen viewer PhotoViewActivitynew and the editor that saves a new photo. Before
 * each test, setUp writes two 8x8 images into PhotoGallery.binocularsFolder, and the tests expect
 * page 1 to list them and page 0 to be empty. State the screens keep privately, such as the
 * adapter's "paths", the model Glide holds for an ImageView and the listener passed to the
 * shadowed GPU image view, is read through Fields. After steps that post work, the tests idle the
 * main looper, then check the intents each screen started.
 */
package com.valdavex.telescopehdcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import testsupport.Device;
import testsupport.Fields;
import testsupport.Photos;
import testsupport.ShadowGPUImageView;
import testsupport.Touches;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGPUImageView.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class SavedPhotosTest {

    /**
     * The two images every test starts from. newer is written second and has the later name, and
     * the newest-first lists asserted below expect it before older.
     */
    private File older;
    private File newer;

    @Before
    public void setUp() throws Exception {
        Device.likeAPhone();
        older = Photos.write(PhotoGallery.binocularsFolder, "IMG_20240101.png", 8, 8);
        newer = Photos.write(PhotoGallery.binocularsFolder, "IMG_20250101.png", 8, 8);
        // Moves the shadow clock two seconds past the moment both files were written. The editor
        // test expects the photo it saves to be listed ahead of both files.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
    }

    /**
     * Passes the page as the int extra "isNight" and runs create, start and resume through
     * setup(). It then idles the main looper so the pager's fragments and any posted loading have
     * finished before the caller looks at them.
     */
    private static MyCreation open(int page) {
        MyCreation creation = Robolectric.buildActivity(MyCreation.class,
                new Intent().putExtra("isNight", page)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return creation;
    }

    /**
     * Returns the view of the GalleryFragment whose galleryIndex equals page. Every fragment in
     * the manager is cast, so a fragment of another type would throw ClassCastException. If no
     * fragment matches, an AssertionError naming the page is thrown.
     */
    private static View page(MyCreation creation, int page) {
        for (androidx.fragment.app.Fragment fragment : creation.getSupportFragmentManager().getFragments()) {
            if (((GalleryFragment) fragment).galleryIndex == page) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + page);
    }

    /**
     * Resolves a colour resource to the packed int that TextView.getCurrentTextColor returns, so
     * the two can be compared directly.
     */
    private static int color(MyCreation creation, int id) {
        return creation.getResources().getColor(id);
    }

    /**
     * As traced here, titleText selects page 2, subtitleText page 0 and dateText page 1. The
     * tapped tab turns shutter_clr, and a tab that was not tapped reads white.
     */
    @Test
    public void opensOnTheGivenPageAndTheTabsMoveThePager() {
        MyCreation creation = open(1);
        assertEquals(1, creation.binding.pager.getCurrentItem());
        Touches.tap(creation.binding.titleText);
        assertEquals(2, creation.binding.pager.getCurrentItem());
        assertEquals(color(creation, R.color.shutter_clr), creation.binding.titleText.getCurrentTextColor());
        assertEquals(color(creation, R.color.white), creation.binding.dateText.getCurrentTextColor());
        Touches.tap(creation.binding.subtitleText);
        assertEquals(0, creation.binding.pager.getCurrentItem());
        assertEquals(color(creation, R.color.shutter_clr), creation.binding.subtitleText.getCurrentTextColor());
        Touches.tap(creation.binding.dateText);
        assertEquals(1, creation.binding.pager.getCurrentItem());
        assertEquals(color(creation, R.color.shutter_clr), creation.binding.dateText.getCurrentTextColor());
    }

    @Test
    public void aPageListsItsFolderNewestFirstInTwoColumnsAndAnEmptyOneShowsTheEmptyImage() {
        MyCreation creation = open(1);
        RecyclerView grid = page(creation, 1).findViewById(IdRes.id_photo_grid);
        // The grid uses two columns, and the adapter lists newer before older.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(List.of(newer.getPath(), older.getPath()), Fields.read(grid.getAdapter(), "paths"));
        // A page with paths hides its empty image.
        assertEquals(View.GONE, page(creation, 1).findViewById(IdRes.id_empty_image).getVisibility());

        // Switches to page 0 with a plain click, then idles so that the pager has settled before
        // page 0's view is looked up.
        creation.binding.subtitleText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page(creation, 0).findViewById(IdRes.id_empty_image).getVisibility());
        assertEquals(View.GONE, page(creation, 0).findViewById(IdRes.id_content_layout).getVisibility());
    }

    /**
     * Measures and lays out the grid at exactly 480x800 px so that it creates and binds its child
     * views. getChildAt(position) then returns the item view at that adapter position, which holds
     * for the two items used here.
     */
    private static View item(MyCreation creation, int position) {
        RecyclerView grid = page(creation, 1).findViewById(IdRes.id_photo_grid);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        return grid.getChildAt(position);
    }

    @Test
    public void tappingAnItemOpensTheViewerOnItOnce() {
        MyCreation creation = open(1);
        // The grid lists newest first, so position 1 is older. Only this first click is expected
        // to start the viewer.
        item(creation, 1).performClick();
        item(creation, 0).performClick();
        Intent viewer = shadowOf(creation).getNextStartedActivity();
        assertEquals(PhotoViewActivitynew.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("pos", -1));
        assertEquals(1, viewer.getIntExtra("isNight", -1));
        assertEquals("create", viewer.getStringExtra("activity"));
        // The second click started nothing more, and the gallery is already finishing.
        assertNull(shadowOf(creation).getNextStartedActivity());
        assertTrue(creation.isFinishing());
    }

    private static PhotoViewActivitynew viewer(int pos) {
        // Fills the PhotoGallery singleton's binoculars list before the viewer is built straight
        // from an intent shaped like the one the grid sends, so that the given pos has an item.
        PhotoGallery.getInstance().loadBinoculars();
        return Robolectric.buildActivity(PhotoViewActivitynew.class, new Intent()
                .putExtra("pos", pos).putExtra("isNight", 1).putExtra("activity", "create")).setup().get();
    }

    /**
     * Returns the model of the request Glide keeps on the ImageView under its custom view target
     * tag, that is, the path last handed to Glide for display.
     */
    private static Object shownModel(PhotoViewActivitynew viewer) {
        ImageView image = viewer.photoImage;
        return Fields.read(image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag), "model");
    }

    @Test
    public void viewerShowsDeletesAndEditsTheItemAndGoesBackToItsPage() {
        PhotoViewActivitynew viewer = viewer(1);
        // pos 1 in the newest-first list is older.
        assertEquals(older.getPath(), shownModel(viewer));

        viewer.findViewById(R.id.deleteButton).performClick();
        // Deleting removes the file and the list entry. The viewer then shows newer, which is now
        // the only item.
        assertFalse(older.exists());
        assertEquals(List.of(newer.getPath()), PhotoGallery.getInstance().listFor(1));
        assertEquals(newer.getPath(), shownModel(viewer));

        viewer.findViewById(R.id.editButton).performClick();
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        assertEquals(EditPhotoActivity.class.getName(), edit.getComponent().getClassName());
        // After the delete the viewer's item is at position 0, and the edit intent carries that
        // position.
        assertEquals(0, edit.getIntExtra("pos", -1));
        assertEquals(1, edit.getIntExtra("isNight", -1));

        // Back opens the gallery on the viewer's own page and finishes the viewer.
        viewer.findViewById(R.id.backButton).performClick();
        Intent back = shadowOf(viewer).getNextStartedActivity();
        assertEquals(MyCreation.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("isNight", -1));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void afterTheEditorSavedANewPhotoTheViewerEditsAndDeletesThePhotoItShows() throws Exception {
        MyCreation creation = open(1);
        item(creation, 1).performClick();
        // Builds the viewer from the very intent the grid started, and keeps the controller so the
        // viewer can be paused and resumed around the editor as if the editor covered it.
        ActivityController<PhotoViewActivitynew> viewer =
                Robolectric.buildActivity(PhotoViewActivitynew.class, shadowOf(creation).getNextStartedActivity()).setup();
        viewer.get().findViewById(R.id.editButton).performClick();
        Intent edit = shadowOf(viewer.get()).getNextStartedActivity();
        viewer.pause();
        EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class, edit).setup().get();
        editor.saveButton.performClick();
        // the device writes the frame into the folder it was given and the media store indexes it
        String[] saved = ShadowGPUImageView.lastSavedBy(editor.photoView);
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, saved[1]);
        image.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + saved[0] + "/");
        Uri row = editor.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        File edited;
        // The image is written under the name taken from the DATA column of the inserted row, so
        // the file on disk matches the path that can be read back from the Uri later handed to the
        // listener.
        try (Cursor data = editor.getContentResolver().query(row, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            data.moveToFirst();
            edited = Photos.write(saved[0], new File(data.getString(0)).getName(), 8, 8);
        }
        // Invokes the listener the editor passed to the save call, as the view would once the
        // picture is stored. The page-1 list then has three items, with the edited photo first.
        ShadowGPUImageView.lastListenerOf(editor.photoView).onPictureSaved(row);
        assertEquals(List.of(edited.getPath(), newer.getPath(), older.getPath()), PhotoGallery.getInstance().listFor(1));
        // The editor is only expected to be finishing after two seconds of looper time, so its
        // finish is delayed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(editor.isFinishing());

        viewer.resume();
        // The viewer still shows older, although older has moved from position 1 to position 2 now
        // that the list has three items.
        assertEquals(older.getPath(), shownModel(viewer.get()));
        viewer.get().findViewById(R.id.editButton).performClick();
        // Edit uses the shown item's current position, 2, not the 1 the viewer was opened with.
        assertEquals(2, shadowOf(viewer.get()).getNextStartedActivity().getIntExtra("pos", -1));
        viewer.get().findViewById(R.id.deleteButton).performClick();
        // Delete likewise removes older, and newer, now at position 1, is kept and shown next.
        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertEquals(newer.getPath(), shownModel(viewer.get()));
    }
}
