/*
 * Closes the owning sounds fragment when the toolbar's navigation button is clicked.
 */
package com.zensatia.critdice;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final DiceSoundsFragment fragment;

    BackClickListener(DiceSoundsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.dismiss();
    }
}
