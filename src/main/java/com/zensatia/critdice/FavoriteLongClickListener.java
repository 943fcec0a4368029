/*
 * Forwards a long press on a favorite's card to the adapter's fragment. Returning true marks the
 * long press as consumed, so no ordinary click follows it.
 */
package com.zensatia.critdice;

import android.view.View;

class FavoriteLongClickListener implements View.OnLongClickListener {
    final FavoritesAdapter adapter;
    final Favorite favorite;

    FavoriteLongClickListener(FavoritesAdapter adapter, Favorite favorite) {
        this.adapter=adapter;
        this.favorite=favorite;
    }

    @Override
    public boolean onLongClick(View view) {
        adapter.fragment.onFavoriteLongClick(view,favorite);
        return true;
    }
}
