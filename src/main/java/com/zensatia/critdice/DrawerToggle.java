/*
 * Drawer toggle that, on top of the standard behavior, passes open and close events to the
 * fragment's callbacks and refreshes the activity's options menu. The callbacks are called before
 * the isAdded check, so they fire even when the fragment is detached. Menu refresh and the
 * preference write only happen while the fragment is added, because they need its activity. On the
 * first open, it sets drawerLearned and stores "navigation_drawer_learned" as true in the default
 * preferences, so later opens skip that write.
 */
package com.zensatia.critdice;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

class DrawerToggle extends ActionBarDrawerToggle {
    final NavigationDrawerFragment fragment;

    DrawerToggle(NavigationDrawerFragment fragment, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.fragment = fragment;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);

        // Forward event to any activity that wants it
        fragment.callbacks.onDrawerClosed();

        if (!fragment.isAdded()) {
            return;
        }

        fragment.getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);

        // Forward event to any activity that wants it
        fragment.callbacks.onDrawerOpened();

        if (!fragment.isAdded()) {
            return;
        }

        if (!fragment.drawerLearned) {
            // Remember that the user has opened the drawer
            fragment.drawerLearned = true;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
            // apply saves in the background, and drawerLearned is already true in memory, so a
            // quick second open does not write again.
            sp.edit().putBoolean("navigation_drawer_learned", true).apply();
        }

        fragment.getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
    }
}
