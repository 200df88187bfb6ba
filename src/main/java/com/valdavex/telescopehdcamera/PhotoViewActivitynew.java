/*
 * Displays one photo from a PhotoGallery list chosen by the pos and isNight extras, and keeps the
 * index and path of what is shown so that delete, edit and back act on it. Deleting removes the
 * entry from the list first, then the file, and then shows the neighbouring photo. When no path
 * comes back, the screen closes through onBackPressed.
 */
package com.valdavex.telescopehdcamera;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.valdavex.telescopehdcamera.adhelper.Pasa_N_Ac;

import java.io.File;

import app.camera.PhotoGallery;
import app.res.PhotoViewCallback;

/**
 * Shows one saved photo of a PhotoGallery list (extra isNight) at extra pos, with back, delete and edit.
 * Extra activity is "create" when MyCreation opened it, so back returns there on the same page.
 */
public class PhotoViewActivitynew extends AppCompatActivity {

    int position;
    int galleryIndex;
    String source;
    /**
     * Path of the photo on screen, used in onResume to find it again after the list shifts.
     */
    String shownPath;
    ImageView photoImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        position = getIntent().getIntExtra("pos", 0);
        galleryIndex = getIntent().getIntExtra("isNight", 0);
        source = getIntent().getStringExtra("activity");
        photoImage = findViewById(R.id.photoImage);
        findViewById(R.id.backButton).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.deleteButton).setOnClickListener(v -> deletePhoto());
        findViewById(R.id.editButton).setOnClickListener(v -> Pasa_N_Ac.showAd(this, new PhotoViewCallback(this)));
        showPhoto();
    }

    private void showPhoto() {
        String path = PhotoGallery.getInstance().getPath(position, galleryIndex);
        if (path == null) {
            onBackPressed();
            return;
        }
        shownPath = path;
        Glide.with(this).load(path).into(photoImage);
    }

    /** The editor adds its saved photo at the head of the same list: find the shown photo again. */
    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, where it finds the same index; if the path is no
        // longer in the list, position stays as it was.
        int index = PhotoGallery.getInstance().listFor(galleryIndex).indexOf(shownPath);
        if (index >= 0) {
            position = index;
        }
    }

    private void deletePhoto() {
        String path = PhotoGallery.getInstance().getPath(position, galleryIndex);
        if (path == null) {
            return;
        }
        PhotoGallery.getInstance().removeItem(position, galleryIndex);
        new File(path).delete();
        // Keeps position inside the shortened list: deleting index 2 of three photos leaves two,
        // so position becomes 1. Deleting from the middle keeps the index, which now holds the
        // next photo.
        position = Math.min(position, PhotoGallery.getInstance().sizeOf(galleryIndex) - 1);
        showPhoto();
    }

    public void handleAction() {
        Intent intent = new Intent(this, EditPhotoActivity.class);
        intent.putExtra("pos", position);
        intent.putExtra("isNight", galleryIndex);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Only when this screen was opened from MyCreation is that screen started again, on the
        // page of the same list; otherwise finishing returns to whatever screen was below.
        if ("create".equals(source)) {
            startActivity(new Intent(this, MyCreation.class).putExtra("isNight", galleryIndex));
        }
        finish();
    }
}
