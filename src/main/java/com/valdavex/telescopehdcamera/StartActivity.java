/*
 * Launcher screen with three buttons, each wired to a listener object built with this activity.
 * The three public click methods open, in turn, the permission screen that comes before the
 * camera, the Main screen of camera modes, and MyCreation with its saved photos. Each one starts a
 * new activity on top of this one.
 */
package com.valdavex.telescopehdcamera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.res.StartCameraClickListener;
import app.res.StartModesClickListener;
import app.res.StartCreationsClickListener;

/**
 * The launcher: opens the camera (through the permission screen), the choice of camera modes, or the saved photos.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViewById(R.id.startCameraButton).setOnClickListener(new StartCameraClickListener(this));
        findViewById(R.id.startModesButton).setOnClickListener(new StartModesClickListener(this));
        findViewById(R.id.startCreationsButton).setOnClickListener(new StartCreationsClickListener(this));
    }

    public void onCameraButtonClick(View view) {
        startActivity(new Intent(this, PermissionsActivity.class));
    }

    public void onModesButtonClick(View view) {
        startActivity(new Intent(this, Main.class));
    }

    public void onCreationsButtonClick(View view) {
        startActivity(new Intent(this, MyCreation.class));
    }
}
