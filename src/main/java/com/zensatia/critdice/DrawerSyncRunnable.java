package com.zensatia.critdice;

/**
 * Calls drawerLayout.closeDrawer on the drawer view, then drawerToggle.syncState, in that order.
 */
class DrawerSyncRunnable implements Runnable {
    final NavigationDrawerFragment fragment;

    DrawerSyncRunnable(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.drawerLayout.closeDrawer(fragment.drawerView);
        fragment.drawerToggle.syncState();

    }
}
