/*
 * Sends a click on the edit dialog's cancel button to discardChanges, which asks before any
 * entries are thrown away.
 */
package com.zensatia.critdice;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final EditFavoriteFragment fragment;

    CancelClickListener(EditFavoriteFragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.discardChanges();
    }
}
