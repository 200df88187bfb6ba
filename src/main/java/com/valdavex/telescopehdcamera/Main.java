/*
 * Home screen that lists the camera modes in a two-column grid; tapping item 0, 1 or 2 starts the
 * matching camera activity, and other positions do nothing. A local broadcast receiver for
 * "alltelescope" is registered in onCreate and unregistered in onDestroy.
 */
package com.valdavex.telescopehdcamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.ImageAdapter;

public class Main extends AppCompatActivity implements ImageAdapter.ImageClickListener {

    Toolbar toolbar;
    RecyclerView recyclerView;
    ImageAdapter imageAdapter;
    View footerView;
    int isNight;
    /**
     * Kept so that onDestroy unregisters the same instance that was registered.
     */
    private BroadcastReceiver receiver;

    public void registerBroadcastReceiver() {
        LocalBroadcastManager.getInstance(this.getBaseContext()).registerReceiver(receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                try {
                    int night = isNight;
                } catch (NullPointerException exception) {
                }
            }
        }, new IntentFilter("alltelescope"));


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_preview);

        recyclerView = findViewById(R.id.recyclerView);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.nav_icon);

        setSupportActionBar(toolbar);
        registerBroadcastReceiver();

        // Inflated without a parent, so its root layout params are not applied until it is
        // attached somewhere.
        footerView = getLayoutInflater().inflate(R.layout.add_banner_layout, null);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The navigation icon closes this screen.
                finish();
            }
        });

        imageAdapter = new ImageAdapter(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(imageAdapter);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this.getBaseContext()).unregisterReceiver(receiver);
    }

    @Override
    public void onImageClick(int pos) {


        // Positions map to the standard, black and thermal MainActivity classes in that order; any
        // other position is ignored.
        switch (pos) {


            case 0:
                startActivity(new Intent(Main.this, MainActivity.class));

                break;

            case 1:
                startActivity(new Intent(Main.this, com.valdavex.telescopehdcamera.black.MainActivity.class));


                break;

            case 2:
                startActivity(new Intent(Main.this, com.valdavex.telescopehdcamera.thermal.MainActivity.class));
                break;

        }
    }

}
