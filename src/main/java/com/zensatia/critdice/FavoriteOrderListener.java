package com.zensatia.critdice;

/**
 * Callbacks that FavoritesDataSource sends after a favorite is created, deleted or modified.
 */
public interface FavoriteOrderListener {
    void onFavoriteCreated(Favorite favorite);
    void onFavoriteDeleted(Favorite favorite);
    void onFavoriteModified(Favorite favorite);
}
