/*
 * Acts on a history row's popup menu for one roll: removes it, asks to clear all history, or opens
 * an editor dialog prefilled with the roll's dice input so it can be saved as a favorite.
 */
package com.zensatia.critdice;

import android.os.Bundle;
import android.view.MenuItem;

class HistoryMenuItemListener implements android.support.v7.widget.PopupMenu.OnMenuItemClickListener {
	final HistoryFragment fragment;
	final PreviousRoll roll;

	HistoryMenuItemListener(HistoryFragment fragment, PreviousRoll roll) {
		this.fragment = fragment;
		this.roll = roll;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Stays true for the three known items; unknown items return false so the click is left
		// unhandled.
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.menuItemHistoryRemove:
				MainActivity.getHistoryDataSource().removeHistory(roll);
				break;
			case R.id.menuItemHistoryClear:
				fragment.confirmClearHistory();
				break;
			case R.id.menuItemHistoryMakeFavorite:
				android.support.v4.app.FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
				EditFavoriteFragment efragment = new EditFavoriteFragment();
				Bundle bundle = new Bundle();
				bundle.putString("input", roll.getResult().getInputText());
				efragment.setArguments(bundle);
				efragment.show(fm, fragment.getString(R.string.create_favorite));
				break;
			default:
				result = false;
		}
		return result;
	}
}
