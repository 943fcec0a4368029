/*
 * Rebuilds the dialog's value spinner each time a die type is selected, passing the root view
 * stored at construction, which supplies only the context.
 */
package com.zensatia.critdice;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final DiceSoundDialogFragment owner;
    final View view;

    SpinnerSelectionListener(DiceSoundDialogFragment owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        owner.updateValueSpinner(this.view);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
