/*
 * Provides a drawer list that opens one screen per entry, plus the toggle that links the drawer to
 * a toolbar. The host activity must call setUp after setting its layout, passing the drawer layout
 * and the id of the view that holds this fragment. Both item clicks and toggleDrawer use the
 * fields that setUp stores. ITEMS and SCREENS are parallel arrays indexed by the clicked position.
 */
package com.zennetia.fortunatepeople.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zennetia.fortunatepeople.R;
import com.zennetia.fortunatepeople.activity.GalleryActivity;
import com.zennetia.fortunatepeople.activity.ResetPasswordActivity;

/**
 * The drawer of the screens with a toolbar: it takes a signed-in user to the gallery or to the
 * password reset.
 */
public class NavigationDrawerFragment extends Fragment {

    private static final String[] ITEMS = {"Gallery", "Reset Password"};
    /**
     * Must keep the same order and length as ITEMS, since a click at position n opens SCREENS[n].
     */
    private static final Class<?>[] SCREENS = {GalleryActivity.class, ResetPasswordActivity.class};
    private DrawerLayout mDrawerLayout;
    private View containerView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView drawerList = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerList.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, ITEMS));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer closes first, even when the chosen screen is already the current one.
                mDrawerLayout.closeDrawer(containerView);
                // Nothing is started when the host already is that screen; for example, choosing
                // Gallery from GalleryActivity only closes the drawer.
                if (!SCREENS[position].isInstance(getActivity())) {
                    // An open gallery below is brought back instead of stacking another
                    startActivity(new Intent(getActivity(), SCREENS[position]).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            }
        });
        return drawerList;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Stores the drawer's own view, which open, close and isDrawerOpen take as their argument.
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(drawerToggle);
        // Posted so that syncState runs after the current layout pass, which lets the toggle icon
        // match the drawer's state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }

    /**
     * Called from the host's home button. Both fields stay null until setUp has run.
     */
    public void toggleDrawer() {
        if (mDrawerLayout.isDrawerOpen(containerView)) {
            mDrawerLayout.closeDrawer(containerView);
        } else {
            mDrawerLayout.openDrawer(containerView);
        }
    }
}
