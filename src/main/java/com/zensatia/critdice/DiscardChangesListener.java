/*
 * Handles the confirm button of the discard prompt: it closes the prompt, hides the keyboard for
 * the edit dialog's view, then closes the edit dialog without saving.
 */
package com.zensatia.critdice;

import android.view.View;

class DiscardChangesListener implements View.OnClickListener {
    final EditFavoriteFragment fragment;
    final SimpleAlertDialog dialog;

    DiscardChangesListener(EditFavoriteFragment fragment, SimpleAlertDialog dialog) {
        this.fragment=fragment;
        this.dialog=dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        MainActivity.hideKeyboard(fragment.getActivity(), fragment.getView());
        fragment.dismiss();
    }
}
