/*
 * Checks the first template's main screen. It opens on the dashboard, and a search typed into
 * txtSearch and sent with the Enter key replaces the dashboard with the product list. An empty
 * search leaves the dashboard and opens no dialog. search drives the text box directly, and screen
 * reads the fragment in the container.
 */
package com.pelbevio.core;

import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.pelbevio.core.communication.Configurations;
import com.pelbevio.core.fragments.DashboardFragment_Template1;
import com.pelbevio.core.fragments.ProductsFragment;
import com.pelbevio.core.models.ProductModel;
import com.quaberex.libraries.models.GenericModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class Template1Test extends ShopTest {

    static Fragment screen(MainActivity_Template1 a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Sends Enter as a down event then an up event, the pair a real key press makes. waitFor(() ->
     * true) only idles the main looper once, so the posted fragment change runs.
     */
    static void search(MainActivity_Template1 a, String title) throws Exception {
        EditText box = screen(a).getView().findViewById(R.id.txtSearch);
        box.setText(title);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> true);
    }

    @Test
    public void startsOnDashboardAndSearchesByTitle() throws Exception {
        MainActivity_Template1 a = start(MainActivity_Template1.class);
        // Waits for the shop phone to arrive in Configurations, so the configuration request has
        // answered before the dashboard is checked.
        waitFor(() -> !Configurations.getInstance().getContentValue(Configurations.SHOP_PHONE).isEmpty());
        assertTrue(screen(a) instanceof DashboardFragment_Template1);
        // A fresh cart shows 0 on the badge.
        assertEquals("0", text(a.getSupportActionBar().getCustomView(), R.id.badge_cart_qty));
        search(a, "comprimés");
        ProductsFragment products = (ProductsFragment) screen(a);
        waitFor(() -> products.getListAdapter() != null);
        ListAdapter list = products.getListAdapter();
        // Exactly two products match the search, and they come back in this order.
        assertEquals(2, list.getCount());
        assertEquals("Paracétamol 500 mg, 16 comprimés", ((GenericModel) list.getItem(0)).getContentValue(ProductModel.TITLE));
        assertEquals("Ibuprofène 200 mg, 20 comprimés", ((GenericModel) list.getItem(1)).getContentValue(ProductModel.TITLE));
    }

    @Test
    public void emptySearchSendsNothing() throws Exception {
        MainActivity_Template1 a = start(MainActivity_Template1.class);
        search(a, "");
        assertTrue(screen(a) instanceof DashboardFragment_Template1);
        // An empty search must neither change the screen nor show any dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
