/*
 * Fills the navigation drawer with icon-and-title rows and reports taps to the host activity,
 * which onAttach requires to implement DrawerListener. buildMenuItems creates the rows and
 * includes Upgrade only while elite is locked. getMenuItemAt turns a tapped position back into a
 * MenuItem by comparing titles. The host calls setUp after creation to bind the DrawerLayout and
 * the toolbar toggle. As a BooleanListener registered with MainActivity, the fragment rebuilds its
 * list whenever it is notified.
 */
package com.zensatia.critdice;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"deprecation", "RedundantSuppression"})
public class NavigationDrawerFragment extends Fragment
        implements DrawerListener, BooleanListener {

    /**** Instance Variables ****/
    DrawerListener callbacks;
    android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    DrawerLayout drawerLayout;
    private RecyclerView drawerList;
    View drawerView;
    private TextView titleView;

    public enum MenuItem {
        Upgrade,
        AdvancedDice,
        Sounds,
        Settings,
        Share,
        Rate,
        Feedback,
        Help,
        About,
    }

    // Last tapped position; it is saved in onSaveInstanceState and read back in onCreate.
    private int selectedPosition = 0;
    // True when the fragment came back from saved state, which stops setUp from opening the drawer
    // again.
    private boolean restoredState;

    // Defaults to true, so only a stored false makes setUp open the drawer on launch.
    boolean drawerLearned;
    // The rows built last. getMenuItemAt reads titles from it, so it must match what the adapter
    // shows.
    private List<DrawerItem> menuItems = null;

    /**** System interface ****/

    @Override
    public void onBooleanChanged(boolean change) {
        // Builds a new adapter without passing it selectedPosition.
        refreshDrawerList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs MainActivity.onCreate to have set its instance already.
        MainActivity.getInstance().addDrawerListener(this);
        drawerLearned = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", true);

        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            restoredState = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        drawerList = (RecyclerView) view.findViewById(R.id.drawerList);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        drawerList.setLayoutManager(llm);
        drawerList.setHasFixedSize(true);

        titleView = (TextView) view.findViewById(R.id.textViewTitle);

        refreshDrawerList();

        return view;
    }

    // Uses drawerList and titleView, so it works only after onCreateView. The title changes only
    // toward elite; nothing here sets it back.
    private void refreshDrawerList() {
        List<DrawerItem> items = buildMenuItems();

        DrawerAdapter drawerAdapter = new DrawerAdapter(items);
        drawerAdapter.setItemListener(this);
        drawerList.setAdapter(drawerAdapter);

        if (MainActivity.isElite()) {
            titleView.setText("CritDice Elite");
        }
    }


    public boolean isDrawerOpen() {
        // Returns false until setUp has supplied the layout.
        return (drawerLayout != null && drawerLayout.isDrawerOpen(drawerView));
    }

    @Override
    public void onItemSelected(int position) {
        selectItem(position);
    }

    /**** Other items ****/

    @Override
    public void onDrawerOpened() {

    }

    @Override
    public void onDrawerClosed() {

    }

    /**** Navigation and About ****/

    public List<DrawerItem> buildMenuItems() {
        menuItems = new ArrayList<>();

        // The Upgrade row comes first and appears only for non-elite users, which pushes every
        // other row down by one. For example, a non-elite user has 8 rows with Sounds at position
        // 1, and an elite user has 7 rows with Sounds at 0.
        if (!MainActivity.isElite()) {
            menuItems.add(new DrawerItem(getString(R.string.upgrade_to_elite), getResources().getDrawable(R.drawable.ic_whatshot_red_24dp)));
        }
        menuItems.add(new DrawerItem(getString(R.string.sounds), getResources().getDrawable(R.drawable.ic_volume_down_white_24dp)));
        menuItems.add(new DrawerItem(getString(R.string.settings), getResources().getDrawable(R.drawable.ic_settings_white_24dp)));
        menuItems.add(new DrawerItem(getString(R.string.share), getResources().getDrawable(R.drawable.ic_share_white_24dp)));
        menuItems.add(new DrawerItem(getString(R.string.rate_this_app), getResources().getDrawable(R.drawable.ic_stars_white_24dp)));
        menuItems.add(new DrawerItem(getString(R.string.send_feedback), getResources().getDrawable(R.drawable.ic_comment_white_24dp)));
        menuItems.add(new DrawerItem(getString(R.string.help), getResources().getDrawable(R.drawable.ic_help_white_24dp)));
        menuItems.add(new DrawerItem(getString(R.string.about), getResources().getDrawable(R.drawable.ic_info_white_24dp)));

        return menuItems;
    }

    public MenuItem getMenuItemAt(int position) {
        // A position past the end falls back to About, as does a title that matches none of the
        // strings. For example, position 0 is Upgrade for a non-elite user and Sounds for an elite
        // one.
        MenuItem result = MenuItem.About;

        if (position < menuItems.size()) {
            String title = menuItems.get(position).getTitle();

            if (title.equals(getResources().getString(R.string.upgrade_to_elite))) { result = MenuItem.Upgrade; }
            else if (title.equals(getResources().getString(R.string.sounds))) { result = MenuItem.Sounds; }
            else if (title.equals(getResources().getString(R.string.settings))) { result = MenuItem.Settings; }
            else if (title.equals(getResources().getString(R.string.share))) { result = MenuItem.Share; }
            else if (title.equals(getResources().getString(R.string.rate_this_app))) { result = MenuItem.Rate; }
            else if (title.equals(getResources().getString(R.string.send_feedback))) { result = MenuItem.Feedback; }
            else if (title.equals(getResources().getString(R.string.help))) { result = MenuItem.Help; }
            else if (title.equals(getResources().getString(R.string.about))) { result = MenuItem.About; }
        }

        return result;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // The drawer view is the parent of the view with fragmentId; it is the view the layout
        // opens and closes.
        drawerView = (View) getActivity().findViewById(fragmentId).getParent();
        this.drawerLayout = drawerLayout;

        this.drawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.primary_dark_material_dark));

        drawerToggle = new DrawerToggle(this, getActivity(), this.drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);

        // Opens the drawer on launch only when the stored preference is false and the fragment was
        // not restored.
        if (!drawerLearned && !restoredState) {
            this.drawerLayout.openDrawer(drawerView);
        }

        // Posted, so it runs after the current pass on the UI thread; the toggle is then installed
        // as the drawer listener.
        this.drawerLayout.post(new DrawerSelectRunnable(this));
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    // Stores the position for saving, closes the drawer, notifies the host and then highlights the
    // row. The cast relies on refreshDrawerList having set a DrawerAdapter.
    private void selectItem(int position) {
        selectedPosition = position;

        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }

        if (callbacks != null) {
            callbacks.onItemSelected(position);
        }

        ((DrawerAdapter) drawerList.getAdapter())
                .setSelectedPosition(position);
    }

    public void closeDrawer() {
        // Posted rather than run inline, so the work happens on a later turn of the UI thread's
        // message queue.
        drawerLayout.post(new DrawerSyncRunnable(this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement DrawerListener, attaching fails with a
            // ClassCastException.
            callbacks = (DrawerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a tap after detaching reaches no host.
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @SuppressWarnings("RedundantSuppression")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Forward the new configuration the drawer toggle component.
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

}
