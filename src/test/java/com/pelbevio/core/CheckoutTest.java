/*
 * Shared checkout steps that drive the real screens in Robolectric. Wherever the app waits on the
 * shop, the step blocks in waitFor until an effect can be seen. The steps build on each other in
 * the order login, addToCart, openCart, then toClickNCollect or toPayment. openCart stores the
 * cart screen in the static cartScreen, which every test of a subclass shares. shown and click
 * drain the main looper, so fragment transactions have already run before the next lookup.
 */
package com.pelbevio.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.pelbevio.core.communication.Cart;
import com.pelbevio.core.communication.Proxy;
import com.pelbevio.core.communication.Session;
import com.pelbevio.core.fragments.ClickNCollectFragment;
import com.pelbevio.core.fragments.PaymentFragment;
import com.pelbevio.core.models.ProductModel;
import com.squareup.timessquare.CalendarPickerView;

import org.apache.commons.lang3.time.DateUtils;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Steps of the checkout as the app takes them: login, add to cart, cart badge, click and collect. */
public abstract class CheckoutTest extends ShopTest {

    static final String HOST = com.pelbevio.core.constants.Proxy.HOST_NAME;

    /** The cart screen that openCart started. */
    static ActivityController<CartActivity> cartScreen;

    /**
     * The Proxy call only sends the credentials, and the Session singleton flips to logged in
     * later. Waiting on it keeps the later cart calls from running as a guest.
     */
    static void login() throws Exception {
        Proxy.getInstance().authenticateBuyer("marie.martin@example.com", "pharma123");
        waitFor(() -> Session.getInstance().isLoggedIn());
    }

    static ProductModel product(String id) {
        // The product carries nothing but its ID, which is all the add-to-cart call is given. The
        // title is checked afterwards on the cart's own item.
        ProductModel product = new ProductModel(new ContentValues());
        product.addContentValue(ProductModel.ID, id);
        return product;
    }

    /** The add-to-cart call of a product row, until the shop answered. */
    static void addToCart(String id, int quantity) throws Exception {
        Proxy.getInstance().addItemToCart(product(id), quantity);
        // The call returns before the shop answers. A non-empty title on the cart item for that ID
        // is what marks the answer as arrived.
        waitFor(() -> !Cart.getInstance().getItem(id).getContentValue(ProductModel.TITLE).isEmpty());
    }

    /** Template 2's cart badge starts the cart, and the main screen goes to the background. */
    static CartActivity openCart() {
        // setup() takes the main screen through create, start and resume, so the action bar's
        // custom view and the badge already exist when it is clicked.
        ActivityController<MainActivity_Template2> main = Robolectric.buildActivity(MainActivity_Template2.class).setup();
        main.get().getSupportActionBar().getCustomView().findViewById(R.id.badge_cart).performClick();
        // The click only records the intent in Robolectric. The cart activity is then built by
        // hand from that same intent, so it gets the same extras.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing and stopping the main screen mirrors the device moving it to the background once
        // the cart comes to the front.
        main.pause().stop();
        cartScreen = Robolectric.buildActivity(CartActivity.class, intent).setup();
        return cartScreen.get();
    }

    static Fragment shown(CartActivity cart) {
        // Idling first runs pending fragment transactions. Without it, the lookup could still
        // return the fragment that was just replaced.
        shadowOf(Looper.getMainLooper()).idle();
        return cart.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void click(Fragment fragment, int id) {
        // Throws NullPointerException if the fragment has no view or the id is not in it. The idle
        // afterwards lets the click's fragment change or dialog take effect.
        fragment.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Payment from a logged-in cart: click and collect once the delivery table and closed days arrived. */
    static ClickNCollectFragment toClickNCollect(CartActivity cart) throws Exception {
        click(shown(cart), R.id.action_payment);
        ClickNCollectFragment collect = (ClickNCollectFragment) shown(cart);
        // The pickup day button only becomes clickable once the data has arrived. Waiting on it
        // keeps the day and hour clicks from hitting a screen that is not ready.
        waitFor(() -> collect.getView().findViewById(R.id.pickup_day).isClickable());
        return collect;
    }

    /** Picks the first selectable day of that weekday from tomorrow on and confirms it: the hours offered. */
    static List<String> pickDay(ClickNCollectFragment collect, int weekday) {
        click(collect, R.id.pickup_day);
        CalendarPickerView calendar = collect.getView().findViewById(R.id.calendar_view);
        // Starts at today's midnight and adds a day before each check, so today is never picked.
        // For weekday TUESDAY with the next Tuesday refused by selectDate, the loop goes on to the
        // Tuesday after.
        Date day = DateUtils.truncate(new Date(), Calendar.DATE);
        do {
            day = DateUtils.addDays(day, 1);
        } while (DateUtils.toCalendar(day).get(Calendar.DAY_OF_WEEK) != weekday || !calendar.selectDate(day));
        click(collect, R.id.action_confirm_date);
        List<String> hours = new ArrayList<>();
        // The hours are the adapter items of the fragment's list, read as strings in list order.
        for (int i = 0; i < collect.getListView().getCount(); i++) hours.add((String) collect.getListView().getItemAtPosition(i));
        return hours;
    }

    static void pickFirstHour(ClickNCollectFragment collect) {
        click(collect, R.id.pickup_hour);
        ListView hours = collect.getListView();
        // populateItems lays out the rows so that getChildAt(0) returns a view to click. Before
        // it, the list has no children.
        shadowOf(hours).populateItems();
        hours.performItemClick(hours.getChildAt(0), 0, 0);
    }

    static PaymentFragment toPayment(CartActivity cart) throws Exception {
        // Tuesday and its first hour fill both fields. The second payment click then replaces
        // click and collect with the payment fragment.
        ClickNCollectFragment collect = toClickNCollect(cart);
        pickDay(collect, Calendar.TUESDAY);
        pickFirstHour(collect);
        click(collect, R.id.action_payment);
        return (PaymentFragment) shown(cart);
    }
}
