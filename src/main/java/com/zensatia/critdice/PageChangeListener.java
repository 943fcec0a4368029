/*
 * Page change listener for the activity's pager whose two overrides only call the base
 * implementation, so it adds no behavior of its own.
 */
package com.zensatia.critdice;

import android.support.v4.view.ViewPager;

class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	final MainActivity activity;

	PageChangeListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageScrollStateChanged(int position) {
		super.onPageScrollStateChanged(position);
	}
}
