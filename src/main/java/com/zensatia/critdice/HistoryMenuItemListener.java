package com.zensatia.critdice;

import android.os.Bundle;
import android.view.MenuItem;

class HistoryMenuItemListener implements android.support.v7.widget.ch.b {
	final HistoryFragment fragment;
	final PreviousRoll roll;

	HistoryMenuItemListener(HistoryFragment fragment, PreviousRoll roll) {
		this.fragment = fragment;
		this.roll = roll;
	}

	@Override
	public boolean a(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.menuItemHistoryRemove:
				MainActivity.getHistoryDataSource().removeHistory(roll);
				break;
			case R.id.menuItemHistoryClear:
				fragment.confirmClearHistory();
				break;
			// Make Favorite passes the roll's input under the key "input" to prefill the editor.
			case R.id.menuItemHistoryMakeFavorite:
				android.support.v4.app.ab fm = fragment.j().f();
				EditFavoriteFragment efragment = new EditFavoriteFragment();
				Bundle bundle = new Bundle();
				bundle.putString("input", roll.getResult().getInput());
				efragment.g(bundle);
				efragment.a(fm, fragment.a(R.string.create_favorite));
				break;
			default:
				result = false;
		}
		return result;
	}
}
