/*
 * Robolectric tests of the catalogue: search, the category tree with its text filters, state kept
 * across recreate, specials and lab tiles with promo prices, and product details. Lists are read
 * through the fragment in R.id.container. titles reads each adapter item's Title value,
 * assertTitles polls until the list matches, and row lays out the ListView before taking a child.
 * Details are opened either by clicking a row or by firing ON_DISPLAY_PRODUCT_DETAILS with a model
 * that holds only an ID.
 */
package com.pelbevio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.pelbevio.core.communication.Configurations;
import com.pelbevio.core.events.FragmentInteraction;
import com.pelbevio.core.models.ProductModel;
import com.quaberex.libraries.application.CustomActivity;
import com.quaberex.libraries.models.GenericModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CatalogueTest extends ShopTest {

    @Test
    public void template3SearchListsMatchingProductsOnly() throws Exception {
        MainActivity_Template3 a = start(MainActivity_Template3.class);
        // The query must match exactly these two titles, in this order.
        search(a, "comprimés");
        assertTitles(a, "Paracétamol 500 mg, 16 comprimés", "Ibuprofène 200 mg, 20 comprimés");
        assertEquals("Résultats de la recherche", text(bar(a), R.id.action_bar_title));
        // Back on the dashboard the search bar returns; no match gives an empty list, no error
        a.onBackPressed();
        search(a, "zzz");
        // Waiting for an adapter tells an empty result apart from a list not yet loaded, since
        // both give no titles.
        waitFor(() -> list(a) != null && list(a).getAdapter() != null);
        assertTitles(a);
        // The last dialog shown is the loading one, closed: no error alert
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void categoriesRootSubCategoryLeafProductsAndTextFilters() throws Exception {
        MainActivity_Template3 a = start(MainActivity_Template3.class);
        a.findViewById(R.id.action_categories).performClick();
        assertTitles(a, "Santé", "Hygiène et beauté", "Bébé et maman", "Promotions");
        // Upper-case text still matches, so the filter is expected to ignore case.
        type(a, "HYG");
        assertTitles(a, "Hygiène et beauté");
        // Opening a category must show its sub-categories and put its name in the action bar
        // title.
        click(a, 0);
        assertTitles(a, "Visage", "Corps");
        assertEquals("Hygiène et beauté", text(bar(a), R.id.action_bar_title));
        // Opening this sub-category must list products instead of more categories.
        click(a, 1);
        assertTitles(a, "Lait corps nutritif 400 ml", "Gel lavant surgras 500 ml");
        assertEquals("Corps", text(bar(a), R.id.action_bar_title));
        type(a, "GEL");
        assertTitles(a, "Gel lavant surgras 500 ml");
        // Clearing the filter must bring back the full list.
        type(a, "");
        assertTitles(a, "Lait corps nutritif 400 ml", "Gel lavant surgras 500 ml");
    }

    @Test
    public void categoriesProductsAndDetailsComeBackWhenTheScreenIsRebuilt() throws Exception {
        // The controller is kept so that recreate can rebuild the activity the way a configuration
        // change would.
        ActivityController<MainActivity_Template2> screen = Robolectric.buildActivity(MainActivity_Template2.class).setup();
        screen.get().findViewById(R.id.action_categories).performClick();
        assertTitles(screen.get(), "Santé", "Hygiène et beauté", "Bébé et maman", "Promotions");
        click(screen.get(), 1);
        // Each recreate returns the rebuilt activity, whose fragment must bring back the same list
        // and title.
        assertTitles(screen.recreate().get(), "Visage", "Corps");
        assertEquals("Hygiène et beauté", text(bar(screen.get()), R.id.action_bar_title));
        click(screen.get(), 1);
        assertTitles(screen.recreate().get(), "Lait corps nutritif 400 ml", "Gel lavant surgras 500 ml");
        assertEquals("Corps", text(bar(screen.get()), R.id.action_bar_title));
        click(screen.get(), 1);
        details(screen.get());
        // details is called before and after recreate, so the rebuilt screen has to show the same
        // item again.
        assertEquals("Gel lavant surgras 500 ml", text(details(screen.recreate().get()), R.id.title));
    }

    @Test
    public void template2SpecialsAndLabTilesShowPromoAndAddToCartRaisesBadge() throws Exception {
        MainActivity_Template2 a = start(MainActivity_Template2.class);
        // Waiting for LAB_OF_THE_MONTH_ID makes sure configurations have arrived before the lab
        // tile is used below.
        waitFor(() -> !Configurations.getInstance().getContentValue(Configurations.LAB_OF_THE_MONTH_ID).isEmpty());
        a.findViewById(R.id.action_specials).performClick();
        assertTitles(a, "Ibuprofène 200 mg, 20 comprimés", "Lait corps nutritif 400 ml");
        assertEquals(View.GONE, current(a).getView().findViewById(R.id.sub_header).getVisibility());
        View promo = row(a, 0);
        TextView old = promo.findViewById(R.id.unit_price_no_reduc);
        // 3.20 against 3.90 is 0.70 off, or 17.9 %, which the tile shows rounded as -18 %.
        assertEquals("3.20€ 3.90€ -18 %", text(promo, R.id.unit_price) + " " + old.getText() + " " + text(promo, R.id.promo_text));
        // The old price has to be drawn with the strike-through paint flag.
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        promo.findViewById(R.id.action_add_to_cart).performClick();
        // Each add raises the badge by one, so each wait ends only once that add has been counted.
        waitFor(() -> "1".equals(text(bar(a), R.id.badge_cart_qty)));
        row(a, 1).findViewById(R.id.action_add_to_cart).performClick();
        waitFor(() -> "2".equals(text(bar(a), R.id.badge_cart_qty)));

        a.onBackPressed();
        a.findViewById(R.id.action_remarkables).performClick();
        assertTitles(a, "Crème hydratante visage", "Lait corps nutritif 400 ml");
        assertEquals("Laboratoire du mois", text(bar(a), R.id.action_bar_title));
        View plain = row(a, 0);
        // A product without a promotion hides both the old price and the promo text.
        assertEquals(View.GONE, plain.findViewById(R.id.unit_price_no_reduc).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.promo_text).getVisibility());
    }

    @Test
    public void productDetailsShowPriceStockRatingAndQuantityAddsToCart() throws Exception {
        MainActivity_Template3 a = start(MainActivity_Template3.class);
        search(a, "paracétamol");
        assertTitles(a, "Paracétamol 500 mg, 16 comprimés");
        click(a, 0);
        View v = details(a);
        // The stars become visible after the rest of the details, so the test waits for them
        // before reading anything.
        waitFor(() -> v.findViewById(R.id.product_stars).getVisibility() == View.VISIBLE);
        assertEquals("Laboratoires Pharmavie 2.50€ En stock 3400930000014", text(v, R.id.brand) + " "
                + text(v, R.id.unit_price) + " " + text(v, R.id.stock) + " " + text(v, R.id.reference));
        assertEquals(View.GONE, v.findViewById(R.id.reference_price).getVisibility());
        assertEquals(4.5f, ((RatingBar) v.findViewById(R.id.product_stars)).getRating(), 0f);
        // Minus at quantity 1 leaves 1. Then two plus clicks and one minus give 2.
        v.findViewById(R.id.qt_minus).performClick();
        assertEquals("1", text(v, R.id.qty_text));
        v.findViewById(R.id.qty_plus).performClick();
        v.findViewById(R.id.qty_plus).performClick();
        v.findViewById(R.id.qt_minus).performClick();
        assertEquals("2", text(v, R.id.qty_text));
        v.findViewById(R.id.action_add_to_cart).performClick();
        // A single add with quantity 2 must set the badge to 2.
        waitFor(() -> "2".equals(text(bar(a), R.id.badge_cart_qty)));
    }

    @Test
    public void productDetailsPromoAndOutOfStockBranches() throws Exception {
        MainActivity_Template2 a = start(MainActivity_Template2.class);
        // Product 2 has a promotion and product 3 is out of stock. Each is opened through the
        // event with only its ID, so the details screen has to fetch the rest.
        View v = showDetails(a, "2");
        TextView old = v.findViewById(R.id.reference_price);
        assertEquals("3.90€", old.getText().toString());
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // The discount details replace the generic reduced-price text
        assertEquals("Prix réduit jusqu'au 31/01", text(v, R.id.promo_text));
        assertEquals(View.VISIBLE, v.findViewById(R.id.promo_container).getVisibility());

        v = showDetails(a, "3");
        assertEquals("Rupture de stock", text(v, R.id.stock));
        assertEquals(View.GONE, v.findViewById(R.id.reference_price).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.promo_container).getVisibility());
    }

    // HELPERS

    private static View showDetails(CustomActivity a, String id) throws Exception {
        ContentValues values = new ContentValues();
        values.put(ProductModel.ID, id);
        FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_PRODUCT_DETAILS, new ProductModel(values));
        return details(a);
    }

    /** The details view once the item arrived. */
    private static View details(CustomActivity a) throws Exception {
        // current(a) is read anew on each poll, since recreate or navigation may replace the
        // fragment.
        waitFor(() -> current(a).getView().findViewById(R.id.container_details).getVisibility() == View.VISIBLE);
        return current(a).getView();
    }

    private static void search(MainActivity_Template3 a, String query) throws Exception {
        // The search view has to be present before it is used. setQuery with true also submits the
        // query.
        waitFor(() -> bar(a).findViewById(R.id.search_view) != null);
        ((SearchView) bar(a).findViewById(R.id.search_view)).setQuery(query, true);
    }

    private static View bar(CustomActivity a) {
        return a.getSupportActionBar().getCustomView();
    }

    private static Fragment current(CustomActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static ListView list(CustomActivity a) {
        Fragment f = current(a);
        // This is null while the container holds no ListFragment or its view is not created yet,
        // and callers treat that as not loaded.
        return f instanceof ListFragment && f.getView() != null ? ((ListFragment) f).getListView() : null;
    }

    private static List<String> titles(CustomActivity a) {
        List<String> titles = new ArrayList<>();
        ListView l = list(a);
        // A missing list or adapter yields an empty title list rather than an error.
        for (int i = 0; l != null && l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
            // getContentValue gives an empty string for an item without a Title.
            titles.add(((GenericModel) l.getAdapter().getItem(i)).getContentValue("Title"));
        }
        return titles;
    }

    /** Waits for the list (lists and filters arrive on the main looper), then compares it. */
    private static void assertTitles(CustomActivity a, String... expected) throws Exception {
        List<String> want = Arrays.asList(expected);
        try {
            waitFor(() -> want.equals(titles(a)));
        } catch (AssertionError e) {
            // If the wait fails, assertEquals reports the expected titles against the current ones
            // instead of the bare wait error.
            assertEquals(want, titles(a));
        }
    }

    private static void type(CustomActivity a, String text) {
        ((EditText) current(a).getView().findViewById(R.id.txtSearch)).setText(text);
    }

    private static View row(CustomActivity a, int position) {
        ListView l = list(a);
        // populateItems lays out the rows so that getChildAt returns a view instead of null.
        shadowOf(l).populateItems();
        return l.getChildAt(position);
    }

    private static void click(CustomActivity a, int position) {
        // The position is passed as the item id as well.
        list(a).performItemClick(row(a, position), position, position);
    }
}
