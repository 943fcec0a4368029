/*
 * Routes any toolbar menu click to the dialog's saveSound, reporting it handled only when a
 * checked sound was saved.
 */
package com.zensatia.critdice;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

class MenuItemClickListener implements Toolbar.OnMenuItemClickListener {
    final DiceSoundDialogFragment owner;

    MenuItemClickListener(DiceSoundDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return owner.saveSound();
    }
}
