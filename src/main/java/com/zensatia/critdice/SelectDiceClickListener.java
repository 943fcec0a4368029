/*
 * Opens the dice picker from the edit dialog. It hides the keyboard and passes the current
 * expression under the "input" key. It also registers the edit dialog as the picker's
 * OnInputListener, whose onInput applies any non-empty expression it receives to diceInput and the
 * dice button.
 */
package com.zensatia.critdice;

import android.os.Bundle;
import android.view.View;

class SelectDiceClickListener implements View.OnClickListener {
    final EditFavoriteFragment fragment;

    SelectDiceClickListener(EditFavoriteFragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public void onClick(View view) {
        MainActivity.hideKeyboard(fragment.getActivity(), fragment.getView());
        android.support.v4.app.FragmentManager fm=fragment.getActivity().getSupportFragmentManager();
        SelectDiceDialog dialog=new SelectDiceDialog();
        Bundle b=new Bundle();
        b.putString("input",fragment.diceInput);
        dialog.setArguments(b);
        dialog.addListener(fragment);
        dialog.show(fm,fragment.getString(R.string.select_dice));
    }
}
