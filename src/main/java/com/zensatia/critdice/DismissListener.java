/*
 * A click handler that closes the result popup it was built with, reaching it through the popup's
 * self-reference.
 */
package com.zensatia.critdice;

import android.view.View;

class DismissListener implements View.OnClickListener {
    ResultPopup parent;
    DismissListener(ResultPopup parent) {
        this.parent = parent;
    }
    @Override
    public void onClick(View v) {
        parent.popup.dismiss();
    }
}
