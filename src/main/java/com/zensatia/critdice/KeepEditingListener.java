/*
 * Handles the negative button of the discard prompt by closing only that prompt, so the user
 * returns to the unchanged edit dialog.
 */
package com.zensatia.critdice;

import android.view.View;

class KeepEditingListener implements View.OnClickListener {
    final EditFavoriteFragment fragment;
    final SimpleAlertDialog dialog;

    KeepEditingListener(EditFavoriteFragment fragment, SimpleAlertDialog dialog) {
        this.fragment=fragment;
        this.dialog=dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
