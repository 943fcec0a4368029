/*
 * Confirms deleting one favorite: closes the fragment's delete dialog, removes the favorite
 * through the roll manager, then refreshes the fragment's favorites list so the removal shows.
 */
package com.zensatia.critdice;

import android.view.View;

class FavoriteDeleteClickListener implements View.OnClickListener {
	final FavoritesFragment fragment;
	final Favorite favorite;

	FavoriteDeleteClickListener(FavoritesFragment fragment, Favorite favorite) {
		this.fragment = fragment;
		this.favorite = favorite;
	}

	@Override
	public void onClick(View v) {
		fragment.deleteDialog.dismiss();
		MainActivity.getRollManager().deleteFavorite(favorite);
		fragment.refreshFavorites();
	}
}
