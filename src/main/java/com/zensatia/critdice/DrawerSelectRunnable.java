package com.zensatia.critdice;

/**
 * Defers a call to the fragment's drawerToggle.syncState until the runnable runs.
 */
class DrawerSelectRunnable implements Runnable {
    final NavigationDrawerFragment fragment;

    DrawerSelectRunnable(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.drawerToggle.syncState();
    }
}
