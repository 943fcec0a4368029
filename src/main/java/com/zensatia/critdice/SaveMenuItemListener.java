/*
 * Runs saveFavorite for any toolbar menu item click, without checking which item was chosen. It
 * returns true to report the click as handled.
 */
package com.zensatia.critdice;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

class SaveMenuItemListener implements Toolbar.OnMenuItemClickListener {
    final EditFavoriteFragment fragment;

    SaveMenuItemListener(EditFavoriteFragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        fragment.saveFavorite();
        return true;
    }
}
