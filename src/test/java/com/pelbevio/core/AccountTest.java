/*
 * Robolectric tests of the account screen: login, registration, logout and the two history lists.
 * Each test drives the views of whatever fragment R.id.container holds. The helpers at the top
 * fill fields, click and read the latest alert. loggedIn chains start, login and a wait for
 * AccountFragment, and most tests build on it. After each flow the tests read the Preferences,
 * Session and Cart singletons to check what was stored.
 */
package com.pelbevio.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.joanzapata.pdfview.PDFView;
import com.pelbevio.core.communication.Cart;
import com.pelbevio.core.communication.Proxy;
import com.pelbevio.core.communication.Session;
import com.pelbevio.core.fragments.*;
import com.pelbevio.core.models.ProductModel;
import com.pelbevio.core.models.UserModel;
import com.quaberex.libraries.application.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends ShopTest {

    static final String EMAIL = "marie.martin@example.com";

    static Fragment screen(AccountActivity a) {
        // This is looked up anew on each call, so calls made after a navigation see the new
        // screen.
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void set(AccountActivity a, int id, String value) {
        ((EditText) screen(a).getView().findViewById(id)).setText(value);
    }

    static void click(AccountActivity a, int id) throws Exception {
        screen(a).getView().findViewById(id).performClick();
        // The condition passed here is already true, so tests that need a later screen wait for it
        // themselves.
        waitFor(() -> true);
    }

    static void login(AccountActivity a, String password) throws Exception {
        set(a, R.id.login, EMAIL);
        set(a, R.id.password, password);
        click(a, R.id.action_login);
    }

    static String alert() {
        // Only the most recent AlertDialog is read, so each check has to follow the action that
        // raised it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static AccountActivity loggedIn() throws Exception {
        AccountActivity a = start(AccountActivity.class);
        // This is the password the tests expect to be accepted, since the next step waits for the
        // account screen.
        login(a, "pharma123");
        waitFor(() -> screen(a) instanceof AccountFragment);
        return a;
    }

    /** The history list that the account screen's button opens, with its rows laid out. */
    static ListView history(AccountActivity a, int id) throws Exception {
        click(a, id);
        ListView list = ((ListFragment) screen(a)).getListView();
        // The adapter appears only once the history has arrived. populateItems then lays out the
        // rows so that getChildAt returns views.
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void loginShowsAccountAndStoresEmail() throws Exception {
        AccountActivity a = loggedIn();
        assertEquals(EMAIL, Preferences.getStringPref(UserModel.EMAIL));
        // A closed progress dialog shows that the login request has ended.
        assertFalse(a.progressDialog.isShowing());
    }

    @Test
    public void wrongPasswordShowsShopMessage() throws Exception {
        AccountActivity a = start(AccountActivity.class);
        login(a, "wrong");
        waitFor(() -> !a.progressDialog.isShowing());
        assertEquals("Identifiant ou mot de passe incorrect.", alert());
        assertFalse(Session.getInstance().isLoggedIn());
    }

    @Test
    public void emptyFieldsSendNothing() throws Exception {
        // The first click has both fields empty and the second has only the login filled. Neither
        // may open any dialog or leave LoginFragment.
        AccountActivity a = start(AccountActivity.class);
        click(a, R.id.action_login);
        set(a, R.id.login, EMAIL);
        click(a, R.id.action_login);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(screen(a) instanceof LoginFragment);
    }

    @Test
    public void registerRefusesThenCreatesAccount() throws Exception {
        AccountActivity a = start(AccountActivity.class);
        click(a, R.id.action_register);
        assertTrue(screen(a) instanceof RegisterFragment);
        int[] ids = {R.id.lastname, R.id.firstname, R.id.email, R.id.phone, R.id.address_1, R.id.zip_code, R.id.city, R.id.password};
        String[] values = {"Durand", "Paul", "paul@example.com", "0600000000", "1 rue Haute", "75001", "Paris", "secret1"};
        for (int i = 0; i < ids.length; i++) set(a, ids[i], values[i]);
        // Every field but password_confirm is filled, so this click must fail the mandatory check.
        // The next clicks fix the confirmation and then the two switches, one check at a time.
        click(a, R.id.action_register);
        assertEquals(a.getString(R.string.error_register_mandatory_message), alert());
        set(a, R.id.password_confirm, "secret2");
        click(a, R.id.action_register);
        assertEquals(a.getString(R.string.error_register_password_match_message), alert());
        set(a, R.id.password_confirm, "secret1");
        click(a, R.id.action_register);
        assertEquals(a.getString(R.string.error_register_check_message), alert());
        ((Switch) screen(a).getView().findViewById(R.id.switch_cgv)).setChecked(true);
        ((Switch) screen(a).getView().findViewById(R.id.switch_personnal_data)).setChecked(true);
        click(a, R.id.action_register);
        waitFor(() -> screen(a) instanceof AccountFragment);
        assertEquals("paul@example.com", Preferences.getStringPref(UserModel.EMAIL));
        // Registration must leave no back-stack entry, so going back from the account screen
        // cannot return to the form.
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());

        // A new customer's histories are empty lists (an error would set no adapter).
        for (int id : new int[] {R.id.action_orders, R.id.action_ordos}) {
            assertEquals(0, history(a, id).getAdapter().getCount());
            // Going back returns to the account screen before the next history button is clicked.
            a.onBackPressed();
        }
    }

    @Test
    public void logoutReturnsToLoginAndEmptiesCart() throws Exception {
        // The cart is filled before login so the test can show that logout resets it. The wait
        // holds until the cart has an ID.
        ContentValues product = new ContentValues();
        product.put(ProductModel.ID, "1");
        Proxy.getInstance().addItemToCart(new ProductModel(product), 1);
        waitFor(() -> !Cart.getInstance().getContentValue(Cart.ID).isEmpty());
        AccountActivity a = loggedIn();
        click(a, R.id.action_logout);
        assertTrue(screen(a) instanceof LoginFragment);
        // The login field still shows the email after logout.
        assertEquals(EMAIL, ((EditText) screen(a).getView().findViewById(R.id.login)).getText().toString());
        assertFalse(Session.getInstance().isLoggedIn());
        assertEquals("0", Cart.getInstance().getContentValue(Cart.TOTAL_QUANTITY));
    }

    @Test
    public void ordersHistoryListsOrdersAndOpensInvoice() throws Exception {
        AccountActivity a = loggedIn();
        ListView list = history(a, R.id.action_orders);
        View row = list.getChildAt(0);
        assertEquals("02/10/2026", text(row, R.id.date));
        // The total is expected as the amount followed by the default_currency_symbol resource.
        assertEquals("17.40" + a.getString(R.string.default_currency_symbol), text(row, R.id.total_value));
        assertEquals("Retirée", text(row, R.id.state));
        assertEquals("En préparation", text(list.getChildAt(1), R.id.state));
        // The second row, still in preparation, must be disabled, while the first row opens its
        // invoice.
        assertFalse(list.getAdapter().isEnabled(1));
        // Clicking row 0 should open the PDF screen. A non-null file once the dialog closes shows
        // that a document was loaded.
        list.performItemClick(row, 0, 0);
        waitFor(() -> screen(a) instanceof FullScreenPdfFragment);
        PDFView pdf = screen(a).getView().findViewById(R.id.pdf_view);
        waitFor(() -> !a.progressDialog.isShowing());
        assertNotNull(pdf.getFile());
    }

    @Test
    public void ordosHistoryRowOpensItsImage() throws Exception {
        AccountActivity a = loggedIn();
        ListView list = history(a, R.id.action_ordos);
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> screen(a) instanceof FullScreenWebViewFragment);
        WebView web = screen(a).getView().findViewById(R.id.webview);
        // The expected URL is the host_name resource followed by the first row's image path.
        assertEquals(a.getString(R.string.host_name) + "/ordonnances/client_1/ordo_1.jpeg", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void autoCloseOnLoginFinishes() throws Exception {
        Intent intent = new Intent(App.getAppContext(), AccountActivity.class).putExtra("autocloseonlogin", true);
        // The activity is built directly instead of through start so that its intent carries the
        // autocloseonlogin extra, which should make it finish after login.
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        login(a, "pharma123");
        waitFor(() -> a.isFinishing());
        assertEquals(EMAIL, Preferences.getStringPref(UserModel.EMAIL));
    }
}
