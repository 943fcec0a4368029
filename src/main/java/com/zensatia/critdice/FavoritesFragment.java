/*
 * Builds the grouped list from the roll manager's favorites and reopens the categories saved in
 * the app preferences. Rows, menus and dialogs are wired to package-level listener classes that
 * call back into the methods here. A roll builds a result from the favorite's cached expression,
 * shows it in one reused popup and adds it to the history. Changes reported through
 * FavoriteOrderListener are applied to the current adapter in place, while refreshFavorites
 * replaces the adapter entirely.
 */
package com.zensatia.critdice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;

import java.util.Set;

/**
 * Third tab: the favorites grouped by category. A tap rolls a favorite; its menu button, or a long
 * press, offers edit, delete, move up and move down. The list follows FavoritesDataSource.
 */
public class FavoritesFragment extends Fragment implements View.OnClickListener, FavoriteOrderListener {
    FavoritesAdapter favoritesAdapter;
    SimpleAlertDialog deleteDialog;
    private ExpandableListView favoritesListView;
    private ResultPopup resultPopup;
    private FavoritesDataSource favoritesSource;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        // Registered once with each activity's data source, however often the view is rebuilt.
        if (favoritesSource != MainActivity.getRollManager()) {
            favoritesSource = MainActivity.getRollManager();
            favoritesSource.addListener(this);
        }
        favoritesListView = (ExpandableListView) view.findViewById(R.id.expandableListViewFavorites);
        favoritesListView.setOnGroupExpandListener(new GroupExpandListener(this));
        favoritesListView.setOnGroupCollapseListener(new GroupCollapseListener(this));
        view.findViewById(R.id.buttonNewFavorite).setOnClickListener(new NewFavoriteClickListener(this));
        // Runs after the list view is found, because refreshFavorites sets its adapter and expands
        // groups on it.
        refreshFavorites();
        return view;
    }

    /**
     * Rebuilds the list from the database and opens the groups that were left open.
     */
    void refreshFavorites() {
        // Replaces the adapter outright rather than updating it; the listener callbacks below then
        // act on this new one.
        favoritesAdapter = new FavoritesAdapter(this, getActivity(), MainActivity.getRollManager().getAllFavorites());
        favoritesListView.setAdapter(favoritesAdapter);
        Set<String> expandedGroups = MainActivity.getAppPreferences().getExpandedCategories();
        for (int i = 0; i < favoritesAdapter.getGroupCount(); i++) {
            // Groups are matched against the saved names through toString, so a saved category
            // that no longer exists simply opens nothing.
            if (expandedGroups.contains(favoritesAdapter.getGroup(i).toString())) {
                favoritesListView.expandGroup(i);
            }
        }
    }

    void onFavoriteClick(View view, Favorite favorite) {
        // buildResult rolls anew on every tap, using the roller cached on the favorite.
        RollResult result = favorite.getRoller().buildResult();
        // Made on the first roll and reused after that, anchored to this fragment's root view.
        if (resultPopup == null) {
            resultPopup = new ResultPopup(getView());
        }
        // The title is the category, a spaced dash, then the name, for example "Combat -
        // Fireball".
        resultPopup.showResult(result, favorite.getCategory() + " - " + favorite.getName());
        MainActivity.getHistoryDataSource().addHistory(new PreviousRoll(result, favorite));
        // Redraws the rows so the rolled favorite can show its latest result.
        favoritesAdapter.notifyDataSetChanged();
    }

    void onFavoriteLongClick(View view, Favorite favorite) {
        showFavoriteMenu(view, favorite);
    }

    // A row's menu button; the row's favorite is in the button's tag.
    @Override
    public void onClick(View view) {
        // Posted rather than run at once, so the popup opens once this click has finished.
        view.post(new FavoriteMenuRunnable(this, view));
    }

    void showFavoriteMenu(View view, Favorite favorite) {
        PopupMenu menu = new PopupMenu(getActivity(), view);
        menu.inflate(R.menu.menu_favorite);
        // Moving needs a neighbour in the same category.
        int index = favoritesAdapter.indexOfFavorite(favorite);
        // The index is compared with the size of the favorite's own category. The first row hides
        // Move up, and the last row (index count - 1) hides Move down; with 3 favorites, index 2
        // shows only Move up, and a category of one hides both.
        int count = favoritesAdapter.getChildrenCount(favoritesAdapter.indexOfCategory(favorite.getCategory()));
        menu.getMenu().findItem(R.id.menuItemFavoriteMoveUp).setVisible(index > 0);
        menu.getMenu().findItem(R.id.menuItemFavoriteMoveDown).setVisible(index < count - 1);
        menu.setOnMenuItemClickListener(new FavoriteMenuListener(this, favorite));
        menu.show();
    }

    void confirmDeleteFavorite(Favorite favorite) {
        // Stored in the field before show, so FavoriteDeleteCancelClickListener finds this dialog
        // and not an older one.
        deleteDialog = new SimpleAlertDialog();
        deleteDialog.setNegativeListener(new FavoriteDeleteCancelClickListener(this));
        deleteDialog.setPositiveListener(new FavoriteDeleteClickListener(this, favorite));
        String message = getString(R.string.delete_favorite);
        deleteDialog.setMessage(message);
        deleteDialog.setNegativeText(getString(R.string.cancel));
        deleteDialog.setPositiveText(getString(R.string.delete));
        // The message text doubles as the fragment manager tag.
        deleteDialog.show(getActivity().getSupportFragmentManager(), message);
    }

    void editFavorite(Favorite favorite) {
        EditFavoriteFragment editor = new EditFavoriteFragment();
        Bundle bundle = new Bundle();
        // Passed under the key "favorite", which the editor must read back with the same key.
        bundle.putSerializable("favorite", favorite);
        editor.setArguments(bundle);
        // The localized title string serves as the fragment tag.
        editor.show(getActivity().getSupportFragmentManager(), getString(R.string.modify_favorite));
    }

    @Override
    public void onFavoriteCreated(Favorite favorite) {
        // The adapter is null until the first view is made, so events before then are dropped; the
        // next refreshFavorites reloads everything from getAllFavorites anyway.
        if (favoritesAdapter != null) {
            favoritesAdapter.addFavorite(favorite);
        }
    }

    @Override
    public void onFavoriteDeleted(Favorite favorite) {
        if (favoritesAdapter != null) {
            favoritesAdapter.removeFavorite(favorite);
        }
    }

    @Override
    public void onFavoriteModified(Favorite favorite) {
        if (favoritesAdapter != null) {
            favoritesAdapter.updateFavorite(favorite);
        }
    }
}
