/*
 * Supplies the tab indicator color, the same tab_scroll_color resource for every tab position.
 */
package com.zensatia.critdice;

class TabColorProvider implements SlidingTabLayout.TabColorizer {
	final MainActivity activity;

	TabColorProvider(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getIndicatorColor(int position) {
		return activity.getResources().getColor(R.color.tab_scroll_color);
	}
}
