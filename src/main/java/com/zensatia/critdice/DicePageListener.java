/*
 * A page-change listener for the dice dialog's pager that keeps a reference to the dialog; each of
 * its three overrides only passes the event on to the base class, so page changes trigger no extra
 * work.
 */
package com.zensatia.critdice;

import android.support.v4.view.ViewPager;

class DicePageListener extends ViewPager.SimpleOnPageChangeListener {
    final SelectDiceDialog dialog;
    DicePageListener(SelectDiceDialog selectDiceDialog) {
        dialog = selectDiceDialog;
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
    }
}
