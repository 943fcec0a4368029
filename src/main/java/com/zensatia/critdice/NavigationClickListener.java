/*
 * Treats the toolbar's navigation button like cancel, routing it through discardChanges so that
 * unsaved edits raise a confirmation prompt.
 */
package com.zensatia.critdice;

import android.view.View;

class NavigationClickListener implements View.OnClickListener {
    final EditFavoriteFragment fragment;

    NavigationClickListener(EditFavoriteFragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.discardChanges();
    }
}
