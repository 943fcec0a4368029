/*
 * Dispatches a favorite's popup menu choices to the fragment: delete asks for confirmation, edit
 * opens editing, and the move items reorder the favorite within the fragment's adapter.
 */
package com.zensatia.critdice;

import android.view.MenuItem;
import android.widget.PopupMenu;

class FavoriteMenuListener implements PopupMenu.OnMenuItemClickListener {
	final FavoritesFragment fragment;
	final Favorite favorite;

	FavoriteMenuListener(FavoritesFragment fragment, Favorite favorite) {
		this.fragment = fragment;
		this.favorite = favorite;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Defaults to handled; the move cases and unknown items reset it to false, so only delete
		// and edit report the click as consumed.
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.menuItemFavoriteDelete:
				fragment.confirmDeleteFavorite(favorite);
				break;
			case R.id.menuItemFavoriteEdit:
				fragment.editFavorite(favorite);
				break;
			case R.id.menuItemFavoriteMoveUp:
				fragment.favoritesAdapter.moveUp(favorite);
				result = false;
				break;
			case R.id.menuItemFavoriteMoveDown:
				fragment.favoritesAdapter.moveDown(favorite);
				result = false;
				break;
			default:
				result = false;
		}
		return result;
	}
}
