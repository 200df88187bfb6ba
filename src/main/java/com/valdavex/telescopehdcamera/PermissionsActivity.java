/*
 * Gate screen that checks the camera permission on each resume and opens MainActivity once the
 * permission is granted. The permission is requested at most once per instance. A denial shows
 * permissionLayout, and btnTurnOn_Click opens the app's system settings page so the permission can
 * be granted there; the next onResume then passes the check.
 */
package com.valdavex.telescopehdcamera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionsActivity extends AppCompatActivity {

    /**
     * Set before the first request, so later resumes, such as returning from the dialog or from
     * settings, do not prompt again.
     */
    private boolean permissionRequested;
    private LinearLayout permissionLayout;
    /**
     * Both onResume and the permission result can call openMainActivity; this flag lets only the
     * first call start MainActivity.
     */
    private boolean launchedMain;

    private void openMainActivity() {
        if (!launchedMain) {
            launchedMain = true;
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    public void btnTurnOn_Click(View view) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        permissionLayout = findViewById(R.id.main_layout);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                // Every result must be granted. An empty array, as when the request is
                // interrupted, skips the loop and opens MainActivity.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        permissionLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                openMainActivity();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openMainActivity();
        } else if (!permissionRequested) {
            permissionRequested = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
        }
    }
}
