/*
 * Fills a drawer ListView with the menu and turns taps into FragmentInteraction events. The
 * fragment registers on the bus in onAttach, asks Proxy for the menu in onCreateView and sets the
 * adapter when OnMenuAvailableEvent arrives. The activity must call setUp once its layout exists,
 * so the drawer, its toggle and the container view are known. Before setUp, a tap still fires its
 * event but closes nothing, and the home button is not handled by the toggle.
 */
package com.pelbevio.core;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaberex.libraries.events.EventBus;
import com.pelbevio.core.adapters.NavigationDrawerAdapter;
import com.pelbevio.core.communication.Proxy;
import com.pelbevio.core.events.FragmentInteraction;
import com.squareup.otto.Subscribe;

/**
 * Template 3 navigation drawer. The entries come from Proxy.getMenu(); a tap closes the drawer
 * and fires the FragmentInteraction event of the entry, which the host activity handles.
 */
public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * The event of each entry, in the order of the entries built by Proxy.getMenu().
     */
    private static final FragmentInteraction.Type[] MENU_EVENTS = {
            FragmentInteraction.Type.ON_DISPLAY_DASHBOARD, FragmentInteraction.Type.ON_DISPLAY_ACCOUNT,
            FragmentInteraction.Type.ON_DISPLAY_CART, FragmentInteraction.Type.ON_DISPLAY_SCAN_ORDO,
            FragmentInteraction.Type.ON_DISPLAY_SCAN, FragmentInteraction.Type.ON_DISPLAY_CONTACT};

    /**
     * Set in setUp and null until then, which onOptionsItemSelected and onItemClick check.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Pairs with the unregister in onDetach.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawer toggle answers the action bar's home button through onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView.setOnItemClickListener(this);

        // The list is filled when the menu available event arrives.
        Proxy.getInstance().getMenu();

        return mDrawerListView;
    }

    /**
     * Called by the activity once its layout is set.
     *
     * @param fragmentId   The id of this fragment in the activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The drawer's own view, which closeDrawer needs to know which drawer to close.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // Opens and closes the drawer from the action bar's home button, which the activity
        // turns on.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // As a drawer listener, the toggle updates its indicator while the drawer slides, opens
        // and closes.
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // syncState shows the drawer indicator once the activity has restored its state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true only when the toggle used the item, which is the home button; other items
        // get the default handling.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }

        // The position indexes MENU_EVENTS directly, so the list must not have more entries than
        // the array and must keep the same order. For example, position 2 fires ON_DISPLAY_CART.
        // The data is null for every entry.
        FragmentInteraction.getInstance().FireEvent(MENU_EVENTS[position], null);
    }

    @Subscribe
    public void onMenuAvailable(com.pelbevio.core.events.Proxy.OnMenuAvailableEvent event) {
        // A new adapter is made each time the event arrives, so a repeated event rebuilds the
        // whole list.
        mDrawerListView.setAdapter(new NavigationDrawerAdapter(event.getItems()));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the register call in onAttach.
        EventBus.getInstance().unregister(this);
    }
}
