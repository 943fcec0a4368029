/*
 * Supplies a view pager with two pre-built fragments: position 0 is the dice selection fragment
 * and position 1 the advanced fragment. The constructor seeds both with the same starting
 * expression. The page count and titles come straight from the caller.
 */
package com.zensatia.critdice;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class DicePagerAdapter extends android.support.v4.app.FragmentPagerAdapter
{
    private CharSequence[] titles;
    private int pageCount;

    // The fragment that allows the dice expression to be set.
    private SelectDiceFragment diceFragment = new SelectDiceFragment();

    private AdvancedDiceFragment advancedFragment = new AdvancedDiceFragment();

    // The dice expression given to both fragments.
    private String selection = "";

    /**
     * Both fragments are created with the adapter, so the expression is written into their models
     * before any view exists; SelectDiceFragment reads its copy back when it builds its view.
     */
    public DicePagerAdapter(FragmentManager fm, CharSequence[] titles, int pageCount, String expression)
    {
        super(fm);
        this.titles = titles;
        this.pageCount = pageCount;
        this.selection = expression;

        diceFragment.getExpression().setExpression(selection);
        advancedFragment.getSelector().setExpression(selection);
    }

    @Override
    public Fragment getItem(int position)
    {
        // Any position other than 0 or 1 returns null.
        Fragment fragment = null;

        switch(position)
        {
            case 0:
            {
                fragment = diceFragment;
                break;
            }

            case 1:
            {
                fragment = advancedFragment;
                break;
            }
        }

        return(fragment);
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return(titles[position]);
    }

    @Override
    public int getCount()
    {
        return pageCount;
    }
}
