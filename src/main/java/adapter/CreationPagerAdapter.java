/*
 * Backs a ViewPager2 with a fixed count of three pages. Each page is a new GalleryFragment given
 * its position, 0 to 2. FragmentStateAdapter keeps or rebuilds those fragments through the manager
 * and lifecycle passed in.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.res.GalleryFragment;

/**
 * MyCreation's three pages: the thermal, binoculars and gps folders' photos.
 */
public class CreationPagerAdapter extends FragmentStateAdapter {

    public CreationPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @Override
    public Fragment createFragment(int position) {
        return new GalleryFragment(position);
    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
