/*
 * Handles the replace button of the overwrite prompt. It closes the prompt first, then has the
 * edit dialog delete the clashing favorite it carries and save the current entries.
 */
package com.zensatia.critdice;

import android.view.View;

class ReplaceFavoriteListener implements View.OnClickListener {
    final EditFavoriteFragment fragment;
    final SimpleAlertDialog dialog;
    final Favorite favorite;

    ReplaceFavoriteListener(EditFavoriteFragment fragment, SimpleAlertDialog dialog, Favorite favorite) {
        this.fragment=fragment;
        this.dialog=dialog;
        this.favorite=favorite;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        fragment.replaceFavorite(favorite);
    }
}
