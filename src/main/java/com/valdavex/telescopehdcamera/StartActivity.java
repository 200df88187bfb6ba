package com.valdavex.telescopehdcamera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.res.StartClickListenerA;
import app.res.StartClickListenerB;
import app.res.StartClickListenerC;

/**
 * The launcher: opens the camera (through the permission screen), the choice of camera modes, or the saved photos.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViewById(R.id.startCameraButton).setOnClickListener(new StartClickListenerA(this));
        findViewById(R.id.startModesButton).setOnClickListener(new StartClickListenerB(this));
        findViewById(R.id.startCreationsButton).setOnClickListener(new StartClickListenerC(this));
    }

    public void onFirstButtonClick(View view) {
        startActivity(new Intent(this, PermissionsActivity.class));
    }

    public void onSecondButtonClick(View view) {
        startActivity(new Intent(this, Main.class));
    }

    public void onThirdButtonClick(View view) {
        startActivity(new Intent(this, MyCreation.class));
    }
}
