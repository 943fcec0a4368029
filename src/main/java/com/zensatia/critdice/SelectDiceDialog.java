/*
 * A dialog with a two-tab pager whose pages are SelectDiceFragment or AdvancedDiceFragment; it
 * collects a dice expression and hands it to registered OnInputListener objects. The starting
 * expression comes from the "input" argument and is passed to the pager adapter, and the second
 * tab opens first if that expression has a modifier. notifyListeners reads the expression from
 * whichever tab is current and reports it only when it is valid. It runs once when the view is
 * built and again when the toolbar navigation closes the dialog.
 */
package com.zensatia.critdice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SelectDiceDialog extends android.support.v4.app.DialogFragment {

    private Toolbar toolbar;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private DicePagerAdapter pagerAdapter;
    private String[] tabTitles;
    private List<OnInputListener> listeners;
    private int tabCount;
    private String input;

    public SelectDiceDialog() {
        listeners = new ArrayList<>();
        // There are two pages, matching the two tab titles built in onCreateView; page 1 is the
        // one chosen for expressions with a modifier.
        tabCount = 2;
        input = "";
    }

    public void addListener(OnInputListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setArguments(Bundle arguments) {
        // Reads the "input" value, so arguments must not be null here.
        input = arguments.getString("input");
        super.setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_dice_tabs, container, false);

        toolbar = (Toolbar) view.findViewById(R.id.toolbarSelectDice);

        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new NavigationListener(this));
            toolbar.setTitle(R.string.select_dice);
        }

        // The titles hold drawable resource ids turned into text, one per page.
        tabTitles = new String[]{String.valueOf(R.drawable.basic_dice_bag_24dp), String.valueOf(R.drawable.advanced_dice_bag_24dp)};
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.slidingTabLayout);
        if (tabLayout != null) {
            // Parsed only to pick the opening tab; the adapter receives the raw string.
            DiceExpression expression = new DiceExpression(input);
            pagerAdapter = new DicePagerAdapter(getChildFragmentManager(), tabTitles, tabCount, input);
            viewPager = (ViewPager) view.findViewById(R.id.viewPager);
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new DicePageListener(this));
            tabLayout.setDistributeEvenly(false);
            tabLayout.setCustomTabColorizer(new DiceTabColorizer(this));
            tabLayout.setViewPager(viewPager);
            if (expression.hasModifier()) {
                tabLayout.setCurrentPage(1);
            }
        }
        // Listeners added before the view is built receive the starting expression straight away,
        // provided it is valid.
        notifyListeners();
        return view;
    }

    final void notifyListeners() {
        // Reads the page the tab strip shows right now, so closing from the second tab reports
        // that tab's expression.
        Fragment fragment = pagerAdapter.getItem(tabLayout.getCurrentPage());
        String expression = "";
        boolean isValid = false;
        if (fragment instanceof SelectDiceFragment) {
            SelectDiceFragment basic = (SelectDiceFragment)fragment;
            expression = basic.getExpression().getExpression();
            isValid = basic.getExpression().isValid();
        }
        else if (fragment instanceof AdvancedDiceFragment) {
            AdvancedDiceFragment advanced = (AdvancedDiceFragment)fragment;
            expression = advanced.getSelector().getExpression();
            isValid = advanced.getSelector().isValid();
        }
        // Nothing is sent when the expression is invalid or the page is neither fragment type.
        if (isValid) {
            for (OnInputListener listener : listeners) {
                listener.onInput(expression);
            }
        }
    }
}
