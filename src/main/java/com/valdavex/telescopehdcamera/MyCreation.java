/*
 * Shows saved creations in a three-page ViewPager2, with three text views acting as tabs. Tapping
 * a tab's text jumps to its page, and a page-change callback recolours the labels so the current
 * page's label uses the highlight colour. The starting page comes from the "isNight" extra. The
 * icon button leaves the screen behind a 1000 ms double-tap guard.
 */
package com.valdavex.telescopehdcamera;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import adapter.CreationPagerAdapter;
import app.binding.PagerScreenBinding;

public class MyCreation extends AppCompatActivity {

    public PagerScreenBinding binding;
    public long lastClickTime = 0;
    /**
     * Tab texts map to pages out of their names' order: subtitleText to page 0, dateText to page
     * 1, titleText to page 2.
     */
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == binding.titleText.getId()) {
                binding.pager.setCurrentItem(2);
            } else if (id == binding.subtitleText.getId()) {
                binding.pager.setCurrentItem(0);
            } else if (id == binding.dateText.getId()) {
                binding.pager.setCurrentItem(1);
            }
        }
    };
    private final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);


        }

        // Runs for swipes as well as tab taps, so the labels follow the page either way.
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);

            updateTabColors(position);

        }
    };

    private void initPager() {
        binding.titleText.setOnClickListener(tabClickListener);
        binding.subtitleText.setOnClickListener(tabClickListener);
        binding.dateText.setOnClickListener(tabClickListener);

        // Defaults to page 0 when the extra is missing.
        int selectedTab = getIntent().getIntExtra("isNight", 0);
        binding.pager.setAdapter(new CreationPagerAdapter(getSupportFragmentManager(), getLifecycle()));
        // Registered before setCurrentItem so that a move to the starting page also reaches
        // updateTabColors.
        binding.pager.registerOnPageChangeCallback(pageChangeCallback);
        binding.pager.setCurrentItem(selectedTab);
    }

    /**
     * Highlights one label with shutter_clr and sets the other two to white, using the same page
     * mapping as tabClickListener. An index outside 0 to 2 leaves the colours unchanged.
     */
    public void updateTabColors(int selectedTab) {
        // Always the page-0 label; its selected state is cleared at the end whichever page is
        // shown.
        TextView selectedText = binding.subtitleText;

        if (selectedTab == 0) {
            selectedText.setTextColor(getResources().getColor(R.color.shutter_clr));
            binding.titleText.setTextColor(getResources().getColor(R.color.white));
            binding.dateText.setTextColor(getResources().getColor(R.color.white));
        } else if (selectedTab == 1) {
            selectedText.setTextColor(getResources().getColor(R.color.white));
            binding.titleText.setTextColor(getResources().getColor(R.color.white));
            binding.dateText.setTextColor(getResources().getColor(R.color.shutter_clr));
        } else if (selectedTab == 2) {
            selectedText.setTextColor(getResources().getColor(R.color.white));
            binding.titleText.setTextColor(getResources().getColor(R.color.shutter_clr));
            binding.dateText.setTextColor(getResources().getColor(R.color.white));
        }
        selectedText.setSelected(false);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PagerScreenBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initPager();


        binding.iconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Taps within 1000 ms of the last accepted one are ignored.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                } else {
                    lastClickTime = SystemClock.elapsedRealtime();

                    onBackPressed();
                }

            }
        });

    }


}
