/*
 * Checks template 3's navigation drawer: its six titles, that contact then home swap both the
 * container fragment and the action bar, and that the cart entry starts the cart screen. The
 * drawer fragment's view is itself the ListView. tap clicks a row by building that row's view from
 * the adapter, so no layout pass is needed first.
 */
package com.pelbevio.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.pelbevio.core.communication.Configurations;
import com.pelbevio.core.fragments.ContactFragment;
import com.pelbevio.core.fragments.DashboardFragment_Template3;

import org.junit.Test;

public class NavigationDrawerTest extends ShopTest {

    static ListView drawer(MainActivity_Template3 a) {
        return (ListView) a.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    static void tap(MainActivity_Template3 a, int position) throws Exception {
        ListView list = drawer(a);
        // The position is passed both as the row position and as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        waitFor(() -> true);
    }

    @Test
    public void drawerHoldsTheSixTitles() throws Exception {
        MainActivity_Template3 a = start(MainActivity_Template3.class);
        ListView list = drawer(a);
        // The adapter is only read after this wait, since the count and the titles come from it.
        waitFor(() -> list.getAdapter() != null);
        int[] titles = {R.string.menu_home, R.string.menu_account, R.string.menu_cart, R.string.menu_ordo, R.string.menu_scan, R.string.menu_contact};
        assertEquals(6, list.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(a.getString(titles[i]), text(list.getAdapter().getView(i, null, list), R.id.menu_text));
        }
    }

    @Test
    public void contactThenHomeReturnsToDashboard() throws Exception {
        MainActivity_Template3 a = start(MainActivity_Template3.class);
        // Waiting for the shop name lets the contact screen's action bar show it after the tap.
        waitFor(() -> !Configurations.getInstance().getContentValue(Configurations.SHOP_NAME).isEmpty());
        // Position 5 is contact and 0 is home, in the order that drawerHoldsTheSixTitles checks.
        tap(a, 5);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ContactFragment);
        assertEquals("Pharmacie du Marché", text(a.getSupportActionBar().getCustomView(), R.id.action_bar_title));
        tap(a, 0);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DashboardFragment_Template3);
        // Going back to the dashboard brings the search view back into the action bar.
        assertNotNull(a.getSupportActionBar().getCustomView().findViewById(R.id.search_view));
    }

    @Test
    public void cartStartsCartActivity() throws Exception {
        MainActivity_Template3 a = start(MainActivity_Template3.class);
        tap(a, 2);
        // The cart entry starts an activity rather than replacing a fragment, so the check reads
        // the intent the main screen recorded.
        assertEquals(CartActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
