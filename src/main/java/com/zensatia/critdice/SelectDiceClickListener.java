package com.zensatia.critdice;

import android.os.Bundle;
import android.view.View;

/**
 * Opens the dice picker seeded with the current expression; the fragment is registered as listener
 * so the result arrives through onInput.
 */
class SelectDiceClickListener implements View.OnClickListener {
    final EditFavoriteFragment fragment;

    SelectDiceClickListener(EditFavoriteFragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public void onClick(View view) {
        MainActivity.hideKeyboard(fragment.j(), fragment.s());
        android.support.v4.app.ab fm=fragment.j().f();
        SelectDiceDialog dialog=new SelectDiceDialog();
        Bundle b=new Bundle();
        b.putString("input",fragment.diceInput);
        dialog.g(b);
        dialog.addListener(fragment);
        dialog.a(fm,fragment.a(R.string.select_dice));
    }
}
