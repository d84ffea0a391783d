/*
 * Hosts the signed-in gallery screen: a toolbar with a navigation drawer, and a ViewPager whose
 * tabs each show a GalleryFragment for one entry of TYPES. onCreate must find the pager and tab
 * views before it calls setScreen. setScreen builds a new adapter each time, so the fragments are
 * created again; refreshActivity asks for the same rebuild. The static galleryActivity field holds
 * the most recently created instance for other code to reach.
 */
package com.zennetia.fortunatepeople.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.zennetia.fortunatepeople.R;
import com.zennetia.fortunatepeople.extra.L;
import com.zennetia.fortunatepeople.fragment.GalleryFragment;
import com.zennetia.fortunatepeople.fragment.NavigationDrawerFragment;

/**
 * The signed-in home: one tab for each kind of chant that GalleryFragment lists.
 */
public class GalleryActivity extends AppCompatActivity {

    /**
     * Sets the tab order and titles, and its length sets the tab count; each entry is passed to
     * GalleryFragment.newInstance as the kind of list to show.
     */
    private static final String[] TYPES = {"All", "Uploaded", "Not Uploaded"};
    @SuppressLint("StaticFieldLeak")
    public static GalleryActivity galleryActivity;
    NavigationDrawerFragment drawerFragment;
    ViewPager viewPager;
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // Assigned before the views are wired, and replaced each time a newer instance is created.
        galleryActivity = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Gallery");
        }
        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // onOptionsItemSelected sends the home button to this drawer, so setUp must run before any
        // menu event arrives.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, findViewById(R.id.drawerLayout), toolbar);

        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        setScreen();
    }

    /**
     * Sets the tabs up again with fresh fragments, so each one reloads its list.
     */
    public void setScreen() {
        // The selected tab is saved because a new adapter puts the pager back on the first page.
        // For example, if "Not Uploaded" (index 2) was showing, it is selected again after the
        // rebuild.
        int current = viewPager.getCurrentItem();
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return GalleryFragment.newInstance(TYPES[position]);
            }

            @Override
            public int getCount() {
                return TYPES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TYPES[position];
            }
        });
        // The tabs are linked again after the adapter swap, so their titles come from the new
        // adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(current);
    }

    public void refreshActivity() {
        setScreen();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            drawerFragment.toggleDrawer();
            return true;
        }
        // Other items are not handled here; returning false lets the system process them.
        return false;
    }

    /**
     * Opens the choose dialog.
     * @param v - Record Button
     */
    public void onRecordActionButtonClick(View v) {
        L.openChooseDialog(this);
    }
}
