package com.zensatia.critdice;

/**
 * Callbacks for adding a favorite and for moving one up or down in the list order.
 */
public interface FavoriteOrderListener {
    void addFavorite(Favorite favorite);
    void moveFavoriteUp(Favorite favorite);
    void moveFavoriteDown(Favorite favorite);
}
