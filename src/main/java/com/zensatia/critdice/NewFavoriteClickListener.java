/*
 * Opens the new-favorite dialog, except that non-elite users who already have 8 or more favorites
 * are shown an upgrade dialog instead.
 */
package com.zensatia.critdice;

import android.view.View;

class NewFavoriteClickListener implements View.OnClickListener {
	final FavoritesFragment fragment;

	NewFavoriteClickListener(FavoritesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Example: with 8 favorites and no elite, the upgrade prompt appears; with 7, the dialog
		// opens.
		if (!MainActivity.isElite() && MainActivity.getRollManager().getAllFavorites().size() >= 8) {
			MainActivity.getInstance().showUpgradeDialogWithMessage(R.string.limited_favorites);
		} else {
			android.support.v4.app.FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
			new EditFavoriteFragment().show(fm, fragment.getString(R.string.new_favorite));
		}
	}
}
