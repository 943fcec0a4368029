/*
 * Ties one favorite to a card click and forwards the clicked view and that favorite to the
 * adapter's fragment through onFavoriteClick.
 */
package com.zensatia.critdice;

import android.view.View;

class FavoriteClickListener implements View.OnClickListener {
    final FavoritesAdapter adapter;
    final Favorite favorite;

    FavoriteClickListener(FavoritesAdapter adapter, Favorite favorite) {
        this.adapter=adapter;
        this.favorite=favorite;
    }

    @Override
    public void onClick(View view) {
        adapter.fragment.onFavoriteClick(view, favorite);
    }
}
