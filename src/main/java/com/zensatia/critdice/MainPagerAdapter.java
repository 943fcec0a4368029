package com.zensatia.critdice;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/*
 * The main pager adapter class.
 */

public class MainPagerAdapter extends android.support.v4.app.FragmentPagerAdapter
{
    CharSequence[] titles;
    int count;

    public MainPagerAdapter(FragmentManager fm, CharSequence[] titles, int count) {
        super(fm);
        this.titles = titles;
        // count is what getCount() reports. It must not exceed the length of titles, and only
        // positions 0 to 3 have fragments.
        this.count = count;
    }

    // fragment for page position
    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 3 return null.
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = new DiceBagFragment();
                break;

            case 1:
                fragment = new AdvancedDiceBagFragment();
                break;

            case 2:
                fragment = new FavoritesFragment();
                break;

            case 3:
                fragment = new HistoryFragment();
                break;

            default:
                break;
        }

        return fragment;
    }

    // title for page position
    @Override
    public CharSequence getPageTitle(int position) {
        // A position beyond the end of titles throws ArrayIndexOutOfBoundsException.
        return this.titles[position];
    }

    // number of pages
    @Override
    public int getCount() {
        return this.count;
    }
}
