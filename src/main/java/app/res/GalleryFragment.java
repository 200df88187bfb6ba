/*
 * Shows the files from one of three Pictures subfolders in a two-column grid, and opens the photo
 * viewer when one is tapped. The index given to the constructor picks the folder. onCreateView
 * caches the context and activity. onViewCreated then finds the grid, the empty image and the
 * content layout before calling loadPhotos, which needs all five. loadPhotos rebuilds the path
 * list, swaps which of the empty image and the content layout is visible, creates a fresh adapter
 * and attaches the tap handler. onResume only redraws an adapter that already exists.
 */
package app.res;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PhotoAdapter;
import app.camera.PhotoGallery;

import com.valdavex.telescopehdcamera.PhotoViewActivitynew;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class GalleryFragment extends Fragment {

    public Activity activity;
    public Context context;
    /**
     * Folder selector for loadPhotos: 0 means thermal, 1 means binoculars, and any other value
     * means GPS. It is also sent to the viewer as the isNight extra.
     */
    public int galleryIndex = 0;
    private PhotoAdapter photoAdapter;
    private RecyclerView photoGrid;
    private ImageView emptyImage;
    RelativeLayout contentLayout;
    /**
     * Sent to the viewer as the activity extra on every accepted tap.
     */
    String sourceTag = "create";

    /**
     * Paths shown in the grid. Each loadPhotos call clears and refills this list.
     */
    ArrayList photoPaths = new ArrayList();
    /**
     * elapsedRealtime of the last accepted tap. Starting at 0 lets the first tap through.
     */
    public long lastClickTime = 0;

    public GalleryFragment(int galleryIndex) {
        this.galleryIndex = galleryIndex;
    }


    private void loadPhotos(int photoSelectOption) {

        File photosDir;
        if (photoSelectOption == 0) {
            photoPaths.clear();
            photosDir = new File(getThermalPhotoPath());
        } else if (photoSelectOption == 1) {
            photoPaths.clear();
            photosDir = new File(getBinocularsPhotoPath());
        } else {

            // Any index other than 0 or 1 ends up here, so index 2 or -1 both show the GPS folder.
            photoPaths.clear();

            photosDir = new File(getGpsPhotoPath());
        }
        Log.i("TAG1234", "initTelescope:2 ");
        if (!photosDir.exists()) {
            photosDir.mkdirs();
        }
        // Checked again because mkdirs can fail. If it does, listing and the empty-image update
        // are skipped, but the content layout below is still hidden because the list is empty.
        if (photosDir.exists()) {

            File[] files = photosDir.listFiles();



            // listFiles returns null on an I/O error, which leaves the list empty. Otherwise every
            // entry is added, subfolders included.
            if (files != null) {
                for (File file : files) {
                    photoPaths.add(file.getAbsolutePath());
                }
                }

                // Sorts paths in descending string order, so ".../b.jpg" comes before ".../a.jpg".
                Collections.sort(photoPaths, Collections.<String>reverseOrder());

                    // The empty image and the content layout always take opposite states: with 0
                    // paths the image shows and the content hides.
                    emptyImage.setVisibility(photoPaths.size() > 0 ? View.GONE : View.VISIBLE);
        }

        contentLayout.setVisibility(photoPaths.size() > 0 ? View.VISIBLE : View.GONE);

        // A new adapter is built on every call rather than reusing the old one.
        photoAdapter = new PhotoAdapter(context, photoPaths);



        photoGrid.setLayoutManager(new GridLayoutManager(context, 2));


        photoGrid.setAdapter(photoAdapter);

        // Asks the shared PhotoGallery instance to load all three folders, whichever one this
        // fragment shows.
        PhotoGallery.getInstance().loadBinoculars();
        PhotoGallery.getInstance().loadThermal();
        PhotoGallery.getInstance().loadGps();

        photoAdapter.setOnItemClickListener(new PhotoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Ignore taps within one second of the previous one.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                // Updated only when a tap is accepted, so the one-second window counts from the
                // last tap that opened the viewer. Taps at 0, 600 and 1200 ms: the tap at 600 is
                // dropped and the tap at 1200 goes through.
                lastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent(context, PhotoViewActivitynew.class);
                Log.e("pos", "onItemClick: "+pos );
                intent.putExtra("pos", pos);
                intent.putExtra("isNight", galleryIndex);
                intent.putExtra("activity", sourceTag);
                startActivitySafely(GalleryFragment.this,intent);
                // Finishes the host activity right after starting the viewer, so that activity is
                // no longer on the back stack when the user leaves the viewer.
                activity.finish();


            }
             // Helper on the anonymous listener that skips a null intent. The only caller always
             // passes a new intent.
             public void startActivitySafely(GalleryFragment fragment, Intent intent) {
                 if (intent != null) {
                     fragment.startActivity(intent);
                 }
             }
        });
    }

    @Override
    public void onResume() {

        super.onResume();
        // photoAdapter stays null until loadPhotos has run from onViewCreated.
        if (photoAdapter != null) {
            photoAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Each of the three path getters joins the public Pictures directory to a folder name held by
     * PhotoGallery.
     */
    public String getBinocularsPhotoPath(){
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + File.separator + PhotoGallery.binocularsFolder;
    }

    public String getThermalPhotoPath(){
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + File.separator + PhotoGallery.thermalFolder;
    }
    public String getGpsPhotoPath(){
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + File.separator + PhotoGallery.gpsFolder;
    }




    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All three views must be found before loadPhotos runs, because it uses each of them.
        photoGrid = view.findViewById(IdRes.id_photo_grid);
        emptyImage = view.findViewById(IdRes.id_empty_image);
        contentLayout = view.findViewById(IdRes.id_content_layout);
        loadPhotos(galleryIndex);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached for loadPhotos and the tap handler. Both are null if the fragment is not
        // attached.
        context = getContext();
        activity = getActivity();

        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutIds.layout_gallery, container, false);
    }
}
