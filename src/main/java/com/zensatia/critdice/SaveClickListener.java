/*
 * Sends a click on the edit dialog's save button to saveFavorite, which validates the entries
 * before storing anything.
 */
package com.zensatia.critdice;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
    final EditFavoriteFragment fragment;

    SaveClickListener(EditFavoriteFragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.saveFavorite();
    }
}
