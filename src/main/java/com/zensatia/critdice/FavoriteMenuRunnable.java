/*
 * Opens the favorite menu anchored to the stored view. FavoritesFragment posts this runnable, so
 * the menu opens only after the current click handling has returned.
 */
package com.zensatia.critdice;

import android.view.View;

/**
 * The view's tag must hold the Favorite; any other tag type throws ClassCastException.
 */
class FavoriteMenuRunnable implements Runnable {
	final View view;
	final FavoritesFragment fragment;

	FavoriteMenuRunnable(FavoritesFragment fragment, View view) {
		this.fragment = fragment;
		this.view = view;
	}

	@Override
	public void run() {
		Favorite favorite = (Favorite) view.getTag();
		fragment.showFavoriteMenu(view, favorite);
	}
}
