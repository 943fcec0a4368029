/*
 * When a group collapses, removes its name from the expanded categories saved in app preferences.
 */
package com.zensatia.critdice;

import android.widget.ExpandableListView;

import java.util.HashSet;
import java.util.Set;

class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
	final FavoritesFragment fragment;

	GroupCollapseListener(FavoritesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		String groupName = fragment.favoritesAdapter.getGroup(groupPosition).toString();
		// Edits a copy of the stored set and saves it only when the name was actually in it.
		Set<String> expandedGroups = new HashSet<>(MainActivity.getAppPreferences().getExpandedCategories());
		if (expandedGroups.contains(groupName)) {
			expandedGroups.remove(groupName);
			MainActivity.getAppPreferences().setExpandedCategories(expandedGroups);
		}
	}
}
