/*
 * Drives the cart to its payment web page and checks how that page's client reacts to the shop's
 * cancel and complete addresses. Each test logs in, adds two of product 1, opens the cart and
 * waits for the web view's first load through payment. It then hands URLs straight to the web view
 * client's shouldOverrideUrlLoading, as a page navigation would, and checks which fragment the
 * cart screen shows.
 */
package com.pelbevio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelbevio.core.communication.Cart;
import com.pelbevio.core.communication.Session;
import com.pelbevio.core.fragments.ClickNCollectFragment;
import com.pelbevio.core.fragments.SuccessFragment;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

public class PaymentTest extends CheckoutTest {

    /**
     * Moves the cart to its payment step through toPayment, then waits until the web view has
     * loaded a URL, because the load is only requested once the fragment's view exists. It returns
     * that web view for the URL and client checks.
     */
    static WebView payment(CartActivity cart) throws Exception {
        WebView web = toPayment(cart).getView().findViewById(R.id.webview);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return web;
    }

    @Test
    public void defaultMethodLoadsWithSessionCookieAndCancelGoesBack() throws Exception {
        login();
        addToCart("1", 2);
        CartActivity cart = openCart();
        WebView web = payment(cart);
        assertEquals(HOST + "/payment/pay?CartId=" + Cart.getInstance().getContentValue(Cart.ID), shadowOf(web).getLastLoadedUrl());
        // The page must refuse mixed content, and the shop session id must be set as a
        // shop_session cookie on HOST, so the cart's login carries into the web view.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        assertTrue(CookieManager.getInstance().getCookie(HOST).contains("shop_session=" + Session.getInstance().getContentValue(Session.SESSION_ID)));

        // Feeding the cancel URL to the client, rather than loading it, tests the client's own
        // routing: it must step back to the click-and-collect fragment.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, HOST + "/payment/cancel");
        assertTrue(shown(cart) instanceof ClickNCollectFragment);
    }

    @Test
    public void completeTriggerEmptiesCartAndShowsSuccess() throws Exception {
        login();
        addToCart("1", 2);
        CartActivity cart = openCart();
        WebView web = payment(cart);
        String complete = HOST + "/payment/complete?CartId=" + Cart.getInstance().getContentValue(Cart.ID);
        // The complete URL is first fetched directly and must answer 200, so the next check is
        // about the client's reaction and not about an unreachable page.
        assertEquals(200, ((HttpURLConnection) new URL(complete).openConnection()).getResponseCode());

        // Handing that URL to the client must empty the cart and replace the web view with the
        // success fragment and its sent message.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, complete);
        assertTrue(Cart.getInstance().isEmpty());
        SuccessFragment success = (SuccessFragment) shown(cart);
        assertEquals(cart.getString(R.string.success_order_sent_message), text(success.getView(), R.id.sub_title));

        // turned, the screen is rebuilt from its saved state: the same success, once
        CartActivity turned = cartScreen.recreate().get();
        success = (SuccessFragment) shown(turned);
        assertEquals(cart.getString(R.string.success_order_sent_message), text(success.getView(), R.id.sub_title));
        // The rebuilt screen also restores the success title in its custom action bar.
        assertEquals(cart.getString(R.string.success_order_sent_title), text(turned.getSupportActionBar().getCustomView(), R.id.action_bar_title));
    }
}
