/*
 * Reads the fragment's deleteDialog at click time, so it dismisses whichever dialog
 * confirmDeleteFavorite created last.
 */
package com.zensatia.critdice;

import android.view.View;

/**
 * Only closes the delete dialog; nothing is deleted or refreshed.
 */
class FavoriteDeleteCancelClickListener implements View.OnClickListener {
	final FavoritesFragment fragment;

	FavoriteDeleteCancelClickListener(FavoritesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.deleteDialog.dismiss();
	}
}
