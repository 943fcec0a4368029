/*
 * Closes the delete confirmation dialog without deleting anything; DiceSoundsFragment wires it to
 * the negative button.
 */
package com.zensatia.critdice;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final DiceSoundsFragment fragment;
    final SimpleAlertDialog dialog;

    DismissClickListener(DiceSoundsFragment fragment, SimpleAlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
