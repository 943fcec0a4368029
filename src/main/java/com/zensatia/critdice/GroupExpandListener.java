/*
 * When a group expands, adds its name to the expanded categories saved in app preferences, the
 * counterpart of the collapse listener.
 */
package com.zensatia.critdice;

import android.widget.ExpandableListView;

import java.util.HashSet;
import java.util.Set;

class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
	final FavoritesFragment fragment;

	GroupExpandListener(FavoritesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		String groupName = fragment.favoritesAdapter.getGroup(groupPosition).toString();
		// Edits a copy of the stored set and saves it only when the name was not yet in it, so
		// repeated expands cause no write.
		Set<String> expandedGroups = new HashSet<>(MainActivity.getAppPreferences().getExpandedCategories());
		if (!expandedGroups.contains(groupName)) {
			expandedGroups.add(groupName);
			MainActivity.getAppPreferences().setExpandedCategories(expandedGroups);
		}
	}
}
