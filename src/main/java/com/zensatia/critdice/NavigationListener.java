/*
 * The toolbar navigation handler: it passes the current tab's expression to the dialog's listeners
 * if it is valid, then closes the dialog.
 */
package com.zensatia.critdice;

import android.view.View;

class NavigationListener implements View.OnClickListener {
    final SelectDiceDialog dialog;
    NavigationListener(SelectDiceDialog selectDiceDialog) {
        dialog = selectDiceDialog;
    }
    @Override
    public void onClick(View v) {
        dialog.notifyListeners();
        dialog.dismiss();
    }
}
